package org.valtarex.bukkit.legendguns;

/**
 * Records its creation time; elapsed() gives wall-clock milliseconds since construction.
 */
public final class Timer {

    private long startTime;
    public final int first;
    public final int second;
    public boolean done;

    public Timer(final int first, final int second) {
        this.startTime = System.currentTimeMillis();
        this.first = first;
        this.second = second;
    }

    public final long elapsed() {
        return System.currentTimeMillis() - this.startTime;
    }
}
