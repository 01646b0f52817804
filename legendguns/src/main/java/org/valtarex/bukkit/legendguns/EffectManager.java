package org.valtarex.bukkit.legendguns;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;

/**
 * Holds the parsed effects keyed by file name and plays them. Each read replaces the whole map. A
 * null, "NONE" or unknown name plays nothing.
 */
public final class EffectManager {
    private final LegendGunsPlugin plugin;
    private final Map<String, EffectParser> effects = new HashMap<>();
    private File currentEffectsFolder;

    public EffectManager(LegendGunsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A null folder reloads from the folder given in the previous call. If there was no previous
     * call, this throws IllegalStateException.
     */
    public void readEffects(File effectsFolder) {
        if (effectsFolder == null) {
            if (currentEffectsFolder == null) {
                throw new IllegalStateException("Effects folder can not be null! ");
            }
            effectsFolder = currentEffectsFolder;
        }
        currentEffectsFolder = effectsFolder;

        Map<String, File> effectFiles = NbtUtil.findFiles(effectsFolder, null, ".yml");
        effects.clear();
        // A bad file is logged and skipped so the remaining effects still load.
        effectFiles.forEach((name, file) -> {
            plugin.getLogger().info(String.format("Reading effect [%s]... ", name));
            try {
                effects.put(name, EffectParser.parse(name, YamlConfiguration.loadConfiguration(file)));
            } catch (Exception ex) {
                plugin.getLogger().severe(String.format("Failed to read effect configuration with name [%s]. Reason: %s", name, ex));
            }
        });
    }

    public boolean hasEffect(String name) {
        return effects.containsKey(name);
    }

    /**
     * Plays the effect once at the location. Returns this manager, so calls can be chained.
     */
    public EffectManager playEffect(String name, Location location) {
        EffectParser effect = find(name);
        if (effect != null) {
            new Effect(location, effect).start(plugin);
        }
        return this;
    }

    /**
     * Binds the effect to the entity; its repeating components follow the entity.
     */
    public void bindEffect(String name, Entity entity) {
        EffectParser effect = find(name);
        if (effect != null) {
            new Effect(entity, effect).start(plugin);
        }
    }

    private EffectParser find(String name) {
        return name == null || name.equals("NONE") ? null : effects.get(name);
    }
}
