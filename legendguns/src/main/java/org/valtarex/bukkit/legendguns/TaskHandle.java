/*
 * Holds the scheduler task that Effect.stop cancels; only the task is kept.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.scheduler.BukkitTask;

public final class TaskHandle {

    public final BukkitTask task;

    public TaskHandle(Effect parent, BukkitTask task) {
        this.task = task;
    }
}
