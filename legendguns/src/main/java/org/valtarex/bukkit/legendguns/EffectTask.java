/*
 * Wraps one BukkitTask so EffectPlayer.stop can cancel it, and the player argument is not stored.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.scheduler.BukkitTask;

public final class EffectTask {

    public final BukkitTask task;

    public EffectTask(EffectPlayer player, BukkitTask task){
        this.task = task;
    }

}
