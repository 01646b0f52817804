/*
 * Callback that redraws a given boss bar from a weapon's current state.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.boss.BossBar;

public interface BossBarUpdater {
    void update(BossBar bossBar);
}
