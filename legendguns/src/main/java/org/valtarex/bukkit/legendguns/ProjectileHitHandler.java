/*
 * Callback run when a projectile hits, given the projectile, the hit location and the entity that
 * caused the damage.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;

public interface ProjectileHitHandler {
    void onHit(Projectile projectile, Location location, Entity damager);
}
