// Stand-in (stubs/) for Bukkit's JavaPlugin: data folder plugins/<name>, config.yml of the data folder
// over the jar's, resources from the plugin's jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_13_R2.CraftServer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private CraftServer server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private FileConfiguration config;

    /**
     * Called by the host before onEnable.
     */
    public final void init(CraftServer server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        // Bukkit uses a PluginLogger that prefixes the plugin name; this is a plain named Logger.
        this.logger = Logger.getLogger(description.getName());
    }

    public void onEnable() {
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final PluginCommand getCommand(String name) {
        // Bukkit lowercases the name and returns null for a command owned by another plugin; this
        // stub passes the server's result through.
        return server.getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Bukkit keeps the jar's config.yml as a separate defaults layer; this stub copies the
        // file's values over the defaults into one config.
        YamlConfiguration merged = new YamlConfiguration();
        try (InputStream defaults = getResource("config.yml")) {
            if (defaults != null) {
                merged.loadFromString(new String(defaults.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot load the default config.yml", ex);
        }
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            YamlConfiguration own = YamlConfiguration.loadConfiguration(file);
            for (String key : own.getKeys(true)) {
                if (!own.isConfigurationSection(key)) {
                    merged.set(key, own.get(key));
                }
            }
        }
        config = merged;
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, ex);
        }
    }

    public InputStream getResource(String filename) {
        return classLoader.getResourceAsStream(filename);
    }
}
