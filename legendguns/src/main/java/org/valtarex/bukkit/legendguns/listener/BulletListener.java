/*
 * Reacts to projectiles tagged with "effect-meta" metadata. On a hit it stops the effects stored
 * in that metadata, removes the projectile, and then passes the hit to an optional "hit-processor"
 * stored on the same projectile. Explosions from entities that carry the tag are cancelled.
 */
package org.valtarex.bukkit.legendguns.listener;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.valtarex.bukkit.legendguns.Effect;
import org.valtarex.bukkit.legendguns.ProjectileHitHandler;

public class BulletListener implements Listener {
   @EventHandler
   public void onBulletHit(ProjectileHitEvent event){
      if(!event.getEntity().hasMetadata("effect-meta")) return;

      //Only handle bullets shot by player
      if(!Player.class.isAssignableFrom(event.getEntity().getShooter().getClass())){
         // A tagged projectile from a shooter that is not a player is removed without stopping its
         // effects or running a processor.
         event.getEntity().remove();
         return;
      }

      // The first metadata value is cast unchecked to the list of attached effects.
      List<Effect> effects = (List<Effect>) event.getEntity().getMetadata("effect-meta").get(0).value();

      //Stop all attached effects
      effects.forEach(Effect::stop);


      // The processor below still receives this removed entity and reads its location after
      // removal.
      event.getEntity().remove();

      //Call custom hit event
      if(event.getEntity().hasMetadata("hit-processor")){
         ProjectileHitHandler processor = (ProjectileHitHandler) event.getEntity().getMetadata("hit-processor").get(0).value();
         processor.onHit(event.getEntity(), event.getEntity().getLocation(), event.getHitEntity());
      }
   }

   @EventHandler
   public void cancelExplodes(EntityExplodeEvent event){
      if(!event.getEntity().hasMetadata("effect-meta")) return;
      // Cancelling stops the explosion of any entity that carries the tag.
      event.setCancelled(true);
   }
}
