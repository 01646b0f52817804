/*
 * Chooses whether a bullet damages only the entity it hits or everything within a radius.
 */
package org.valtarex.bukkit.legendguns.weapon;

public enum DamageType {
    
    SINGLE,
    BLAST;
    
}
