/*
 * Plays an EffectDefinition either once at a fixed location or bound to an entity. play()
 * validates the definition, registers this player in the entity's "effect-meta" metadata list,
 * then runs each component at once or after its delay. Repeating components get scheduler timers
 * that are recorded in runningTasks. stop() sets the stopped flag, which makes delayed components
 * that have not yet fired skip, and cancels the recorded timers.
 */
package org.valtarex.bukkit.legendguns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitTask;

public final class EffectPlayer {

    private final Entity entity;
    private final Location location;
    private final boolean isEntityBased;
    private final EffectDefinition definition;
    /**
     * Keyed by component name, filled by playComponent for repeating components and read by
     * stop().
     */
    private Map<String, EffectTask> runningTasks = new HashMap<>();
    /**
     * Read by delayed tasks when they fire, so a stop() issued before the delay ends suppresses
     * the component.
     */
    private boolean stopped;

    public EffectPlayer(Entity entity, EffectDefinition definition) {
        Validate.notNull(entity);
        Validate.notNull(definition);

        this.entity = entity;
        this.location = null;
        this.definition = definition;
        this.isEntityBased = true;
    }

    public EffectPlayer(Location location, EffectDefinition definition) {
        Validate.notNull(location);
        Validate.notNull(definition);

        this.entity = null;
        this.location = location;
        this.definition = definition;
        this.isEntityBased = false;
    }

    public final void play(LegendGunsPlugin plugin) {
        // A fixed-location player has nothing to follow and no condition to end a timer, so any
        // component with repeatInterval above zero rejects the whole effect. The call then logs a
        // message and plays nothing.
        if (!isEntityBased && definition.components.values().stream().anyMatch(c -> c.repeatInterval > 0)) {
            plugin.getLogger().info(String.format("Failed to play a single-time effect <%s> since it contains repeating effect component. ",
                    this.definition.name));
            return;
        }

        if (entity != null) {
            List<EffectPlayer> boundEffectPlayers;
            // Every player bound to the same entity shares one list, which is created on first use
            // and then reused by later calls.
            if (entity.hasMetadata("effect-meta")) {
                boundEffectPlayers = (List<EffectPlayer>) entity.getMetadata("effect-meta")
                        .get(0).value();
            } else {
                boundEffectPlayers = new ArrayList<>();
                entity.setMetadata("effect-meta", new FixedMetadataValue(plugin, boundEffectPlayers));
            }
            boundEffectPlayers.add(this);
        }

        this.definition.components.entrySet().forEach(e -> {
            final String componentName = e.getKey();
            final EffectComponent component = e.getValue();
            // Zero or negative delays play synchronously inside play(). Positive delays are
            // scheduler ticks, so 20 is one second.
            if (component.delay <= 0) {
                // play immediately
                playComponent(componentName, component, plugin);
            } else {
                // schedule to play later
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    // The scheduled task itself is not cancelled by stop(), so this flag check is
                    // what keeps a stopped effect silent.
                    if (!stopped)
                        playComponent(componentName, component, plugin);
                }, component.delay);
            }
        });
    }

    private void playComponent(String componentName, EffectComponent component, LegendGunsPlugin plugin) {
        // A repeating component follows the entity. When the entity is gone or dead, the timer
        // stops the whole player. A location-based player never gets here, since play() refuses
        // a definition with a repeating component.
        if (component.repeatInterval > 0) {
            // Starts at once and repeats every repeatInterval ticks. For example, 10 runs twice a
            // second.
            BukkitTask bukkitTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
                if (entity == null || entity.isDead() || !entity.isValid()) { // stop
                    // stop() cancels every recorded timer of this player, including the one
                    // running this code.
                    stop();
                    return;
                }
                Location l = entity.getLocation();
                l.add(component.positionOffset);
                switch (component.category) {
                    case PARTICLE:
                        // Particle count defaults to 1 when the parameters omit "count".
                        l.getWorld().spawnParticle(component.particle, l, component.parameters.getInt("count", 1));
                        break;
                    case SOUND:
                        // Volume and pitch default to 1.0, are read as doubles and are narrowed to
                        // float for playSound.
                        l.getWorld().playSound(l, component.sound, (float)component.parameters.getDouble("volume", 1.0F),
                                (float)component.parameters.getDouble("pitch", 1.0F));
                    default:
                        break;
                }
            }, 0, (long)component.repeatInterval);
            // Recorded so stop() can cancel it later.
            runningTasks.put(componentName, new EffectTask(this, bukkitTask));
        } else {
            // single time effect
            Location l = this.location != null ? this.location.clone() : entity.getLocation();
            l.add(component.positionOffset);

            switch (component.category) {
                case PARTICLE:
                    l.getWorld().spawnParticle(component.particle, l, component.parameters.getInt("count", 1));
                    break;
                case SOUND:
                    l.getWorld().playSound(l, component.sound, (float)component.parameters.getDouble("volume", 1.0F),
                            (float)component.parameters.getDouble("pitch", 1.0F));
                default:
                    break;
            }
        }
    }

    /**
     * The flag is set before the timers are cancelled, so delayed components that fire afterwards
     * are skipped. Entries whose task is null are passed over.
     */
    public final void stop() {
        this.stopped = true;
        runningTasks.entrySet().forEach(e -> {
            if (e.getValue().task != null) {
                e.getValue().task.cancel();
            }
        });
    }

}
