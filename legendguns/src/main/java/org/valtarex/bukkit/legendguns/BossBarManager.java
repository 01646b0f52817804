package org.valtarex.bukkit.legendguns;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * One boss bar per player, created for that player on first use. Weapons set its title, progress
 * and visibility.
 */
public final class BossBarManager {
    private final Map<UUID, BossBar> bars = new HashMap<>();

    public BossBar get(Player player) {
        return bars.computeIfAbsent(player.getUniqueId(), id -> {
            BossBar bar = Bukkit.createBossBar("", BarColor.WHITE, BarStyle.SOLID);
            bar.addPlayer(player);
            return bar;
        });
    }
}
