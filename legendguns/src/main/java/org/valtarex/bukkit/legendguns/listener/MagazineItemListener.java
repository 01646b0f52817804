/*
 * Cancels any interaction made with an item that MagazineType recognizes as a magazine and sends
 * the player the MAGAZINE_USAGE message instead.
 */
package org.valtarex.bukkit.legendguns.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.valtarex.bukkit.legendguns.MagazineType;
import org.valtarex.bukkit.legendguns.Message;

public class MagazineItemListener implements Listener {
   @EventHandler
   public void onMagazineUse(PlayerInteractEvent event){
      String magazineName;
      if((magazineName = MagazineType.getMagazineName(event.getItem())) != null){
         event.getPlayer().sendMessage(Message.MAGAZINE_USAGE.build());
         // Cancelling stops the magazine item's normal use.
         event.setCancelled(true);
      }
   }
}
