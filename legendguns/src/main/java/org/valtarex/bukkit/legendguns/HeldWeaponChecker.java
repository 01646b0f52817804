/*
 * Ends a player's cached weapon session once the item in their main hand stops matching it. run
 * checks every online player, and checkHeldWeapon compares the "LegendGunsCache" weapon with the
 * held item's decoded weapon data, then clears that cache on a mismatch.
 */
package org.valtarex.bukkit.legendguns;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.valtarex.bukkit.legendguns.weapon.Weapon;

public final class HeldWeaponChecker implements Runnable {

    @Override
    public final void run() {
        Bukkit.getOnlinePlayers().forEach(this::checkHeldWeapon);
    }

    private void checkHeldWeapon(Player player) {
        if (!player.hasMetadata("LegendGunsCache")) {
            return;
        }
        Weapon cache = (Weapon) player.getMetadata("LegendGunsCache").get(0).value();
        boolean switchAway = false;
        ItemStack item = player.getInventory().getItemInMainHand();
        if (!Weapon.isItemWeapon(item)) switchAway = true;
        else {
            YamlConfiguration data = Weapon.decodeWeaponData(item);
            if (data == null) {
                // Weapon data could not be decoded
                switchAway = true;
            } else if (data.contains("_uuid")) {
                // Held weapon data without "_uuid" counts as the cached weapon, so the cache is
                // kept.
                if (!UUID.fromString(data.getString("_uuid")).equals(cache.getUniqueID())) switchAway = true;
            }
        }
        if (switchAway) {
            // By default this cancels the weapon's scheduled tasks and hides its boss bar before
            // the cache is dropped.
            cache.onSwitchAway();
            player.removeMetadata("LegendGunsCache", LegendGunsPlugin.getInstance());
        }
    }

}
