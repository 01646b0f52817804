/*
 * Plays configured particle and sound components, either bound to an entity or at a fixed
 * location. start registers an entity-bound effect in the entity's effect-meta list, then hands
 * each component to schedule, at once or after its delay; schedule plays it once or starts a timer
 * that follows the entity. stop sets the stopped flag, which also blocks pending delayed
 * components, and cancels the timers in tasks.
 */
package org.valtarex.bukkit.legendguns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitTask;

@SuppressWarnings("all")
public final class Effect {

    private final Entity entity;
    private final Location location;
    private final boolean repeating;
    private final EffectParser config;
    /**
     * Timer handles by component name; only repeating components add entries.
     */
    private Map<String, TaskHandle> tasks;
    private boolean stopped;

    /**
     * Entity-bound effects allow repeating components, which follow the entity until it dies,
     * becomes invalid or the effect is stopped.
     */
    public Effect(Entity entity, final EffectParser config) {
        this.tasks = new HashMap();
        Validate.notNull(entity);
        Validate.notNull(config);
        this.entity = entity;
        this.location = null;
        this.config = config;
        this.repeating = true;
    }

    /**
     * Location-bound effects are not repeating and play each component once at the given location.
     * One that contains a repeating component is refused in start().
     */
    public Effect(final Location loc, final EffectParser config) {
        this.tasks = new HashMap();
        Validate.notNull(loc);
        Validate.notNull(config);
        this.entity = null;
        this.location = loc;
        this.config = config;
        this.repeating = false;
    }

    public final void start(final LegendGunsPlugin plugin) {
        if ((!this.repeating) && this.config.components.values().stream().anyMatch(comp -> comp.repeatInterval > 0L)) {
            // Logs the effect name and schedules nothing, not even one-shot components.
            plugin.getLogger().info(String.format("Failed to play a single-time effect <%s> since it contains repeating effect component. ", this.config.name));
            return;
        }
        if (this.entity != null) {
            List<Effect> effects;
            // All effects on one entity share a single list; the first creates it and later ones
            // append, so ProjectileListener can stop them together.
            if (this.entity.hasMetadata("effect-meta")) {
                effects = (List<Effect>) this.entity.getMetadata("effect-meta").get(0).value();
            } else {
                effects = new ArrayList<>();
                this.entity.setMetadata("effect-meta", new FixedMetadataValue(plugin, effects));
            }
            effects.add(this);
        }
        this.config.components.entrySet().forEach(entry -> {
            EffectComponent comp = entry.getValue();
            // A delay of zero or less plays at once; otherwise the component waits that many ticks
            // and is skipped if stop ran meanwhile.
            if (comp.delay <= 0L) {
                this.schedule(entry.getKey(), comp, plugin);
            } else {
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    if (!this.stopped) {
                        schedule(entry.getKey(), comp, plugin);
                    }
                }, comp.delay);
            }
        });
    }

    private void schedule(final String name, final EffectComponent comp, final LegendGunsPlugin plugin) {
        if (comp.repeatInterval > 0L) {
            // Fires on the next tick, then every repeatInterval ticks, reading the entity's
            // location each time; once the entity is gone, dead or invalid it stops the whole
            // effect.
            final BukkitTask task = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
                if ((entity == null) || entity.isDead() || !entity.isValid()) {
                    this.stop();
                } else {
                    Location loc = entity.getLocation();
                    playAt(comp, loc);
                }
            }, 0L, comp.repeatInterval);
            this.tasks.put(name, new TaskHandle(this, task));
        } else {
            // One-shot components play once, at the fixed location or where the entity stands now.
            Location loc;
            if (this.location != null) {
                loc = this.location;
            } else {
                loc = this.entity.getLocation();
            }
            playAt(comp, loc);
        }
    }

    private static Random random = new Random();

    @SuppressWarnings("deprecation")
    private static void playAt(final EffectComponent comp, final Location base) {
        // Offsets are added to a clone so the caller's location stays unchanged.
        final Location location = base.clone().add(comp.positionOffset);
        float pitch = 0.0f;
        if ((comp.category == EffectType.SOUND) || (comp.category == EffectType.SOUND_NAME)) {
            pitch = (float) comp.parameters.getDouble("pitch", 1.0);
            // Pitch comes from the pitch parameter, default 1.0, shifted randomly by up to
            // randomDistort either way; pitch 1.0, randomDistort 0.2, a negative sign and
            // nextFloat 0.5 give 0.9.
            if (comp.randomDistort != 0.0f) {
                float distortion = random.nextBoolean() ? 1.0f : -1.0f;
                distortion *= random.nextFloat();
                distortion *= comp.randomDistort;
                pitch = pitch + distortion;
            }
        }
        // Particle count defaults to 1 and sound volume to 1.0.
        switch (comp.category) {
            case PARTICLE: {
                location.getWorld().spawnParticle(comp.particle, location, comp.parameters.getInt("count", 1), comp.particleData);
                break;
            }
            case SOUND: {
                location.getWorld().playSound(location, comp.sound, (float) comp.parameters.getDouble("volume", 1.0), pitch);
                break;
            }
            case SOUND_NAME: {
                location.getWorld().playSound(location, comp.soundName, (float) comp.parameters.getDouble("volume", 1.0), pitch);
                break;
            }
        }
    }

    public final void stop() {
        this.stopped = true;
        this.tasks.entrySet().forEach(entry -> {
            if (entry.getValue().task != null) {
                entry.getValue().task.cancel();
            }
        });
    }
}
