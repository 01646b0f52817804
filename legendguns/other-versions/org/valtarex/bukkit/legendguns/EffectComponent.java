/*
 * Immutable description of one effect step, holding its category, the particle or sound to emit, a
 * parameter section, a delay, a position offset and a repeat interval. The constructor sets every
 * field once, and nothing is reassigned afterwards.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.util.Vector;
import org.valtarex.bukkit.legendguns.effect.EffectCategory;

public final class EffectComponent {

    public final EffectCategory category;
    public final Particle particle;
    public final Sound sound;
    public final ConfigurationSection parameters;
    public final long delay;
    public final Vector offset;

    /**
     * Only applicable when it is attached to a entity
     */
    public final int repeatInterval;

    /**
     * Arguments are stored by reference, so the offset Vector and parameter section stay shared
     * with whoever passed them in.
     */
    public EffectComponent(EffectCategory category, Particle particle, Sound sound, ConfigurationSection parameters, long delay, Vector offset, int repeatInterval) {
        this.category = category;
        this.particle = particle;
        this.sound = sound;
        this.parameters = parameters;
        this.delay = delay;
        this.offset = offset;
        this.repeatInterval = repeatInterval;
    }

}
