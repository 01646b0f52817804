/*
 * Loads weapon types from the .yml files of a folder into a map keyed by name, and builds weapon
 * items from them. generateWeaponItem and giveWeapon share the same steps. They make an
 * unbreakable item with display name and lore, pack class, name, display and settings into a
 * YamlConfiguration, and construct the Weapon class named by the type's base through reflection.
 * The resulting state is stored in the item with Weapon.writeToNBT. search offers loaded type
 * names for a prefix.
 */
package org.valtarex.bukkit.legendguns;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.valtarex.bukkit.legendguns.weapon.Weapon;

public class WeaponManager
{
    public final LegendGunsPlugin plugin;
    /**
     * Keyed by the names NbtUtil.findFiles returns, which are also the names that
     * generateWeaponItem, giveWeapon and search use.
     */
    private final Map<String, WeaponType> weaponSettings = new HashMap<>();
    /**
     * Remembered so that readWeapons(null) reloads the same folder.
     */
    private File currentWeaponsFolder = null;

    public WeaponManager(LegendGunsPlugin plugin)
    {
        this.plugin = plugin;
    }

    public void readWeapons(File weaponFolder)
    {
        // A null folder means reuse the last one; it throws if none was ever given.
        if(weaponFolder == null)
        {
            if(currentWeaponsFolder == null)
                throw new IllegalStateException("Weapons folder can not be null! ");
            weaponFolder = currentWeaponsFolder;
        }
        currentWeaponsFolder = weaponFolder;

        Map<String, File> weaponFiles = NbtUtil.findFiles(weaponFolder, null, ".yml");

        // The map is cleared before reading, so a type whose file was removed or now fails to
        // parse is gone after a reload.
        weaponSettings.clear();

        for(String weaponName : weaponFiles.keySet())
        {
            File weaponFile = weaponFiles.get(weaponName);

            if(!weaponFile.isDirectory())
            {
                plugin.getLogger().info(String.format("Reading weapon [%s]... ", weaponName));
                try
                {
                    WeaponType settings = WeaponType.parse(weaponName, YamlConfiguration.loadConfiguration(weaponFile));
                    weaponSettings.put(weaponName, settings);
                }catch(Exception ex)
                {
                    plugin.getLogger().severe("========");
                    plugin.getLogger().severe("Failed to read weapon configuration with name [" + weaponName + "]. ");
                    plugin.getLogger().severe("Reason: " + ex.getMessage());
                    ex.printStackTrace();
                    plugin.getLogger().severe("========");
                }
            }
        }

    }

    /**
     * Returns null when the name is unknown or the weapon class can't be built.
     */
    public ItemStack generateWeaponItem(String name)
    {
        WeaponType settings = weaponSettings.get(name);
        if(settings == null)
        {
            plugin.getLogger().warning(String.format("Failed to load weapon definition for weapon <%s>", name));
            return null;
        }

        // base is a simple class name under the weapon.impl package. Example: base "Rifle" loads
        // org.valtarex.bukkit.legendguns.weapon.impl.Rifle, which must have a (Player,
        // YamlConfiguration) constructor.
        String clazz = settings.base;
        ItemStack itemW = new ItemStack(settings.material, 1, settings.data);
        ItemMeta im = itemW.getItemMeta();
        im.setDisplayName(Message.ITEM_WEAPON.build(settings.display));
        if(settings.lore != null)
            im.setLore(settings.lore);
        im.setUnbreakable(true);
        im.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        im.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        itemW.setItemMeta(im);

        Weapon weapon = null;
        YamlConfiguration config = new YamlConfiguration();
        config.set("_class", clazz);
        config.set("_name", settings.name);
        config.set("_display", settings.display);
        config.set("_settings", settings.settings);

        try
        {
            // No player is passed because the item is not yet given to anyone.
            weapon = (Weapon)Class.forName("org.valtarex.bukkit.legendguns.weapon.impl." + clazz).getDeclaredConstructor(Player.class, YamlConfiguration.class).newInstance(null, config);
        }catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        if(weapon == null)
            return null;
        return Weapon.writeToNBT(weapon, itemW);
    }

    /**
     * Returns false on an unknown name, a full inventory (firstEmpty gives -1, and the player is
     * told) or a class that can't be built.
     */
    public boolean giveWeapon(Player player, String name)
    {
        boolean useNow = false;
        WeaponType settings = weaponSettings.get(name);
        if(settings == null)
        {
            plugin.getLogger().warning(String.format("Failed to load weapon definition for weapon <%s>", name));
            return false;
        }
        int slotToPut = player.getInventory().firstEmpty();
        if(slotToPut < 0)
        {
            player.sendMessage("§cFailed to send you weapon because your inventory is full! ");
            return false;
        }
        // Example: held slot 0 empty and first empty, so the weapon lands directly in hand and
        // must be activated here.
        if(slotToPut == player.getInventory().getHeldItemSlot())
            useNow = true;
        String clazz = settings.base;
        ItemStack itemW = new ItemStack(settings.material, 1, settings.data);
        ItemMeta im = itemW.getItemMeta();
        im.setDisplayName(Message.ITEM_WEAPON.build(settings.display));
        if(settings.lore != null)
            im.setLore(settings.lore);
        im.setUnbreakable(true);
        im.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        im.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        itemW.setItemMeta(im);

        Weapon weapon = null;
        YamlConfiguration config = new YamlConfiguration();
        config.set("_class", clazz);
        config.set("_name", settings.name);
        config.set("_display", settings.display);
        config.set("_settings", settings.settings);

        try
        {
            weapon = (Weapon)Class.forName("org.valtarex.bukkit.legendguns.weapon.impl." + clazz).getDeclaredConstructor(Player.class, YamlConfiguration.class).newInstance(player, config);
        }catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        if(weapon == null)
            return false;
        itemW = Weapon.writeToNBT(weapon, itemW);

        player.getInventory().setItem(slotToPut, itemW);
        // Putting an item into the held slot fires no held-item change, so first use, switch-to
        // and caching are done here, as onSwitch would do.
        if(useNow)
        {
            weapon.onFirstUse();
            weapon.markUsed();
            weapon.onSwitchTo();
            player.setMetadata("LegendGunsCache", new FixedMetadataValue(plugin, weapon));
        }
        return true;
    }

    /**
     * Case-sensitive prefix match over the loaded names. An empty prefix returns every name.
     */
    public List search(String pre)
    {
        return weaponSettings.keySet().stream().filter(name -> {
        
            if(name.startsWith(pre))
                return true;
            else
                return false;
        }
).collect(Collectors.toList());
    }
}
