/*
 * Adds a magazine-based ammo count on top of the Normal weapon: each shot spends one round, and
 * pressing Q searches the inventory for an accepted magazine, consumes it and refills the count
 * after a delay. onSwitchTo reads the ammo count and magazine name from the weapon's data.
 * saveAmmoState writes them back on switch-away or on a quick repeated Q press. The reloading flag
 * links onPressQ, the delayed refill task and onSwitchAway, and lastWarningTime is shared by
 * onRightClick and onPressQ to throttle notices.
 */
package org.valtarex.bukkit.legendguns.weapon.impl;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.valtarex.bukkit.legendguns.LegendGunsPlugin;
import org.valtarex.bukkit.legendguns.MagazineType;
import org.valtarex.bukkit.legendguns.Message;

public class NormalWithAmmo extends Normal {

    /**
     * Magazine names from ammunition.accepted-magazines; onPressQ matches inventory items against
     * this list, and both notices list the entries the magazine manager knows.
     */
    private final List<String> acceptedMagazines;
    private final String noAmmoEffect;
    /**
     * Currently loaded magazine, or null until one is found; its ammo field is the capacity used
     * for the refill and the bossbar.
     */
    private MagazineType magazine;
    private int ammo;

    /**
     * Millisecond timestamps; lastReloadCheck stays 0 until the first Q scan, and onPressQ treats
     * 0 as no earlier scan.
     */
    private long lastReloadCheck = 0L, lastWarningTime = 0L;
    private boolean reloading;

    public NormalWithAmmo(Player player, YamlConfiguration config) {
        super(player, config);

        this.acceptedMagazines = this.getSettings().getStringList("ammunition.accepted-magazines");
        this.noAmmoEffect = this.getSettings().getString("ammunition.no-ammo-effect", "NONE");
    }

    @Override
    public final void onSwitchTo() {
        super.onSwitchTo();
        this.magazine = LegendGunsPlugin.getInstance().getMagazineManager().get(this.getData().getString("ammo.magazine", ""));
        this.ammo = this.getData().getInt("ammo.current", 0);
        // Progress is ammo over magazine capacity, e.g. 12 of 30 gives 0.4; with no magazine the
        // count is forced to 0, so fire() treats the gun as empty.
        this.barUpdater = (bar) -> {
            if (this.magazine != null) {
                bar.setTitle(Message.BOSSBAR_NORMAL_WITH_AMMO.build(this.getDisplay(), this.ammo, this.magazine.ammo, this.magazine.display));
                bar.setProgress((float) this.ammo / (float) this.magazine.ammo);
            } else {
                bar.setTitle(Message.BOSSBAR_NORMAL_WITH_AMMO.build(this.getDisplay(), 0, 0, ""));
                this.ammo = 0;
                bar.setProgress(0.0);
            }

        };
    }

    @Override
    public final void onSwitchAway() {
        super.onSwitchAway();

        this.saveAmmoState();

        // The magazine item was already taken from the inventory when the reload started.
        // Switching away mid-reload hands it back, because the delayed refill may never apply.
        if (this.reloading) {
            LegendGunsPlugin.getInstance().getMagazineManager().giveMagazine(this.player, this.magazine.name);
            this.reloading = false;
        }
    }

    @Override
    public final void onRightClick() {
        // The out-of-ammo notice is throttled to once per 2000 ms. onPressQ shares lastWarningTime.
        if (this.ammo <= 0 && System.currentTimeMillis() - this.lastWarningTime > 2000) {
            this.player.sendMessage(Message.OUT_OF_AMMO.build());
            this.player.sendMessage(Message.USABLE_MAGAZINE_TYPES_HEADER.build());
            for (String magType : this.acceptedMagazines) {
                MagazineType magazine;
                if ((magazine = LegendGunsPlugin.getInstance().getMagazineManager().get(magType)) != null) {
                    this.player.sendMessage(Message.USABLE_MAGAZINE_TYPES_LINE.build(magazine.display));
                }
            }
            this.lastWarningTime = System.currentTimeMillis();
        }
        super.onRightClick();
    }


    @Override
    public final void fire() {
        if (!this.ready) {
            return;
        }

        if (this.ammo <= 0) {
            // The look direction is normalized to length 1, so the no-ammo effect plays one block
            // in front of the eyes.
            LegendGunsPlugin.getInstance().getEffectManager().playEffect(this.noAmmoEffect, this.player.getEyeLocation().add(this.player.getLocation().getDirection().normalize()));
            return;
        }

        // The round is taken only after super.fire() returns, and the bossbar is refreshed to show
        // the new count.
        super.fire();
        this.ammo -= 1;

        this.updateBossbar();
    }

    /**
     * The magazine name is written only when one is loaded, so a null magazine leaves any earlier
     * stored name in place.
     */
    private void saveAmmoState() {
        this.getData().set("ammo.current", this.ammo);
        if (this.magazine != null) {
            this.getData().set("ammo.magazine", this.magazine.name);
        }
    }

    @Override
    public final boolean onPressQ() {
        if (reloading) {
            return false;
        }
        // A press within 1000 ms of the last scan only saves state and returns true without
        // updating the timestamp; e.g. a press 600 ms after the scan returns true, and one 1200 ms
        // after it scans again.
        if (this.lastReloadCheck != 0L && System.currentTimeMillis() - this.lastReloadCheck < 1000L) {
            this.saveAmmoState();
            return true;
        }
        this.lastReloadCheck = System.currentTimeMillis();
        // Not in progress or expired

        ItemStack[] contents = player.getInventory().getContents();
        String magazineName;
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            // Takes the first slot holding an accepted magazine; a name the magazine manager
            // doesn't know is logged and the scan moves on to later slots.
            if ((magazineName = MagazineType.getMagazineName(item)) != null && this.acceptedMagazines.contains(magazineName)) {
                this.magazine = LegendGunsPlugin.getInstance().getMagazineManager().get(magazineName);
                if (this.magazine != null) {
                    boolean shouldReduce = false;

                    if (!reloading) {
                        player.sendMessage(Message.RELOADING.build());
                        Location loc = player.getEyeLocation();
                        LegendGunsPlugin.getInstance().getEffectManager().playEffect(magazine.effectStart, loc).playEffect(this.getSettings().getString("reload.effects.start", null), loc);
                        // The count drops to 0 at once, so the gun cannot fire while the reload
                        // delay runs.
                        ammo = 0;
                        this.updateBossbar();

                        // The delay is cut by the magazine's reload boost and floored at 5; e.g.
                        // delay 40 with boost 10 gives 30, and the title shows 500 and 1500 after
                        // the multiply by 50.
                        int delay = this.getSettings().getInt("reload.delay", 5);
                        delay -= magazine.reloadBoost;
                        if (delay <= 5) {
                            delay = 5;
                            player.sendMessage(Message.RELOAD_MAX_LIMITED.build());
                        }
                        if (magazine.reloadBoost > 0) {
                            player.sendTitle(" ", Message.RELOAD_BOOSTED.build(magazine.reloadBoost * 50, delay * 50), 10, 20, 10);
                        }
                        // The refill sets ammo to full capacity rather than adding to the old
                        // count, which was already zeroed.
                        registerDelayedTask((task) -> {
                            ammo = magazine.ammo;
                            this.updateBossbar();
                            LegendGunsPlugin.getInstance().getEffectManager().playEffect(magazine.effectEnd, loc).playEffect(this.getSettings().getString("reload.effects.done", null), loc);
                            reloading = false;
                        }, delay);

                        shouldReduce = true;
                        // onPressQ returns false until the delayed task clears this flag.
                        reloading = true;
                    }

                    if (shouldReduce) {
                        // One magazine is consumed; taking the last one clears the slot by setting
                        // null instead of leaving a stack of size 0.
                        if (item.getAmount() == 1) {
                            item = null;
                        } else {
                            item.setAmount(item.getAmount() - 1);
                        }
                        player.getInventory().setItem(i, item);
                    }
                    return false;
                } else {
                    LegendGunsPlugin.getInstance().getLogger().severe(String.format("Failed to find magazine type <%s>! ", magazineName));
                }
            }
        }

        // Reached only when no slot holds an accepted magazine that the manager knows.
        player.sendMessage(Message.NO_MAGAZINE.build());
        player.sendMessage(Message.USABLE_MAGAZINE_TYPES_HEADER.build());
        for (String magType : this.acceptedMagazines) {
            MagazineType magazine;
            if ((magazine = LegendGunsPlugin.getInstance().getMagazineManager().get(magType)) != null) {
                player.sendMessage(Message.USABLE_MAGAZINE_TYPES_LINE.build(magazine.display));
            }
        }
        // Suppresses onRightClick's duplicate notice for the next 2 seconds.
        this.lastWarningTime = System.currentTimeMillis();
        return false;
    }
}
