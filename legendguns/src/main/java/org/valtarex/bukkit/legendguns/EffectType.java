/*
 * Component kinds Effect.playAt dispatches on: particles or sounds.
 */
package org.valtarex.bukkit.legendguns;

public enum EffectType {
    PARTICLE, SOUND, SOUND_NAME
}
