/*
 * A thrown explosive that trails an effect while in flight and, after a fuse, damages every
 * damageable entity near the thrown entity before removing it. The fuse, radius, damage and the
 * three effect names come from the weapon settings when the object is built, and onThrown
 * schedules the blast through the Bukkit scheduler.
 */
package org.valtarex.bukkit.legendguns.weapon.impl;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.valtarex.bukkit.legendguns.LegendGunsPlugin;
import org.valtarex.bukkit.legendguns.ThrowableWeapon;

public class ThrowableExplosive extends ThrowableWeapon {

    /**
     * These initializers run after super(player, config) returns; fuseDelay is passed to
     * runTaskLater, so it counts server ticks.
     */
    private long fuseDelay = getSettings().getLong("explosive.delay");
    private double blastRadius = getSettings().getDouble("explosive.radius"), blastDamage = getSettings().getDouble("explosive.damage");
    private String movingEffect = getSettings().getString("explosive.effect.moving", "NONE"), explodeEffect = getSettings().getString("explosive.effect.explode", "NONE"), victimEffect = getSettings().getString("explosive.effect.victims", "NONE");

    public ThrowableExplosive(Player player, YamlConfiguration config) {
        super(player, config);
    }

    @Override
    public final void onThrown(Entity thrown) {
        LegendGunsPlugin.getInstance().getEffectManager().bindEffect(movingEffect, thrown);
        // The shooter is captured at throw time so that the later blast credits its damage to that
        // player.
        final Player trueShooter = this.player;
        thrown.getServer().getScheduler().runTaskLater(LegendGunsPlugin.getInstance(), () -> {
            Location at = thrown.getLocation();
            LegendGunsPlugin.getInstance().getEffectManager().playEffect(this.explodeEffect, at);

            // getNearbyEntities takes half-extents, so this is a box reaching blastRadius along
            // each axis rather than a sphere; e.g. radius 4 covers an 8-block cube.
            List<Entity> entities = thrown.getNearbyEntities(this.blastRadius, this.blastRadius, this.blastRadius);
            for (Entity ent : entities) {
                // Only Damageable entities take blastDamage and get the victim effect; any others
                // in the box are skipped.
                if (Damageable.class.isAssignableFrom(ent.getClass())) {
                    ((Damageable) ent).damage(this.blastDamage, trueShooter);
                    LegendGunsPlugin.getInstance().getEffectManager().playEffect(this.victimEffect, ent.getLocation());
                }
            }
            thrown.remove();
        }, fuseDelay);
    }

}
