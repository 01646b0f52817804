/*
 * Cancels any interaction made with a magazine item in hand and sends the player the magazine
 * usage text instead.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

public final class MagazineUseListener implements Listener{
    @EventHandler
    public final void onMagazineUse(PlayerInteractEvent event){
        String magazineName = MagazineType.getMagazineName(event.getItem());
        if(magazineName == null) return;
        event.getPlayer().sendMessage(Message.MAGAZINE_USAGE.build());
        event.setCancelled(true);
    }
}
