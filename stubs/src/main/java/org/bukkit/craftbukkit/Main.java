// The stand-in host's console (stubs/): loads the plugin jars named as arguments, then reads lines
// from stdin. A line that is no verb below runs as a console command.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_13_R2.CraftServer;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.ItemStack;

public final class Main {
    private static final String VERBS = "join <player> [op] | as <player> <command line> | tab <player|console> <command line> | "
            + "perm <player> <node> | give <player> <MATERIAL> [amount] | clear <player> [slot] | hold <player> <slot> | "
            + "click <player> left|right | drop <player> | swap <player> | pickup <player> | "
            + "invclick <player> <slot> <InventoryAction> [hotbar button] | look <player> <yaw> <pitch> | tp <player> <x> <y> <z> | "
            + "spawn <EntityType> <x> <y> <z> | tick [n] | wait <ms> | status <player> | entities | stop | <console command>";

    private Main() {
    }

    /**
     * Unlike CraftBukkit's Main, which parses launch options and starts a real server, every
     * argument here is taken as a plugin jar path, loaded in order so that each jar sees the
     * classes of the jars before it.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        CraftServer server = new CraftServer(new File("."), System.out);
        for (String jar : args) {
            server.loadPlugin(new File(jar));
        }
        System.out.println("[host] ready: " + VERBS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // On stop or at the end of input the loop just ends: unlike a real server's stop, nothing
        // here disables the plugins or calls their onDisable.
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank()) {
                continue;
            }
            try {
                run(server, line.trim().split(" +"), line.stripLeading());
            } catch (Exception ex) {
                Logger.getLogger("Minecraft").log(Level.WARNING, "[host] " + line + ": " + ex, ex);
                System.out.println("[host] usage: " + VERBS);
            }
        }
    }

    private static void run(CraftServer server, String[] w, String line) throws InterruptedException {
        Player player = w.length > 1 ? server.getPlayer(w[1]) : null;
        String rest = w.length > 2 ? line.split(" +", 3)[2] : "";
        switch (w[0]) {
            case "join":
                server.join(w[1], w.length > 2 && w[2].equals("op"));
                return;
            case "as":
                server.dispatchCommand(player, rest.replaceFirst("^/", ""));
                return;
            case "tab":
                CommandSender sender = w[1].equals("console") ? server.getConsoleSender() : player;
                server.print("[tab] " + String.join(", ", server.tabComplete(sender, rest.replaceFirst("^/", ""))));
                return;
            case "perm":
                player.grant(w[2]);
                return;
            case "give":
                player.getInventory().setItem(player.getInventory().firstEmpty(), new ItemStack(Material.valueOf(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
                return;
            case "clear":
                for (int slot = 0; slot < 36; slot++) {
                    if (w.length < 3 || slot == Integer.parseInt(w[2])) {
                        player.getInventory().setItem(slot, null);
                    }
                }
                return;
            case "hold":
                player.hold(Integer.parseInt(w[2]));
                return;
            case "click":
                player.click(w[2].equals("left"));
                return;
            case "drop":
                player.drop();
                return;
            case "swap":
                player.swapHands();
                return;
            case "pickup":
                player.pickup();
                return;
            case "invclick":
                player.inventoryClick(Integer.parseInt(w[2]), InventoryAction.valueOf(w[3]), w.length > 4 ? Integer.parseInt(w[4]) : -1);
                return;
            case "look":
                Location look = player.getLocation();
                look.setYaw(Float.parseFloat(w[2]));
                look.setPitch(Float.parseFloat(w[3]));
                player.teleport(look);
                return;
            case "tp":
                player.teleport(new Location(server.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        player.getLocation().getYaw(), player.getLocation().getPitch()));
                return;
            case "spawn":
                Entity spawned = server.getWorld().spawnEntity(new Location(server.getWorld(), Double.parseDouble(w[2]),
                        Double.parseDouble(w[3]), Double.parseDouble(w[4])), EntityType.valueOf(w[1]));
                server.print("[host] spawned " + spawned.getType() + " #" + spawned.getEntityId());
                return;
            case "tick":
                server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                return;
            case "wait":
                Thread.sleep(Long.parseLong(w[1]));
                return;
            case "status":
                status(server, player);
                return;
            case "entities":
                for (Entity entity : server.getWorld().getEntities()) {
                    server.print("[entity] #" + entity.getEntityId() + " " + entity.getType() + " at " + entity.getLocation()
                            + (entity instanceof Damageable ? " health " + ((Damageable) entity).getHealth() : "")
                            + (entity.isDead() ? " dead" : "") + (entity.isValid() ? " valid" : "") + " meta " + entity.getMetadataKeys());
                }
                return;
            default:
                server.dispatchCommand(server.getConsoleSender(), line.replaceFirst("^/", ""));
        }
    }

    private static void status(CraftServer server, Player player) {
        String p = "[status " + player.getName() + "] ";
        server.print(p + "health " + player.getHealth() + (player.isDead() ? " dead" : "") + " at " + player.getLocation()
                + " yaw " + player.getLocation().getYaw() + " pitch " + player.getLocation().getPitch()
                + " held slot " + player.getInventory().getHeldItemSlot());
        for (int slot = 0; slot < 36; slot++) {
            if (player.getInventory().getItem(slot) != null) {
                server.print(p + "slot " + slot + ": " + describe(player.getInventory().getItem(slot)));
            }
        }
        server.print(p + "cursor: " + describe(player.getItemOnCursor()) + ", off hand: " + describe(player.getInventory().getItemInOffHand()));
        for (BossBar bar : server.getBossBars(player)) {
            server.print(p + "boss bar '" + bar.getTitle() + "' progress " + bar.getProgress() + (bar.isVisible() ? " visible" : " hidden"));
        }
        server.print(p + "potion effects " + player.getActivePotionEffects() + ", metadata " + player.getMetadataKeys());
    }

    private static String describe(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return "empty";
        }
        return item.getType() + " x" + item.getAmount() + (item.getItemMeta().hasDisplayName() ? " '" + item.getItemMeta().getDisplayName() + "'" : "")
                + " nbt " + (item.getNbt() == null ? "[]" : Arrays.toString(item.getNbt().getKeys().toArray()));
    }
}
