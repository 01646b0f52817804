package org.valtarex.bukkit.legendguns.effect;

/**
 * Describes the category of an effect.
 */
public enum EffectCategory{
    /**
     * Reordering these constants changes their ordinal values.
     */
    PARTICLE,
    SOUND
}
