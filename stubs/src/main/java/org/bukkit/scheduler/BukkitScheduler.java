// Stand-in (stubs/) for Bukkit's scheduler. It only ticks when the host advances it: a delayed task
// runs after max(delay, 1) ticks, a timer then every period ticks (a period of 0 counts as 1).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1L);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(period, 1L));
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(nextId++, plugin, runnable, currentTick + Math.max(delay, 1L), period);
        tasks.add(task);
        return task;
    }

    /**
     * Runs one tick: every task due now, in the order due, then scheduled. Tasks scheduled during
     * the tick run on a later one.
     */
    public void tick() {
        currentTick++;
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask task : tasks) {
            if (task.nextRun <= currentTick) {
                due.add(task);
            }
        }
        due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(BukkitTask::getTaskId));
        for (BukkitTask task : due) {
            if (!task.isCancelled()) {
                try {
                    task.task.run();
                } catch (Throwable ex) {
                    task.getOwner().getLogger().log(Level.WARNING, "Task #" + task.getTaskId() + " for " + task.getOwner().getName() + " generated an exception", ex);
                }
            }
            if (task.period > 0 && !task.isCancelled()) {
                task.nextRun = currentTick + task.period;
            } else {
                tasks.remove(task);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
