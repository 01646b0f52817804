// Stand-in (stubs/) for Bukkit's PluginDescriptionFile: name, version, main class and commands of
// plugin.yml.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PluginDescriptionFile {
    private final YamlConfiguration yaml = new YamlConfiguration();

    public PluginDescriptionFile(String pluginYml) throws InvalidConfigurationException {
        yaml.loadFromString(pluginYml);
        // A missing version passes here, while Bukkit also requires one and throws
        // InvalidDescriptionException.
        if (getName() == null || getMain() == null) {
            throw new InvalidConfigurationException("plugin.yml needs name and main");
        }
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    public Map<String, Object> getCommands() {
        ConfigurationSection commands = yaml.getConfigurationSection("commands");
        return commands == null ? Collections.emptyMap() : commands.getValues(false);
    }
}
