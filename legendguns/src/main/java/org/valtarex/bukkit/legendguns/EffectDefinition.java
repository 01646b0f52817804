/*
 * Loads a named effect from YAML by turning each child of its "components" section into an
 * EffectComponent. Components are stored in a map keyed by their YAML names. Only the particle and
 * sound categories are accepted, and any other category aborts the whole load with an exception.
 */
package org.valtarex.bukkit.legendguns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.util.Vector;
import org.valtarex.bukkit.legendguns.effect.EffectCategory;

public final class EffectDefinition {

    /**
     * Shared empty section used for every component without its own "parameters", so lookups fall
     * back to their defaults. Nothing here writes to it.
     */
    private static final YamlConfiguration defaultParameters = new YamlConfiguration();

    public final String name;
    public final Map<String, EffectComponent> components = new HashMap<>();

    private EffectDefinition(String name) {
        this.name = name;
    }

    public static EffectDefinition load(String key, YamlConfiguration yaml) {
        EffectDefinition def = new EffectDefinition(key);

        // Bukkit returns null for an absent section, so a YAML file without "components" fails
        // here with a NullPointerException.
        for (String name : yaml.getConfigurationSection("components").getKeys(false)) {
            ConfigurationSection section = yaml.getConfigurationSection("components." + name);
            // Upper-casing lets "particle" match PARTICLE, while an unknown name makes valueOf
            // throw IllegalArgumentException.
            EffectCategory category = EffectCategory.valueOf(section.getString("category").toUpperCase());

            Particle particle = null;
            Sound sound = null;

            if (category == EffectCategory.PARTICLE) {
                particle = Particle.valueOf(section.getString("type").toUpperCase());
            } else if (category == EffectCategory.SOUND) {
                sound = Sound.valueOf(section.getString("type").toUpperCase());
            } else {
                throw new IllegalStateException("Illegal effect category name! ");
            }

            int delay = section.getInt("delay", 0);
            // A value of -1 marks a one-shot component, since EffectPlayer treats only values
            // above zero as repeating.
            int repeatInterval = section.getInt("repeat-interval", -1);

            ConfigurationSection theParams = section.contains("parameters") ? section.getConfigurationSection("parameters") : defaultParameters;

            Vector theOffset;
            if (section.contains("position-offset")) {
                // Needs at least three numbers, and any extras are ignored. For example, [0, 1.5,
                // 0] shifts the effect 1.5 blocks up.
                List<Double> doubleList = section.getDoubleList("position-offset");
                theOffset = new Vector(doubleList.get(0), doubleList.get(1), doubleList.get(2));
            } else
                theOffset = new Vector();

            EffectComponent component = new EffectComponent(EffectType.valueOf(category.name()), particle, null, sound, null, 0.0F, theParams, delay, theOffset, repeatInterval);

            // YAML keys are unique within a section, so each component name is put once. The
            // HashMap keeps no order, so components have no defined play order.
            def.components.put(name, component);
        }

        return def;
    }

}
