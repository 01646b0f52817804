/*
 * A gun that spawns projectiles from the player's eyes and attaches a hit handler to each. The
 * constructor picks that handler once from bullet.damage.type: SINGLE damages only the entity
 * struck, and any other mode damages every damageable entity in a box around the impact point.
 * Each hit first fires a LegendGunsDamageEvent so listeners can settle damage and knockback.
 * onSwitchTo must run before shooting works, since it starts the clean-up task for old bullets
 * and, after the loadup delay, sets ready; right click fires single or burst shots, left click
 * steps through scope stages.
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
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.valtarex.bukkit.legendguns.Effect;
import org.valtarex.bukkit.legendguns.FireMode;
import org.valtarex.bukkit.legendguns.LegendGunsPlugin;
import org.valtarex.bukkit.legendguns.Message;
import org.valtarex.bukkit.legendguns.ProjectileHitHandler;
import org.valtarex.bukkit.legendguns.weapon.Weapon;
import org.valtarex.bukkit.legendguns.events.LegendGunsDamageEvent;

public class Normal extends Weapon {

    private static final Random random = new Random();
    private final EntityType projectileType;
    private final FireMode damageType;
    private final double damageValue;
    private final double damageRadius;
    /**
     * Stored on every bullet as "hit-processor" metadata; it gets the projectile, the impact
     * location and the entity hit, or null for a block hit.
     */
    private ProjectileHitHandler hitProcessor;
    private final boolean knockbackEnabled;
    private final boolean spreadKnockbackEnabled;
    private final double knockbackForce;
    private final double knockbackForceOnAir;
    private final double knockbackRandomExtra;
    private final double spreadKnockbackForce;
    /**
     * Starts at 0, so the first right click always passes the delay check.
     */
    private long lastShotTime;

    private final Random r = new Random(System.currentTimeMillis());
    /**
     * Bullets from this weapon, kept so the clean-up task can remove them after their time to
     * live.
     */
    private Set<Projectile> bullets = new HashSet<>();

    /**
     * Per stage, the Slowness amplifier applied while zoomed; a value of 0 or less means no
     * Slowness at that stage.
     */
    private int[] zoomStages;
    /**
     * Stage indexes, counted from 0, at which night vision is added.
     */
    private int[] nightVisionStages;
    /**
     * -1 means not zoomed; otherwise an index into zoomStages.
     */
    private int zoomStage = -1;
    /**
     * Set only after the loadup delay. onRightClick() and fire() do nothing until then.
     */
    boolean ready;

    /**
     * Reads all bullet settings up front; an unknown or missing projectile or damage type name
     * makes valueOf throw, so the weapon is never built.
     */
    public Normal(Player player, YamlConfiguration settings) {
        super(player, settings);
        this.projectileType = EntityType.valueOf(getSettings().getString("bullet.projectile"));
        // Defaults to SINGLE; every other FireMode takes the blast branch below.
        this.damageType = FireMode.valueOf(getSettings().getString("bullet.damage.type", "SINGLE"));
        this.damageValue = getSettings().getDouble("bullet.damage.value");
        this.damageRadius = getSettings().getDouble("bullet.damage.radius");
        this.knockbackForce = getSettings().getDouble("bullet.knockback.force", 0.0);
        this.knockbackForceOnAir = getSettings().getDouble("bullet.knockback.force-on-air", 0.0);
        this.knockbackRandomExtra = getSettings().getDouble("bullet.knockback.force-random-extra", 0.0);
        this.spreadKnockbackForce = getSettings().getDouble("bullet.knockback.spread-force", 0.0);
        // Knockback counts as enabled when any of the three forces is positive; listeners may
        // still switch it on or off per hit.
        this.knockbackEnabled = knockbackForce > 0 || knockbackForceOnAir > 0 || knockbackRandomExtra > 0;
        this.spreadKnockbackEnabled = this.spreadKnockbackForce > 0;
        if (this.damageType.equals(FireMode.SINGLE)) {
            this.hitProcessor = (Projectile projectile, Location location, Entity hit) -> {
                plugin.getEffectManager().playEffect(getSettings().getString("bullet.hit-effect", "NONE"), location);
                if (hit == null) {
                    return;
                }
                if (hit.isDead()) {
                    return;
                }
                if (!Damageable.class.isAssignableFrom(hit.getClass())) {
                    return;
                }
                Damageable damageable = (Damageable) hit;
                // Ground and air hits use different base forces, plus a random part in [0,
                // force-random-extra): force 0.5 with extra 0.2 gives between 0.5 and 0.7.
                double kbforce = damageable.isOnGround() ? this.knockbackForce : this.knockbackForceOnAir;
                kbforce += r.nextFloat() * (float) this.knockbackRandomExtra;
                double damage;
                LegendGunsDamageEvent event = new LegendGunsDamageEvent(player, damageable, damageValue, knockbackEnabled, kbforce, spreadKnockbackEnabled, spreadKnockbackForce);
                Bukkit.getPluginManager().callEvent(event);
                // NOT_SET hands the hit to a vanilla damage event so other plugins can cancel or
                // change it, and its final damage (after modifiers) is used; ALLOWED uses the
                // damage set on this plugin's event directly.
                if (event.getResult() == LegendGunsDamageEvent.DamageResult.NOT_SET) {
                    EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(player, damageable, EntityDamageEvent.DamageCause.ENTITY_ATTACK, damageValue);
                    Bukkit.getPluginManager().callEvent(e);
                    if (e.isCancelled()) {
                        return;
                    }
                    damage = e.getFinalDamage();
                } else {
                    if (event.getResult() == LegendGunsDamageEvent.DamageResult.DENIED) {
                        return;
                    }
                    damage = event.getDamage();
                }
                // In this mode damage is applied before knockback is added.
                damageable.damage(damage);
                if (event.isKnockbackEnabled()) {
                    // The push follows the bullet's direction of travel, scaled to the knockback
                    // force set on the event.
                    Vector motion = projectile.getVelocity().normalize().multiply(event.getKnockback());
                    damageable.setVelocity(damageable.getVelocity().add(motion));
                }
                if (event.isSpreadKnockbacnEnabled()) {
                    // Each axis gets a random amount in [0, spreadKnockback), so this push never
                    // has a negative component.
                    damageable.setVelocity(damageable.getVelocity().add(new Vector(r.nextFloat() * event.getSpreadKnockback(), r.nextFloat() * event.getSpreadKnockback(), r.nextFloat() * event.getSpreadKnockback())));
                }
                // Checked after damage, so only a player killed by this hit gets the kill
                // broadcast.
                if (Player.class.isAssignableFrom(hit.getClass()) && damageable.isDead()) {
                    plugin.getServer().broadcastMessage(Message.KILL_MESSAGE.build(((Player) hit).getDisplayName(), player.getDisplayName(), getDisplay()));
                }
            };
        } else {
            // Blast mode has no default radius, so construction fails here rather than blasting
            // with radius 0.
            if (!getSettings().contains("bullet.damage.radius")) {
                throw new IllegalArgumentException(String.format("Set damage type to BLAST but didn't set the radius for weapon <%s>! ", getName()));
            }
            this.hitProcessor = (Projectile projectile, Location location, Entity hit) -> {
                plugin.getEffectManager().playEffect(getSettings().getString("bullet.hit-effect", "NONE"), location); // Show the hit effect.
                // A dead directly-hit entity cancels the whole blast, not only the damage to that
                // entity.
                if (hit != null && hit.isDead()) {
                    return;
                }
                // The search is a box, not a sphere, and includes the entity hit directly. A bullet
                // that hits only a block (a null hit) blasts the same way.
                final Collection<Entity> list = location.getWorld().getNearbyEntities(location, damageRadius, damageRadius, damageRadius);
                for (Entity entity : list) {
                    // Non-damageable entities in the box, such as items or the bullet itself, are
                    // skipped.
                    if (!Damageable.class.isAssignableFrom(entity.getClass())) {
                        continue;
                    }
                    double kForce = entity.isOnGround() ? knockbackForce : knockbackForceOnAir;
                    kForce += r.nextFloat() * (float) knockbackRandomExtra;

                    double damage;
                    LegendGunsDamageEvent event = new LegendGunsDamageEvent(player, (Damageable) entity, damageValue, knockbackEnabled, kForce, spreadKnockbackEnabled, spreadKnockbackForce);
                    Bukkit.getPluginManager().callEvent(event);
                    if (event.getResult() == LegendGunsDamageEvent.DamageResult.NOT_SET) {
                        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(player, entity, EntityDamageEvent.DamageCause.ENTITY_ATTACK, damageValue);
                        Bukkit.getPluginManager().callEvent(e);
                        if (e.isCancelled()) {
                            continue;
                        }
                        // In blast mode the vanilla event's base damage is used, unlike the final
                        // damage used in SINGLE mode.
                        damage = e.getDamage();
                    } else {
                        if (event.getResult() == LegendGunsDamageEvent.DamageResult.DENIED) {
                            continue;
                        }
                        damage = event.getDamage();
                    }
                    // Here knockback is applied before the damage call.
                    if (event.isKnockbackEnabled()) {
                        Vector motion = projectile.getVelocity().normalize().multiply(event.getKnockback());
                        entity.setVelocity(entity.getVelocity().add(motion));
                    }
                    if (event.isSpreadKnockbacnEnabled()) {
                        entity.setVelocity(entity.getVelocity().add(new Vector(r.nextFloat() * event.getSpreadKnockback(), r.nextFloat() * event.getSpreadKnockback(), r.nextFloat() * event.getSpreadKnockback())));
                    }
                    ((Damageable) entity).damage(damage);
                    if (Player.class.isAssignableFrom(entity.getClass()) && entity.isDead()) {
                        plugin.getServer().broadcastMessage(Message.KILL_MESSAGE.build(((Player) entity).getDisplayName(), player.getDisplayName(), getDisplay()));
                    }
                }
            };
        }
        // zoomStages and nightVisionStages stay null unless scoping is enabled, which is why
        // onLeftClick returns early when it is off.
        if (getSettings().getBoolean("scoping.enabled", false)) {
            if (!getSettings().contains("scoping.zoom-stages") || !getSettings().isList("scoping.zoom-stages")) {
                throw new IllegalArgumentException(String.format("You enabled scoping but didn't set scoping.zoom-stages for weapon <%s>! ", getName()));
            }
            zoomStages = ArrayUtils.toPrimitive(getSettings().getIntegerList("scoping.zoom-stages").toArray(new Integer[0]));
            // A missing night-vision list reads as empty, so no stage adds night vision.
            nightVisionStages = ArrayUtils.toPrimitive(getSettings().getIntegerList("scoping.night-vision-stages").toArray(new Integer[0]));
        }
        // Sets the boss bar title to this weapon's display name when the bar is updated.
        this.barUpdater = (BossBar bar) -> {
            bar.setTitle(Message.BOSSBAR_NORMAL.build(getDisplay()));
        };
    }

    @Override
    public void onRightClick() {
        if (!ready) {
            return;
        }
        // The delay is re-read each click and missing means 0: with delay 500, a last shot at 1000
        // and now 1300, 300 < 500 so the click is ignored.
        if ((System.currentTimeMillis() - lastShotTime) < getSettings().getLong("shooting.delay-ms")) {
            return;
        }
        // Stamped before a burst starts, so the delay counts from the first shot of the burst.
        lastShotTime = System.currentTimeMillis();

        if (!getSettings().getBoolean("shooting.burst-shot.enabled", false)) {
            fire();
            return;
        }

        // The burst fires at once and then every shooting.burst-shot.delay ticks, cancelling
        // itself when the shot count reaches shooting.burst-shot.count; each shot still goes
        // through fire() and its ready check.
        this.registerRepeatingTask(new TaskCallback() {
            private int count = 0;

            @Override
            public final void run(WeaponTask task) {
                fire();
                count++;
                if (count == getSettings().getInt("shooting.burst-shot.count")) {
                    task.cancel();
                    return;
                }
            }
        }, 0L, getSettings().getInt("shooting.burst-shot.delay"));
    }

    @Override
    public final void onLeftClick() {
        if (!getSettings().getBoolean("scoping.enabled", false)) {
            return;
        }
        // Both effects are cleared first, so each stage starts clean and the reset path below
        // leaves none behind.
        player.removePotionEffect(PotionEffectType.SLOW);
        player.removePotionEffect(PotionEffectType.NIGHT_VISION);
        // With stages [2,4]: first click gives stage 0 with Slowness 2, second gives stage 1 with
        // Slowness 4, third falls through to the reset and unzooms.
        if (zoomStage < zoomStages.length - 1) {
            zoomStage++;
            if (zoomStages[zoomStage] > 0) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, zoomStages[zoomStage], false, false), true);
            }
            if (ArrayUtils.indexOf(nightVisionStages, zoomStage) >= 0) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 1, false, false), true);
            }
            // Shows the stage counted from 1, e.g. "zooming 2/2" at stage index 1.
            player.sendTitle(" ", String.format("§8zooming %d/%d", zoomStage + 1, zoomStages.length), 10, 20, 10);
        } else {
            zoomStage = -1;
        }
    }

    public void fire() {
        if (!ready) {
            return;
        }
        double randomness = getSettings().getDouble("bullet.randomness");
        // Starts 0.2 below eye level and one block ahead along the view direction, so the bullet
        // does not spawn inside the player.
        Location location = player.getEyeLocation().subtract(0.0, 0.2, 0.0).add(player.getLocation().getDirection().normalize());
        // Each bullet gets its own random spread, and the shooting effect below plays once per
        // bullet rather than once per shot.
        for (int i = 0; i < getSettings().getInt("bullet.bullets-per-shot", 1); i++) {
            // getDirection() is a unit vector, so speed is bullet.speed blocks per tick before
            // spread. Spread adds [-randomness, randomness) on each axis.
            Vector velocity = player.getLocation().getDirection().multiply(getSettings().getDouble("bullet.speed"));
            velocity.add(new Vector((2 * r.nextDouble() - 1) * randomness, (2 * r.nextDouble() - 1) * randomness, (2 * r.nextDouble() - 1) * randomness));
            Projectile bullet = (Projectile) player.getWorld().spawnEntity(location, this.projectileType);
            bullet.setShooter(player);
            bullet.setVelocity(velocity);
            plugin.getEffectManager().bindEffect(getSettings().getString("bullet.effect"), bullet); // Show the air effect if shooted.
            plugin.getEffectManager().playEffect(getSettings().getString("shooting.effect"), player.getEyeLocation());
            bullet.setGravity(getSettings().getBoolean("bullet.gravity", false));
            // Spawn time in milliseconds, read by the clean-up task started in onSwitchTo.
            bullet.setMetadata("bullet-spawn-time", new FixedMetadataValue(plugin, System.currentTimeMillis()));
            bullet.setMetadata("hit-processor", new FixedMetadataValue(plugin, hitProcessor));   // Handler called when the bullet hits.
            this.bullets.add(bullet);
        }
        // Recoil: a relative position packet that only turns the player's view.
        try {
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.POSITION);
            // The packet's handle class is read by reflection: field "f" receives a flags object
            // built by the static method "a" of the first nested class of PacketPlayOutPosition.
            Field f = packet.getHandle().getClass().getDeclaredField("f");
            Class<?> handleClass = packet.getHandle().getClass();
            Class<?> flagsClass = Class.forName(handleClass.getPackage().getName() + ".PacketPlayOutPosition").getClasses()[0];
            Method method = flagsClass.getMethod("a", Integer.TYPE);
            Object flags = method.invoke(null, 31);

            f.setAccessible(true);
            f.set(packet.getHandle(), flags);
            f.setAccessible(false);
            // Horizontal recoil is a random sign times a random fraction of rotate-hori-max, so it
            // falls in (-max, max); vertical recoil is the fixed rotate-vert value.
            packet.getFloat().write(0, (r.nextBoolean() ? -1.0F : 1.0F) * r.nextFloat() * (float) getSettings().getDouble("shooting.recoil.rotate-hori-max"));
            packet.getFloat().write(1, (float) getSettings().getDouble("shooting.recoil.rotate-vert"));

            plugin.getProtocolManager().sendServerPacket(player, packet);
        } catch (Exception e) {
            e.printStackTrace();
            plugin.getLogger().severe("Failed to send crafted packets for recoil! ");
        }
    }

    @Override
    public void onSwitchTo() {
        super.onSwitchTo();
        // bullet.clear-up.ttl is compared with milliseconds since spawn (default 200), while the
        // interval is in ticks (default 100).
        final int timeToLive = getSettings().getInt("bullet.clear-up.ttl", 200);
        this.registerRepeatingTask(t -> {
            for (final Projectile projectile : bullets) {
                long liveTime = System.currentTimeMillis() - projectile.getMetadata("bullet-spawn-time").get(0).asLong(); // Time since the bullet spawned.
                if (liveTime > timeToLive) {
                    // Effects bound to the bullet are stopped first so they do not keep playing
                    // after it is removed.
                    if (projectile.hasMetadata("effect-meta")) {
                        ((List<Effect>) projectile.getMetadata("effect-meta").get(0).value()).forEach(Effect::stop);
                    }
                    projectile.remove(); // Removal process.
                }
            }
            // Only removed bullets leave the set; younger ones wait for a later pass.
            bullets.removeIf(projectile -> !projectile.isValid());
        }
        ,
                0L, getSettings().getInt("bullet.clear-up.interval", 100));
        this.plugin.getEffectManager().playEffect(getSettings().getString("loadup.effects.start", "NONE"), player.getEyeLocation());
        // ready turns true only after loadup.delay ticks, default 0; until then both firing paths
        // return at once.
        this.registerDelayedTask(task -> {
            LegendGunsPlugin.getInstance().getEffectManager().playEffect(getSettings().getString("loadup.effects.done", "NONE"), player.getEyeLocation()); // Play the "READY!" effect.
            ready = true;
            updateBossbar();
        }
        ,
                getSettings().getInt("loadup.delay", 0));
    }

    @Override
    public void onSwitchAway() {
        super.onSwitchAway();
        // Zoom effects are removed only when zoomed, and the stage goes back to -1 so the next
        // left click starts from the first stage.
        if (zoomStage >= 0) {
            zoomStage = -1;
            player.removePotionEffect(PotionEffectType.SLOW);
            player.removePotionEffect(PotionEffectType.NIGHT_VISION);
        }
    }

    @Override
    public final void cancelEverything() {
        // Forgets the tracked bullets without removing them from the world before the base class
        // cancels its tasks.
        bullets.clear();
        super.cancelEverything();
    }
}
