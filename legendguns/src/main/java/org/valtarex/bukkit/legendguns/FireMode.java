/*
 * Lists the two fire modes a weapon can use, SINGLE and BLAST.
 */
package org.valtarex.bukkit.legendguns;

public enum FireMode {
    SINGLE,
    BLAST,
}
