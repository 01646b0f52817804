/*
 * Holds one parsed effect component as built by EffectParser. Which of particle, sound or
 * soundName is set depends on category, and the other two are null.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.util.Vector;

public final class EffectComponent {
    public final EffectType category;
    public final Particle particle;
    /**
     * A DustOptions for redstone particles, an ItemStack for item-crack particles, and null
     * otherwise.
     */
    public final Object particleData;
    public final Sound sound;
    public final String soundName;
    /**
     * Read from "random-distort" for sound categories and 0 for particles.
     */
    public final float randomDistort;
    public final ConfigurationSection parameters;
    public final long delay;
    public final Vector positionOffset;
    /**
     * Comes from "repeat-interval", which defaults to -1 when absent; delay defaults to 0.
     */
    public final int repeatInterval;

    public EffectComponent(EffectType category, Particle particle, Object particleData,
                           Sound sound, String soundName, float randomDistort,
                           ConfigurationSection parameters, long delay,
                           Vector positionOffset, int repeatInterval) {
        this.category = category;
        this.particle = particle;
        this.particleData = particleData;
        this.sound = sound;
        this.soundName = soundName;
        this.randomDistort = randomDistort;
        this.parameters = parameters;
        this.delay = delay;
        this.positionOffset = positionOffset;
        this.repeatInterval = repeatInterval;
    }
}
