/*
 * Builds a magazine definition from a YAML config and reads back which magazine an item stack
 * carries. load copies the display name, ammo count, start and end effect strings, reload boost,
 * material and lore into public fields. getMagazineName reads the stack's NBT through ItemStackNbt
 * and NbtUtil and returns the string stored under the magazine tag.
 */
package org.valtarex.bukkit.legendguns;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public final class MagazineType {
    public String name;
    public String display;
    public int ammo;
    public String effectStart;
    public String effectEnd;
    public int reloadBoost;
    public Material material;
    public List lore;

    public static MagazineType load(String name, YamlConfiguration config) {
        MagazineType type = new MagazineType();
        type.name = name;
        // every '&' becomes '§' so config colour codes display
        type.display = config.getString("display").replace('&', '§');
        type.ammo = config.getInt("ammo");
        type.effectStart = config.getString("effect.start");
        type.effectEnd = config.getString("effect.end");
        // a missing reload-boost falls back to 0.
        type.reloadBoost = config.getInt("reload-boost", 0);
        // upper-cased, so case is ignored; an unknown material throws IllegalArgumentException
        type.material = Material.valueOf(config.getString("item.material").toUpperCase());
        List<String> lore = config.getStringList("item.lore");
        // each lore line gets the same '&' to '§' replacement as the display name; lore stays null
        // when the list is null.
        if (lore != null) {
            type.lore = new ArrayList();
            lore.forEach((l) -> {
                type.lore.add(l.replace('&', '§'));
            });
        }
        return type;
    }

    /**
     * the magazine name from the LegendGunsMagazine NBT tag, or null for null, air, empty or
     * untagged stacks
     */
    public static String getMagazineName(ItemStack itemStack) {
        if (itemStack != null && !itemStack.getType().equals(Material.AIR) && itemStack.getAmount() > 0) {
            ItemStackNbt nbt = new ItemStackNbt(itemStack);
            // getBoolean must report true for the tag before the string is read under the same
            // key.
            if (nbt.getBoolean("LegendGunsMagazine")) {
                return (String)NbtUtil.getValue(nbt, NbtOperation.COMPOUND_GET_STRING, "LegendGunsMagazine");
            }
        }
        return null;
    }
}
