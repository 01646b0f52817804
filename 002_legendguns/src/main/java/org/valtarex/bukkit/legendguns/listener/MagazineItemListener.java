package org.valtarex.bukkit.legendguns.listener;

import org.apache.commons.compress.archivers.dump.DumpArchiveConstants;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.valtarex.bukkit.legendguns.utils.Lang;

public class MagazineItemListener implements Listener {
   @EventHandler
   public void onMagazineUse(PlayerInteractEvent event){
      String code;
      // Any item for which this lookup returns non-null gets the usage message and the interaction
      // is cancelled.
      if((code = DumpArchiveConstants.a(event.getItem())) != null){
         event.getPlayer().sendMessage(Lang.MAGAZINE_USAGE.build());
         event.setCancelled(true);
      }
   }
}
