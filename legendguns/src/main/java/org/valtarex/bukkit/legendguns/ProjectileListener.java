/*
 * Handles projectiles that carry effect-meta or hit-processor metadata: on landing it stops their
 * attached effects, passes the hit to the stored handler and removes the projectile, and it
 * cancels explosions of any entity carrying effect-meta.
 */
package org.valtarex.bukkit.legendguns;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;

public final class ProjectileListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public final void onBulletHit(final ProjectileHitEvent event) {
        List<Effect> effs;
        if (event.getEntity().hasMetadata("effect-meta")) {
            // An effect-carrying projectile not shot by a player is removed at once, without
            // stopping its effects or running its hit handler.
            if (!Player.class.isAssignableFrom(event.getEntity().getShooter().getClass())) {
                event.getEntity().remove();
                return;
            }

            effs = (List<Effect>) event.getEntity().getMetadata("effect-meta").get(0).value();
            effs.forEach(Effect::stop);
        }
        if (event.getEntity().hasMetadata("hit-processor")) {
            final ProjectileHitHandler processor = (ProjectileHitHandler) event.getEntity().getMetadata("hit-processor").get(0).value();
            // The hit entity is null when a block was hit.
            processor.onHit(event.getEntity(), event.getEntity().getLocation(), event.getHitEntity());
        }
        event.getEntity().remove();
    }

    @EventHandler
    public final void cancelExplodes(final EntityExplodeEvent event) {
        if (!event.getEntity().hasMetadata("effect-meta")) {
            return;
        }
        event.setCancelled(true);
    }
}
