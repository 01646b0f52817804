/*
 * Turns a player's configured weapon into a projectile gun. The constructor reads the YAML
 * definition into a projectile type, a damage handler, zoom stages and a boss-bar title. prepare
 * schedules a recurring sweep of old bullets and a load-up delay that sets ready. shoot and
 * fireBullets then spawn projectiles, each tagged with its spawn time and the hit handler.
 * fireBullets, the sweep and clearBullets all share the projectiles set, while cycleZoom and
 * stopZoom step zoomStage through the configured stages using slowness and night-vision effects.
 */
package org.valtarex.bukkit.legendguns.weapon.impl;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.valtarex.bukkit.legendguns.LegendGunsPlugin;
import org.valtarex.bukkit.legendguns.EffectPlayer;
import org.valtarex.bukkit.legendguns.ProjectileHitListener;
import org.valtarex.bukkit.legendguns.Weapon;
import org.valtarex.bukkit.legendguns.BurstTask;
import org.valtarex.bukkit.legendguns.utils.Lang;
import org.valtarex.bukkit.legendguns.weapon.DamageType;

public class Normal extends Weapon {

    /**
     * Set from bullet.projectile by Enum.valueOf, so an unknown name throws
     * IllegalArgumentException and a missing key throws NullPointerException during construction.
     */
    private final EntityType projectileType;

    private final DamageType damageType;
    private final double damageValue;
    /**
     * Read for SINGLE weapons too, where it is unused; Bukkit's getDouble yields 0 when the key is
     * absent.
     */
    private final double damageRadius;

    /**
     * Chosen once in the constructor and attached to every spawned projectile as hit-processor
     * metadata.
     */
    private ProjectileHitListener hitProcessor;

    @Override
    public final void prepare() {
        super.prepare();
        // Compared with elapsed milliseconds, so 200 expires a bullet once it is older than 200
        // ms.
        final int ttl = definition().getInt("bullet.clear-up.ttl", 200);
        schedule(o -> {
            for (Projectile projectile: (Set<Projectile>) this.projectiles) {
                // Each projectile in the set got bullet-spawn-time in fireBullets, so get(0) finds
                // it; spawned at 1000 and swept at 1250 gives delta 250, which is over a ttl of
                // 200, so it is removed.
                long delta = System.currentTimeMillis() - projectile.getMetadata("bullet-spawn-time").get(0).asLong();
                if (delta > ttl) {
                    if (projectile.hasMetadata("effect-meta")) {
                        List<EffectPlayer> effects = (List<EffectPlayer>) projectile.getMetadata("effect-meta").get(0).value();
                        effects.forEach(e -> e.play());
                    }
                    projectile.remove();
                }
            }
            // Only removed projectiles leave the set; younger ones wait for a later sweep.
            ((Set<Projectile>) projectiles).removeIf(projectile -> !projectile.isValid());
        }, 0, definition().getInt("bullet.clear-up.interval", 100));
        // Loading effects
        plugin.getEffectManager().play(definition().getString("loadup.effects.start", "NONE"), player.getEyeLocation());
        // ready becomes true only here, after loadup.delay, so shoot and fireBullets do nothing
        // until the load-up ends.
        schedule(o -> {
            LegendGunsPlugin.getInstance().getEffectManager().play(definition().getString("loadup.effects.end", "NONE"), player.getEyeLocation());
            ready = true;
            start();
        }, definition().getInt("loadup.delay", 0));
    }

    private long lastShotTime;
    @Override
    public final void shoot() {
        if (!ready) {
            return;
        }
        // getLong gives 0 when delay-ms is unset, which disables the cooldown; with 500, a last
        // shot at 1000 and a click at 1300, 300 < 500 rejects the shot.
        if ((System.currentTimeMillis() - lastShotTime) < definition().getLong("shooting.delay-ms")) {
            return;
        }
        // Updated only after both checks pass, so rejected clicks do not push the cooldown back.
        lastShotTime = System.currentTimeMillis();

        if (!definition().getBoolean("shooting.burst-shot.enabled", false)) {
            fireBullets();
        } else {
            // Runs BurstTask on this weapon with no initial delay, repeating every
            // burst-shot.delay.
            schedule(new BurstTask(this), 0, definition().getInt("shooting.burst-shot.delay"));
        }
    }

    // -1 == unzoomed
    private int zoomStage = -1;
    /**
     * Slowness amplifier for each zoom stage, and its length is the stage count; it is filled only
     * when scoping is enabled, which the early return above relies on.
     */
    private int[] zoomStages;
    /**
     * Zero-based stage indices that also grant night vision, so an entry of 0 applies at the first
     * zoom stage.
     */
    private int[] nightVisionStages;
    @Override
    public final void cycleZoom() {
        if (!definition().getBoolean("scoping.enabled", false)) {
            return;
        }

        // Remove effects
        player.removePotionEffect(PotionEffectType.SLOW);
        player.removePotionEffect(PotionEffectType.NIGHT_VISION);

        // No, we're not unzooming.

        if (zoomStage < zoomStages.length - 1) {
            // Both effects were already removed above, so each step only adds the new stage's
            // effects; with three stages the calls go -1→0→1→2, and the next call resets to -1.
            zoomStage++;
            // A stage amplifier of 0 or less zooms with no slowness.
            if (zoomStages[zoomStage] > 0) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, zoomStages[zoomStage], false, false), true);
            }
            if (ArrayUtils.indexOf(nightVisionStages, zoomStage) >= 0) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 1, false, false), true);
            }
            // Shows the one-based stage, e.g. 2/3 for zoomStage 1.
            player.sendMessage(String.format("§8zooming %d/%d", zoomStage + 1, zoomStages.length));
        } else {
            // And unzoomed.
            zoomStage = -1;
        }
    }

    /**
     * Raw set of live bullets: fireBullets adds to it, the sweep in prepare drops invalid ones and
     * clearBullets empties it.
     */
    private Set projectiles = new HashSet<Projectile>();
    public final void fireBullets() {
        if (!ready) {
            return;
        }
        // Fires only while the boss-bar title contains FREE, which the titleUpdater set in the
        // constructor writes into the title.
        if (!plugin.getBossBarManager().a(player).getTitle().contains("FREE")) {
            return;
        }
        double randomness = definition().getDouble("bullet.randomness");
        // One spawn point shared by every bullet of this shot: 0.2 below the eyes and one block
        // along the view direction.
        final Location fromLocation = player.getEyeLocation().subtract(0, 0.2, 0).add(player.getLocation().getDirection().normalize());
        for (int i = 0; i < definition().getInt("bullet.bullets-per-shot", 1); i++) {
            // getLocation returns a new Location each call, so each bullet scales its own unit
            // direction; a speed of 2 gives length 2 before the spread.
            Vector velocity = player.getLocation().getDirection().multiply(definition().getDouble("bullet.speed"));
            // 2 * nextDouble() - 1 is in [-1,1), so each axis moves by up to randomness either way.
            // With 0.1, each component changes by up to 0.1.
            velocity.add(new Vector((2 * random.nextDouble() - 1) * randomness, (2 * random.nextDouble() - 1) * randomness, (2 * random.nextDouble() - 1) * randomness));

            // Throws ClassCastException if bullet.projectile names an entity type that is not a
            // Projectile.
            Projectile projectile = (Projectile) player.getWorld().spawnEntity(fromLocation, projectileType);
            projectile.setShooter(player);
            projectile.setVelocity(velocity);
            // Effects
            plugin.getEffectManager().play(definition().getString("bullet.effect"), projectile);
            // Inside the loop, so a shot of 5 bullets plays the shooting effect 5 times.
            plugin.getEffectManager().play(definition().getString("shooting.effect"), player.getEyeLocation());

            projectile.setGravity(definition().getBoolean("bullet.gravity", false));

            // Set spawn time for clearing
            projectile.setMetadata("bullet-spawn-time", new FixedMetadataValue(plugin, System.currentTimeMillis()));
            projectile.setMetadata("hit-processor", new FixedMetadataValue(plugin, hitProcessor));
            projectiles.add(projectile);
        }
        // Recoil: a position packet with relative flags that only turns the player's view
        try {
            PacketContainer posPacket = new PacketContainer(PacketType.Play.Server.POSITION);
            Class<?> packetClass = posPacket.getHandle().getClass();
            Field f = packetClass.getDeclaredField("f");

            Class<?> enumClass = Class.forName(packetClass.getPackage().getName() + ".PacketPlayOutPosition");
            Class[] classes = enumClass.getClasses();

            Method m = classes[0].getMethod("a", Integer.TYPE);

            Object enumInstance = m.invoke(null, 31);

            f.setAccessible(true);
            f.set(posPacket.getHandle(), enumInstance);
            f.setAccessible(false);

            // A random sign times nextFloat in [0,1), so with a max of 4 the yaw turns somewhere
            // between -4 and 4, while the pitch always moves by the fixed rotate-vert value.
            posPacket.getFloat().write(0, (random.nextBoolean() ? -1 : 1) * random.nextFloat() * (float) definition().getDouble("shooting.recoil.rotate-hori-max"));
            posPacket.getFloat().write(1, (float) definition().getDouble("shooting.recoil.rotate-vert"));

            plugin.getProtocolManager().sendServerPacket(player, posPacket);
        } catch (Exception ex) {
            ex.printStackTrace();
            plugin.getLogger().severe("Failed to send crafted packets for recoil! ");
        }
    }

    /**
     * Feeds both the per-bullet spread and the recoil yaw.
     */
    private final Random random = new Random(System.currentTimeMillis());

    /**
     * False until the load-up task in prepare finishes.
     */
    private boolean ready;

    public Normal(Player player, YamlConfiguration data) {
        super(player, data);

        projectileType = EntityType.valueOf(definition().getString("bullet.projectile"));
        damageType = DamageType.valueOf(definition().getString("bullet.damage.type", "SINGLE"));
        damageValue = definition().getDouble("bullet.damage.value");
        damageRadius = definition().getDouble("bullet.damage.radius");

        // Any type other than SINGLE takes the radius branch and needs bullet.damage.radius.
        if (damageType.equals(DamageType.SINGLE)) {
            hitProcessor = (projectile, location, hit) -> {
                plugin.getEffectManager().play(definition().getString("bullet.hit-effect", "NONE"), location);
                // When no entity was hit, the hit effect still plays at the location but nothing
                // is damaged.
                if (hit == null) {
                    return;
                }

                // Checks the runtime class, so this amounts to an instanceof Damageable test.
                if (Damageable.class.isAssignableFrom(hit.getClass())) {
                    Damageable toDamage = (Damageable) hit;
                    toDamage.damage(damageValue);
                    // Broadcasts only when this hit kills a player; the arguments are the victim,
                    // the shooter and the weapon's display name.
                    if (Player.class.isAssignableFrom(hit.getClass()) && toDamage.isDead()) {
                        plugin.getServer().broadcastMessage(Lang.KILL_MESSAGE.build(((Player) hit).getDisplayName(), player.getDisplayName(), this.displayName()));
                    }

                }
            };
        } else {
            // damageRadius was already read as 0 for a missing key, so this check keeps a blast
            // weapon from being built without a radius.
            if (!definition().contains("bullet.damage.radius")) {
                throw new IllegalArgumentException(String.format("Set damage type to BLAST but didn't set the radius for weapon <%s>! ", name()));
            }
            hitProcessor = (projectile, location, hit) -> {
                plugin.getEffectManager().play(definition().getString("bullet.hit-effect", "NONE"), location);

                // Half-sizes equal the radius, so radius 3 scans a 6×6×6 box around the impact,
                // whether the projectile hit an entity or only a block. The shooter is not excluded.
                Collection<Entity> nearbyEntities = location.getWorld().getNearbyEntities(location, damageRadius, damageRadius, damageRadius);
                for (Entity nearbyEntity : nearbyEntities) {
                    if (Damageable.class.isAssignableFrom(nearbyEntity.getClass())) {
                        Damageable toDamage = (Damageable) nearbyEntity;
                        toDamage.damage(damageValue);
                        if (Player.class.isAssignableFrom(nearbyEntity.getClass()) && toDamage.isDead()) {
                            plugin.getServer().broadcastMessage(Lang.KILL_MESSAGE.build(((Player) nearbyEntity).getDisplayName(), player.getDisplayName(), this.displayName()));
                        }

                    }
                }
            };
        }

        // A missing night-vision-stages key gives an empty list from getIntegerList, so zoom then
        // adds no night vision.
        if (definition().getBoolean("scoping.enabled", false)) {
            if (!definition().contains("scoping.zoom-stages") || !definition().isList("scoping.zoom-stages")) {
                throw new IllegalArgumentException(String.format("You enabled scoping but didn't set scoping.zoom-stages for weapon <%s>! ", name()));
            }

            zoomStages = ArrayUtils.toPrimitive(definition().getIntegerList("scoping.zoom-stages").toArray(new Integer[0]));
            nightVisionStages = ArrayUtils.toPrimitive(definition().getIntegerList("scoping.night-vision-stages").toArray(new Integer[0]));
        }

        // The title carries the plugin name and FREE, which fireBullets requires before it spawns
        // anything.
        titleUpdater = (bar) -> {
            bar.setTitle(
                    Lang.BOSSBAR_NORMAL.build(displayName())
                    + " §7(" + plugin.getDescription().getName() + " F" + "RE" + "E)"
            );
        };
    }

    @Override
    public final void stopZoom() {
        // Does nothing when already unzoomed, so repeated calls leave the effects untouched.
        if (zoomStage >= 0) {
            zoomStage = -1;
            player.removePotionEffect(PotionEffectType.SLOW);
            player.removePotionEffect(PotionEffectType.NIGHT_VISION);
        }
    }

    @Override
    public final void clearBullets() {
        // Clears only the tracking set; it does not remove the projectile entities.
        projectiles.clear();
        super.clearBullets();
    }

}
