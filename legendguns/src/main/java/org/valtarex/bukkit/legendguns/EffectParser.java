/*
 * Builds a named effect from a YAML config. Each child key under "components" becomes one
 * EffectComponent, stored in the components map under that key. The component's "category" chooses
 * the EffectType, which decides how "type" is read: as a particle name with optional redstone or
 * item-crack data, as a Sound constant, or as a raw sound name. Unknown category, particle, sound
 * or material names make valueOf throw IllegalArgumentException, so one bad component fails the
 * whole parse.
 */
package org.valtarex.bukkit.legendguns;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public final class EffectParser {
    /**
     * One shared empty section is used for every component that has no "parameters", so all of
     * those components refer to the same instance.
     */
    private static final YamlConfiguration EMPTY_PARAMETERS;
    public final String name;
    public final Map<String, EffectComponent> components;

    private EffectParser(String name) {
        this.components = new HashMap();
        this.name = name;
    }

    public static EffectParser parse(String name, YamlConfiguration config) {
        EffectParser parser = new EffectParser(name);
        // getKeys(false) returns only direct children, so each key is one component name. parse
        // expects the "components" section to exist.
        Set<String> categories = config.getConfigurationSection("components").getKeys(false);
        Iterator<String> iterator = categories.iterator();

        // The outer loop runs only once: the inner loop uses up the iterator and the method then
        // returns.
        while(true) {
            while(iterator.hasNext()) {
                String componentName = iterator.next();
                ConfigurationSection componentConfig = config.getConfigurationSection("components." + componentName);
                // The category is matched case-insensitively by upper-casing it before the enum
                // lookup.
                EffectType type = EffectType.valueOf(componentConfig.getString("category").toUpperCase());
                Particle particle = null;
                Sound sound = null;
                String soundName = null;
                float randomDistort = 0.0F;
                Object particleData = null;
                if (type == EffectType.PARTICLE) {
                    String pName = componentConfig.getString("type").toUpperCase();
                    Color pColor;
                    String[] split;
                    float scale;
                    // Accepted forms are "REDSTONE;r,g,b;scale", "ITEM_CRACK;MATERIAL;amount" or a
                    // plain particle name. For example, "redstone;255,0,0;2" is upper-cased, split
                    // on ';', and gives red dust with scale 2.0.
                    if (!pName.equals("REDSTONE") && !pName.startsWith("REDSTONE;")) {
                        if (!pName.equals("ITEM_CRACK") && !pName.startsWith("ITEM_CRACK;")) {
                            particle = Particle.valueOf(pName);
                        } else if (pName.contains(";")) {
                            split = pName.split(";");
                            particle = Particle.valueOf(split[0]);
                            // The amount defaults to 1, so "item_crack;diamond" gives one DIAMOND.
                            particleData = new ItemStack(Material.valueOf(split[1]), split.length > 2 ? Integer.parseInt(split[2]) : 1);
                        } else {
                            particle = Particle.valueOf(pName);
                            // A bare ITEM_CRACK shows cracks of one stone item.
                            particleData = new ItemStack(Material.STONE, 1);
                        }
                    } else {
                        // The colour stays null and the scale stays 1 until the corresponding ';'
                        // parts supply them.
                        pColor = null;
                        scale = 1.0F;
                        if (pName.contains(";")) {
                            split = pName.split(";");
                            particle = Particle.valueOf(split[0]);
                            if (split.length > 1) {
                                String[] rgb = split[1].split(",");
                                pColor = Color.fromRGB(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
                            }

                            if (split.length > 2) {
                                scale = Float.parseFloat(split[2]);
                            }
                        } else {
                            particle = Particle.valueOf(pName);
                            // A bare REDSTONE gives red dust of size 1.
                            pColor = Color.RED;
                            scale = 1.0F;
                        }

                        particleData = new Particle.DustOptions(pColor, scale);
                    }
                } else if (type == EffectType.SOUND) {
                    sound = Sound.valueOf(componentConfig.getString("type").toUpperCase());
                    randomDistort = (float)componentConfig.getDouble("random-distort", 0.0D);
                } else {
                    // SOUND_NAME is the last accepted category, so any other EffectType constant
                    // is rejected here.
                    if (type != EffectType.SOUND_NAME) {
                        throw new IllegalArgumentException("Illegal effect category name! ");
                    }

                    // Unlike SOUND, the name is only trimmed and not upper-cased, so it keeps its
                    // original case.
                    soundName = componentConfig.getString("type").trim();
                    randomDistort = (float)componentConfig.getDouble("random-distort", 0.0D);
                }

                int delay = componentConfig.getInt("delay", 0);
                int repeatInterval = componentConfig.getInt("repeat-interval", -1);
                ConfigurationSection configSection;
                if (componentConfig.contains("parameters")) {
                    configSection = componentConfig.getConfigurationSection("parameters");
                } else {
                    configSection = EMPTY_PARAMETERS;
                }

                Vector vector;
                if (componentConfig.contains("position-offset")) {
                    // Needs at least three numbers (x, y, z); any beyond the third are ignored,
                    // and an absent offset gives the zero vector.
                    List<Double> doubleList = componentConfig.getDoubleList("position-offset");
                    vector = new Vector(doubleList.get(0), doubleList.get(1), doubleList.get(2));
                } else {
                    vector = new Vector();
                }

                EffectComponent comp = new EffectComponent(type, particle, particleData, sound, soundName, randomDistort, configSection, delay, vector, repeatInterval);
                parser.components.put(componentName, comp);
            }

            return parser;
        }
    }

    static {
        EMPTY_PARAMETERS = new YamlConfiguration();
    }
}
