// Stand-in (stubs/) for CraftBukkit's CraftServer. Its package carries the server version that the
// plugin reads by reflection. It holds one flat world, the online players, the plugin.yml commands,
// the scheduler and the event dispatch, and prints every line a client or the console would see.
package org.bukkit.craftbukkit.v1_13_R2;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class CraftServer implements Server {
    private final File root;
    private final PrintStream out;
    private final List<String> lines = new ArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<BossBar> bossBars = new ArrayList<>();
    private ClassLoader pluginLoader = getClass().getClassLoader();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[to console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /**
     * A new server with plugins/ under root. It replaces any earlier server and its listeners.
     */
    public CraftServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        HandlerList.unregisterAll();
        Bukkit.setServer(this);
    }

    /**
     * Prints a line of output and keeps it in getLines().
     */
    public static void print(String line) {
        CraftServer server = (CraftServer) Bukkit.getServer();
        server.out.println(line);
        server.lines.add(line);
    }

    public List<String> getLines() {
        return lines;
    }

    /**
     * Loads a plugin from its jar (or, for null, from the host's own class path), binds its commands
     * and enables it. A jar sees the classes of the jars loaded before it, as a plugin sees those it
     * depends on; its plugin.yml is read from the jar itself.
     */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        URL descriptionUrl = loader.getResource("plugin.yml");
        if (jar != null) {
            URLClassLoader jarLoader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, pluginLoader);
            descriptionUrl = jarLoader.findResource("plugin.yml");
            loader = pluginLoader = jarLoader;
        }
        PluginDescriptionFile description;
        try (InputStream in = descriptionUrl == null ? null : descriptionUrl.openStream()) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml in " + jar);
            }
            description = new PluginDescriptionFile(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()), loader);
        for (Map.Entry<String, Object> entry : description.getCommands().entrySet()) {
            ConfigurationSection section = entry.getValue() instanceof ConfigurationSection ? (ConfigurationSection) entry.getValue() : null;
            PluginCommand command = new PluginCommand(entry.getKey(), section == null ? null : section.getString("usage"), plugin);
            commands.put(entry.getKey().toLowerCase(), command);
            if (section != null) {
                section.getStringList("aliases").forEach(alias -> commands.put(alias.toLowerCase(), command));
            }
        }
        getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
        try {
            plugin.onEnable();
        } catch (Throwable ex) {
            getLogger().log(Level.SEVERE, "Error occurred while enabling " + description.getName(), ex);
        }
        return plugin;
    }

    /**
     * A player joins at 0,64,0 and PlayerJoinEvent fires.
     */
    public Player join(String name, boolean op) {
        Player player = new Player(name, new Location(world, 0, World.GROUND, 0));
        player.setOp(op);
        players.put(name, player);
        world.getEntities().add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public World getWorld() {
        return world;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] split = commandLine.split(" ");
        PluginCommand command = getPluginCommand(split[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, split[0], Arrays.copyOfRange(split, 1, split.length));
        } catch (Throwable ex) {
            getLogger().log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in " + command.getPlugin().getName(), ex);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /**
     * The completions of the last word; a completer's null gives the online player names that start
     * with it.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] split = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(split[0]);
        if (command == null || split.length < 2) {
            return Collections.emptyList();
        }
        String[] args = Arrays.copyOfRange(split, 1, split.length);
        List<String> result = command.tabComplete(sender, split[0], args);
        if (result == null) {
            result = new ArrayList<>();
            for (String name : players.keySet()) {
                if (name.toLowerCase().startsWith(args[args.length - 1].toLowerCase())) {
                    result.add(name);
                }
            }
            Collections.sort(result);
        }
        return result;
    }

    /**
     * Advances the server: each tick runs the scheduler, then moves the world.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            world.tick();
        }
    }

    /**
     * The boss bars the player sees.
     */
    public List<BossBar> getBossBars(Player player) {
        List<BossBar> list = new ArrayList<>();
        for (BossBar bar : bossBars) {
            if (bar.getPlayers().contains(player)) {
                list.add(bar);
            }
        }
        return list;
    }

    @Override
    public Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    /**
     * The exact name in any case, else the online player whose name starts with it most closely.
     */
    @Override
    public Player getPlayer(String name) {
        Player found = null;
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        return players.size();
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title);
        bossBars.add(bar);
        return bar;
    }
}
