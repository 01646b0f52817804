/*
 * Callback for a projectile's impact, given the hit location and the entity struck.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;

public interface ProjectileHitListener {
    void onHit(Projectile projectile, Location hitTarget, Entity hitEntity);
}
