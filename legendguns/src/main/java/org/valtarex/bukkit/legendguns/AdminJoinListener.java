/*
 * Greets staff on join: a player holding the legendguns.admin permission or operator status gets
 * five chat lines with the plugin version, taken from the plugin description, and a note that only
 * admins or operators see them; anyone else gets nothing.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class AdminJoinListener
        implements Listener {

    @EventHandler
    public final void onAdminJoin(final PlayerJoinEvent joinEvent) {
        Player current;

        if (!(current = joinEvent.getPlayer()).hasPermission("legendguns.admin") && !joinEvent.getPlayer().isOp()) {
            return;
        }
        current.sendMessage("§6§l> §7You're using §eLegendGuns §7version §a" + LegendGunsPlugin.getInstance().getDescription().getVersion() + "§7! ");
        current.sendMessage("§aIf you like this plugin, please leave a good review here: ");
        current.sendMessage("§ahttps://www.spigotmc.org/resources/67208/");
        current.sendMessage("§7This notice can only be seen by admins/ops! ");
        current.sendMessage("§bYou can disable this notice from `config.yml`! ");
    }
}
