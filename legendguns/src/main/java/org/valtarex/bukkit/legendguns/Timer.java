/*
 * Pairs two integers fixed at construction and a mutable flag with a start time, which elapsed()
 * subtracts from the current clock.
 */
package org.valtarex.bukkit.legendguns;

/**
 * Records its creation time; elapsed() gives wall-clock milliseconds since construction.
 */
public final class Timer {

    private long startTime;
    public final int typeId;
    public final int objectData;
    /**
     * Starts false, and nothing in this class changes it, so callers set it.
     */
    public boolean spawnPacketSent;

    public Timer(final int typeId, final int objectData) {
        this.startTime = System.currentTimeMillis();
        this.typeId = typeId;
        this.objectData = objectData;
    }

    public final long elapsed() {
        return System.currentTimeMillis() - this.startTime;
    }
}
