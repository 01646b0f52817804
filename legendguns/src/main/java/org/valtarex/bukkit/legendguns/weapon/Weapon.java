package org.valtarex.bukkit.legendguns.weapon;

import com.google.common.base.Charsets;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.valtarex.bukkit.legendguns.LegendGunsPlugin;
import org.valtarex.bukkit.legendguns.BossBarUpdater;
import org.valtarex.bukkit.legendguns.ItemStackNbt;
import org.valtarex.bukkit.legendguns.NbtOperation;
import org.valtarex.bukkit.legendguns.NbtUtil;

/**
 * Abstract class for every weapon (item) instance.
 */
public abstract class Weapon {
    
    /**
     * NBT key holding the weapon's YAML data as UTF-8 bytes.
     */
    public static final String NBT_ENTRY = "LegendGunsWeaponEntry";
    
    public final LegendGunsPlugin plugin = LegendGunsPlugin.getInstance();

    protected final Player player;
    private final YamlConfiguration data;
    private UUID uuid;
    
    /**
     * Tasks stopped by cancelEverything. A WeaponTask removes itself when cancelled.
     */
    private final Set<WeaponTask> ongoingTasks = new HashSet<>();
    private boolean switchedAway;
    
    private BossBar bar;
    /**
     * Set by subclasses. updateBossbar does nothing while it is null.
     */
    public BossBarUpdater barUpdater;
   
    public Weapon(Player player, YamlConfiguration data){
        this.player = player;
        this.data = data;
    }
    
    public final void updateBossbar(){
        // bar is null before onSwitchTo and after cancelEverything.
        if(barUpdater != null) barUpdater.update(bar);
    }
    
    /**
     * Invoked when a Weapon instance has been placed into player inventory.
     * Defining initial ammo count/other meta-data settings, logging, etc. 
     */
    public void onFirstUse(){}
    
    /**
     * Invoked when right click. Default action is to tell the weapon to do something.
     */
    public abstract void onRightClick();
    
    /**
     * Invoked when left click. Default action is to tell the weapon to do something.
     */
    public abstract void onLeftClick();
    
    /**
     * Invoked when the weapon is in hand.
     */
    public void onSwitchTo(){
        bar = LegendGunsPlugin.getInstance().getBossBarManager().get(getPlayer());
        bar.setVisible(true);
        // Creates and stores _uuid if absent, so later writes to NBT carry it.
        getUniqueID();
        updateBossbar();
    }
    
    /**
     * Invoked when the weapon has been switched away from hand.
     */
    public void onSwitchAway(){
        cancelEverything();
    }
    
    public boolean onPressQ() { return true; }
    
    public boolean onPressF() { return true; }
    
    /**
     * Invoked when the weapon entity has been dropped.
     * @param location The location it was dropped at.
     */
    public void onDropped(Location location){}
    
    /**
     * Invoked when the weapon entity has been picked up.
     */
    public void onPickedUp(Location location){}
    
    // Very useful methods
    
    public boolean isUsed(){
        return data.getBoolean("_used", false);
    }
    
    public final void markUsed(){
        data.set("_used", true);
    }
    
    public final String getName(){
        return data.getString("_name");
    }
    
    public final String getDisplay(){
        return data.getString("_display");
    }
    
    /**
     * Cached after the first call. A new uuid is written into data as _uuid so it persists with
     * the item.
     */
    public final UUID getUniqueID(){
        if(uuid != null) return uuid;
        if(!data.contains("_uuid")){
            uuid = UUID.randomUUID();
            data.set("_uuid", uuid.toString());
            return uuid;
        }
        uuid = UUID.fromString(data.getString("_uuid"));
        return uuid;
    }
    
    public final ConfigurationSection getSettings(){
        return data.getConfigurationSection("_settings");
    }
    
    // Getters
    
    public final Player getPlayer(){
        return player;
    }
    
    public final YamlConfiguration getData(){
        return data;
    }
    
    public static interface TaskCallback {
        void run(WeaponTask task);
    }
    
    public final class WeaponTask implements Runnable {
        
        private final TaskCallback callback;
        private final boolean repeating;
        BukkitTask bukkitTask;

        public WeaponTask(TaskCallback callback, boolean repeating) {
            this.callback = callback;
            this.repeating = repeating;
        }
        
        @Override
        public final void run(){
            // Once switched away, a pending run ends its task instead of calling back. One-shot
            // tasks need no cancel.
            if(switchedAway){
                if(repeating) bukkitTask.cancel();
                ongoingTasks.remove(this);
                return;
            }
            callback.run(this);
        }
        
        public final void cancel(){
            bukkitTask.cancel();
            ongoingTasks.remove(this);
        }
        
    }
    
    /**
     * Schedule a repeating task of this Weapon.
     * Every task in this set will be cancelled by cancelEverything().
     * @param callback What to execute. 
     * @param delay How long to delay, in ticks.
     * @param period The interval between the consecutive calls to this runnable, in ticks. 
     */
    public void registerRepeatingTask(TaskCallback callback, long delay, long period){
        WeaponTask task = new WeaponTask(callback, true);
        // The scheduler first runs the task on a later tick, so bukkitTask is set before run()
        // reads it.
        task.bukkitTask = plugin.getServer().getScheduler().runTaskTimer(plugin, task, delay, period);
        ongoingTasks.add(task);
    }
    
    public void registerDelayedTask(TaskCallback callback, long delay){
        WeaponTask task = new WeaponTask(callback, false);
        task.bukkitTask = plugin.getServer().getScheduler().runTaskLater(plugin, task, delay);
        ongoingTasks.add(task);
    }
    
    /**
     * <p>
     * Cancel everything on-going! <br />
     * Make sure to clear out necessary metadata. 
     * </p>
     */
    public void cancelEverything(){
        // switchedAway is never reset, so tasks registered after this end on their first run.
        switchedAway = true;
        // Cancels the Bukkit tasks directly and clears afterwards. task.cancel() would remove
        // entries from the set while it is being iterated.
        ongoingTasks.forEach(task -> task.bukkitTask.cancel());
        ongoingTasks.clear();
        if (bar != null) {
            // Cleanup
            bar.setVisible(false);
            bar.setTitle("");
            bar = null;
        }
    }
    
    // -------------------------------------
    //              STATICS
    // -------------------------------------
    
    public static boolean isItemWeapon(ItemStack item){
        // Null or air is never a weapon.
        if(item == null || item.getType().equals(Material.AIR)) return false;
        ItemStackNbt nbt = new ItemStackNbt(item);
        return nbt.getBoolean(NBT_ENTRY);
    }
    
    public static Weapon readFromNBT(Player p, ItemStack item){
        try {
            YamlConfiguration data = decodeWeaponData(item);
            // _class names a class in the weapon.impl package with a (Player, YamlConfiguration)
            // constructor. Any failure prints the stack trace and returns null.
            Class<?> clazz = Class.forName("org.valtarex.bukkit.legendguns.weapon.impl." + data.getString("_class"));
            Constructor<?> constructor = clazz.getDeclaredConstructor(Player.class, YamlConfiguration.class);
            return (Weapon) constructor.newInstance(p, data);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns null when the entry is missing or the YAML does not parse.
     */
    public static YamlConfiguration decodeWeaponData(ItemStack input){
        try {
            ItemStackNbt nbt = new ItemStackNbt(input);
            if(!nbt.getBoolean(NBT_ENTRY)) throw new Exception("Failed to read NBT data! ");
            byte[] arr = (byte[]) NbtUtil.getValue(nbt, NbtOperation.COMPOUND_GET_BYTEARRAY, NBT_ENTRY);
            String str = new String(arr, StandardCharsets.UTF_8);
            YamlConfiguration config = new YamlConfiguration();
            config.loadFromString(str);
            return config;
        } catch (Exception ex) {
            LegendGunsPlugin.getInstance().getLogger().warning("Decode failed. ");
            return null;
        }
    }
    
    public static String encodeWeaponData(Weapon weapon){
        return weapon.getData().saveToString();
    }
    
    public static ItemStack writeToNBT(Weapon weapon, ItemStack base){
        // A null base gives null and writes nothing.
        if(base == null) return null;
        String nbtStr = encodeWeaponData(weapon);
        // UTF-8 matches what decodeWeaponData reads.
        byte[] nbtBytes = nbtStr.getBytes(Charsets.UTF_8);
        
        ItemStackNbt nbt = new ItemStackNbt(base);
        NbtUtil.setValue(nbt, NbtOperation.COMPOUND_SET_BYTEARRAY, NBT_ENTRY, nbtBytes);
        return nbt.item;
    }
    
    /**
     * Get current weapon in hand
     * @param player The player instance.
     * @return The cached weapon instance.
     */
    public static Weapon getWeaponInHand(Player player){
        if(!player.hasMetadata("LegendGunsCache")) return null;
        ItemStack item = player.getInventory().getItemInMainHand();
        if(!isItemWeapon(item)) return null;
        Weapon weapon = (Weapon) player.getMetadata("LegendGunsCache").get(0).value();
        YamlConfiguration data = decodeWeaponData(item);
        // An item without _uuid is taken as the cached weapon. Otherwise the uuids must match as
        // strings.
        if(!data.contains("_uuid")) return weapon;
        if(!data.getString("_uuid").equals(weapon.getUniqueID().toString())) return null; // Not the weapon in metadata
        return weapon;
    }
}
