package org.valtarex.bukkit.legendguns;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds the magazine types keyed by file name and builds magazine items from them. Each read
 * replaces the whole map.
 */
public final class MagazineManager {
    private final LegendGunsPlugin plugin;
    private final Map<String, MagazineType> magazineTypes = new HashMap<>();
    private File currentMagazinesFolder;

    public MagazineManager(LegendGunsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A null folder reloads from the folder given in the previous call. If there was no previous
     * call, this throws IllegalStateException.
     */
    public void readMagazineTypes(File magazinesFolder) {
        if (magazinesFolder == null) {
            if (currentMagazinesFolder == null) {
                throw new IllegalStateException("Magazines folder can not be null! ");
            }
            magazinesFolder = currentMagazinesFolder;
        }
        currentMagazinesFolder = magazinesFolder;

        Map<String, File> magazineFiles = NbtUtil.findFiles(magazinesFolder, null, ".yml");
        magazineTypes.clear();
        // A bad file is logged and skipped so the remaining magazines still load.
        magazineFiles.forEach((name, file) -> {
            plugin.getLogger().info(String.format("Reading magazine [%s]... ", name));
            try {
                magazineTypes.put(name, MagazineType.load(name, YamlConfiguration.loadConfiguration(file)));
            } catch (Exception ex) {
                plugin.getLogger().severe(String.format("Failed to read magazine configuration with name [%s]. Reason: %s", name, ex));
            }
        });
    }

    /**
     * Null for an unknown name.
     */
    public MagazineType get(String name) {
        return magazineTypes.get(name);
    }

    /**
     * Puts one magazine into the first empty slot, tagged with its name under LegendGunsMagazine.
     * Gives nothing and returns false when the name is unknown or the inventory is full.
     */
    public boolean giveMagazine(Player player, String name) {
        MagazineType type = magazineTypes.get(name);
        if (type == null) {
            plugin.getLogger().warning(String.format("Failed to load magazine type <%s>", name));
            return false;
        }
        int slot = player.getInventory().firstEmpty();
        if (slot < 0) {
            return false;
        }
        ItemStack item = new ItemStack(type.material, 1);
        ItemMeta im = item.getItemMeta();
        im.setDisplayName(Message.ITEM_MAGAZINE.build(type.display));
        if (type.lore != null) {
            im.setLore(type.lore);
        }
        item.setItemMeta(im);
        ItemStackNbt nbt = new ItemStackNbt(item);
        NbtUtil.setValue(nbt, NbtOperation.COMPOUND_SET_STRING, "LegendGunsMagazine", name);
        player.getInventory().setItem(slot, nbt.item);
        return true;
    }

    /**
     * Case-sensitive prefix match on magazine names. An empty prefix returns every name.
     */
    public List<String> search(String pre) {
        return magazineTypes.keySet().stream().filter(name -> name.startsWith(pre)).collect(Collectors.toList());
    }
}
