/*
 * Runs periodically over online players and drops the Weapon cached in a player's
 * "LegendGunsCache" metadata once it no longer matches the item in the main hand. The cache is
 * disposed and removed when the held item is not a weapon with a readable config, or when the
 * item's "_uuid" differs from the cached weapon's id. A held weapon whose config lacks "_uuid"
 * leaves the cache in place.
 */
package org.valtarex.bukkit.legendguns;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class CacheCleanupTask implements Runnable {
    @Override
    public final void run() {
        Bukkit.getOnlinePlayers().forEach(this::removeStaleCache);
    }

    private void removeStaleCache(Player player) {
        if (!player.hasMetadata("LegendGunsCache")) return;

        // Takes the first metadata value for the key and expects it to be a Weapon.
        Weapon weapon = (Weapon) player.getMetadata("LegendGunsCache").get(0).value();
        ItemStack item = player.getInventory().getItemInMainHand();
        YamlConfiguration config;
        if (Weapon.isWeapon(item) && (config = Weapon.readConfig(item)) != null) {
            // Without an id on the item there is nothing to compare, so the cache is kept.
            if (!config.contains("_uuid")) return;

            UUID uuid = UUID.fromString(config.getString("_uuid"));
            // resolve the cached weapon's id, assigning one if it has none yet
            UUID weaponUuid;
            if (weapon.uuid != null) {
                weaponUuid = weapon.uuid;
            } else if (!weapon.config.contains("_uuid")) {
                // A freshly generated random id will not match the item's id, so a cached weapon
                // with no id is dropped on this pass.
                weapon.uuid = UUID.randomUUID();
                weapon.config.set("_uuid", weapon.uuid.toString());
                weaponUuid = weapon.uuid;
            } else {
                weapon.uuid = UUID.fromString(weapon.config.getString("_uuid"));
                weaponUuid = weapon.uuid;
            }
            if (!uuid.equals(weaponUuid)) {
                weapon.dispose();
                player.removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance());
            }
        } else {
            weapon.dispose();
            player.removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance());
        }
    }
}
