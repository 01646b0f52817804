/*
 * Parses one weapon definition from YAML into an immutable WeaponType. Lore lines and the display
 * name have '&' converted to '§' colour codes. The material may carry a ":data" suffix that is
 * split off as a short, and "base" and the "settings" section are kept as read.
 */
package org.valtarex.bukkit.legendguns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class WeaponType {
    public final String name;
    public final String display;
    public final String base;
    public final Material material;
    public final short data;
    /**
     * Lore lines with '&' already replaced by '§'.
     */
    public final List lore;
    public final ConfigurationSection settings;

    private WeaponType(String name, String display, String base, Material material, short data, List lore, ConfigurationSection settings) {
        this.name = name;
        this.display = display;
        this.base = base;
        this.material = material;
        this.data = data;
        this.lore = lore;
        this.settings = settings;
    }

    public static WeaponType parse(String name, YamlConfiguration config) {
        List lore = null;
        List<String> rawLore = config.getStringList("lore");
        if (rawLore != null) {
            lore = new ArrayList();
            Iterator<String> iterator = rawLore.iterator();

            while(iterator.hasNext()) {
                String loreLine = iterator.next();
                // Turns '&' colour codes into the '§' form the game displays.
                lore.add(loreLine.replace('&', '§'));
            }
        }

        String rawMaterial = config.getString("material").toUpperCase();
        String material;
        short data;
        // "MATERIAL:data" form
        if (rawMaterial.indexOf(':') >= 0) {
            material = rawMaterial.substring(0, rawMaterial.indexOf(':'));
            // For example, "stone:3" is upper-cased to "STONE:3" and gives material STONE with
            // data 3; without a colon the data is 0.
            data = Short.parseShort(rawMaterial.substring(rawMaterial.indexOf(':') + 1));
        } else {
            material = rawMaterial;
            data = 0;
        }

        // Material.valueOf throws IllegalArgumentException for an unknown name, and "display" and
        // "material" must be present because their values are dereferenced.
        return new WeaponType(name, config.getString("display").replace('&', '§'), config.getString("base"), Material.valueOf(material), data, lore, config.getConfigurationSection("settings"));
    }
}
