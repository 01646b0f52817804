/*
 * Single-method callback that is handed a Bukkit BossBar to modify.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.boss.BossBar;

public interface BossBarUpdater {

	void update(BossBar bossBar);
	
}
