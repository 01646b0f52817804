/*
 * Weapon behaviour tied to one player and a YAML configuration that is stored as UTF-8 text in an
 * item's NBT under the LegendGunsWeaponEntry key. fromItem reads that text back with readConfig
 * and reflectively builds the subclass named by the config's _class value, and writeToItem saves
 * the config back onto an item. Subclasses implement onStart and onTick and schedule work through
 * scheduleRepeating or scheduleDelayed. Every scheduled task is kept in the tasks set until stop
 * cancels it. stop also sets the stopped flag and hides the player's boss bar.
 */
package org.valtarex.bukkit.legendguns;

import com.google.common.base.Charsets;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public abstract class Weapon {
    public final LegendGunsPlugin plugin = LegendGunsPlugin.getInstance();
    public final Player player;
    public final YamlConfiguration config;
    public UUID uuid;

    /**
     * Tasks that are still scheduled; a WeaponTask removes itself when it is cancelled or when it
     * fires after the weapon has stopped.
     */
    final Set<WeaponTask> tasks = new HashSet<>();

    /**
     * Once true, any WeaponTask that still fires skips its callback and cleans itself up instead.
     */
    boolean stopped;

    private BossBar bossBar;
    public BossBarUpdater bossBarListener;

    public Weapon(Player player, YamlConfiguration config) {
        this.player = player;
        this.config = config;
    }

    /**
     * bossBar is null before showBossBar and after stop, and the listener receives it as it is.
     */
    public final void updateBossBar() {
        if (bossBarListener != null) {
            bossBarListener.update(bossBar);
        }
    }

    public abstract void onStart();

    public abstract void onTick();

    public void showBossBar() {
        // The bar comes from the plugin's per-player manager, so stop hides it and blanks its
        // title rather than removing it.
        bossBar = LegendGunsPlugin.getInstance().getBossBarManager().get(player);
        bossBar.setVisible(true);
        updateBossBar();
    }

    public void dispose() {
        stop();
    }

    public boolean canUse() {
        return true;
    }

    public final boolean isUsed() {
        // The flag lives in the config, so it only stays on the item once writeToItem saves the
        // config back.
        return config.getBoolean("_used", false);
    }

    public final void markUsed() {
        config.set("_used", true);
    }

    public final String getName() {
        return config.getString("_name");
    }

    public final String getDisplayName() {
        return config.getString("_display");
    }

    public final ConfigurationSection getSettings() {
        return config.getConfigurationSection("_settings");
    }

    // The timer always starts immediately; the delay argument is not used.
    public final void scheduleRepeating(final TaskCallback callback, long delay, long period) {
        WeaponTask weaponTask = new WeaponTask(callback, true);
        // The task handle is set only after scheduling, because WeaponTask.cancel and stop both
        // call task.cancel().
        weaponTask.task = plugin.getServer().getScheduler().runTaskTimer(plugin, weaponTask, 0L, period);
        tasks.add(weaponTask);
    }

    public final void scheduleDelayed(final TaskCallback callback, long delay) {
        WeaponTask weaponTask = new WeaponTask(callback, false);
        // The delay is in server ticks, and the task runs once.
        weaponTask.task = plugin.getServer().getScheduler().runTaskLater(plugin, weaponTask, delay);
        tasks.add(weaponTask);
    }

    public final class WeaponTask implements Runnable {
        private final TaskCallback callback;
        private final boolean repeating;
        private Weapon owner = Weapon.this;
        BukkitTask task;

        public WeaponTask(TaskCallback callback, boolean repeating) {
            this.callback = callback;
            this.repeating = repeating;
        }

        /**
         * The callback receives this task, so it can call cancel to end a repeating run early.
         */
        public final void run() {
            if (!owner.stopped) {
                callback.run(this);
                return;
            }
            if (repeating) task.cancel();
            owner.tasks.remove(this);
        }

        public final void cancel() {
            task.cancel();
            owner.tasks.remove(this);
        }
    }

    public interface TaskCallback {
        void run(WeaponTask task);
    }

    public void stop() {
        stopped = true;
        for (WeaponTask t : tasks) {
            // Each Bukkit task is cancelled directly rather than through WeaponTask.cancel, which
            // would remove entries from the set during this loop.
            t.task.cancel();
        }
        tasks.clear();

        if (bossBar != null) {
            bossBar.setVisible(false);
            bossBar.setTitle("");
            bossBar = null;
        }
    }

    public static boolean isWeapon(ItemStack item) {
        // Null and air stacks are rejected before any NBT wrapper is built.
        if (item == null || item.getType().equals(Material.AIR)) return false;
        ItemStackNbt nbt = new ItemStackNbt(item);
        return nbt.getBoolean("LegendGunsWeaponEntry");
    }

    public static Weapon fromItem(Player player, ItemStack item) {
        try {
            YamlConfiguration config = readConfig(item);
            // For example, a _class value of Rifle loads
            // org.valtarex.bukkit.legendguns.weapon.impl.Rifle, which needs a (Player,
            // YamlConfiguration) constructor.
            Class<?> weaponClass = Class.forName("org.valtarex.bukkit.legendguns.weapon.impl." + config.getString("_class"));
            Constructor<?> ctor = weaponClass.getDeclaredConstructor(Player.class, YamlConfiguration.class);
            return (Weapon) ctor.newInstance(player, config);
        } catch (Exception ex) {
            // Any failure returns null, including a null config from readConfig, which throws here
            // on getString.
            ex.printStackTrace();
        }
        return null;
    }

    public static YamlConfiguration readConfig(ItemStack item) {
        try {
            ItemStackNbt nbt = new ItemStackNbt(item);
            // A missing entry throws, so the catch below logs a warning and the method returns
            // null.
            if (!nbt.getBoolean("LegendGunsWeaponEntry")) throw new Exception("Failed to read NBT data! ");
            byte[] data = (byte[]) NbtUtil.getValue(nbt, NbtOperation.COMPOUND_GET_BYTEARRAY, "LegendGunsWeaponEntry");
            String string = new String(data, StandardCharsets.UTF_8);
            YamlConfiguration yc = new YamlConfiguration();
            yc.loadFromString(string);
            return yc;
        } catch (Exception ex) {
            LegendGunsPlugin.getInstance().getLogger().warning("Decode failed. ");
            return null;
        }
    }

    public static ItemStack writeToItem(Weapon w, ItemStack item) {
        if (item == null) return null;
        // The whole config is saved, including the _used flag set by markUsed.
        byte[] data = w.config.saveToString().getBytes(Charsets.UTF_8);
        ItemStackNbt nbt = new ItemStackNbt(item);
        NbtUtil.setValue(nbt, NbtOperation.COMPOUND_SET_BYTEARRAY, "LegendGunsWeaponEntry", data);
        // The result is the stack held by the NBT wrapper, so callers use this return value.
        return nbt.item;
    }
}
