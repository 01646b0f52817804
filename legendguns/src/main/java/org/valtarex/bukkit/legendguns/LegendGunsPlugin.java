/*
 * The plugin instance is stored in a static field in onEnable, so code without a reference, such
 * as Normal's scheduled load-up task, can reach it. Until onEnable runs, getInstance and every
 * manager getter return null. Each manager's first read, given a folder here, fixes the folder
 * that later null-argument reloads from /lguns reuse.
 */
package org.valtarex.bukkit.legendguns;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.valtarex.bukkit.legendguns.entity.EntityManager;

/**
 * The plugin's main class: writes the default files, reads weapons, magazines and effects from
 * their folders, and registers the listeners, commands and the held-weapon check.
 */
public final class LegendGunsPlugin extends JavaPlugin {
    private static LegendGunsPlugin instance;

    private EffectManager effectManager;
    private MagazineManager magazineManager;
    private WeaponManager weaponManager;
    private BossBarManager bossBarManager;
    private EntityManager entityManager;

    public static LegendGunsPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // An existing lang.yml is left as it is, so edited messages last across restarts.
        if (!new File(getDataFolder(), "lang.yml").exists()) {
            saveResource("lang.yml", false);
        }
        // Messages are loaded only here; /lguns reload reads effects, magazines and weapons but
        // not this file.
        Message.lang = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "lang.yml"));

        // Effects come first, as weapons and magazines name them.
        effectManager = new EffectManager(this);
        // folder() creates the directory first, so on a first start each manager gets an empty
        // folder that exists.
        effectManager.readEffects(folder("effects"));
        magazineManager = new MagazineManager(this);
        magazineManager.readMagazineTypes(folder("magazines"));
        weaponManager = new WeaponManager(this);
        weaponManager.readWeapons(folder("weapons"));
        bossBarManager = new BossBarManager();
        entityManager = new EntityManager(this);

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new WeaponListener(this), this);
        pm.registerEvents(new WeaponInventoryListener(this), this);
        pm.registerEvents(new ProjectileListener(), this);
        pm.registerEvents(new MagazineUseListener(), this);
        // The join notice is on when admin-join-notice is missing from config.yml.
        if (getConfig().getBoolean("admin-join-notice", true)) {
            pm.registerEvents(new AdminJoinListener(), this);
        }

        new LegendGunsCommand(this).bind(getCommand("lguns"));
        new GiveWeaponCommand(this).bind(getCommand("wgive"));
        new GiveMagazineCommand(this).bind(getCommand("mgive"));
        getCommand("effect-test-mode").setExecutor(new EffectTestCommand(this));

        // Once a second, a cached weapon no longer in hand is switched away.
        getServer().getScheduler().runTaskTimer(this, new HeldWeaponChecker(), 20L, 20L);
    }

    /**
     * mkdirs has no effect when the folder already exists, and its result is not checked.
     */
    private File folder(String name) {
        File folder = new File(getDataFolder(), name);
        folder.mkdirs();
        return folder;
    }

    public EffectManager getEffectManager() {
        return effectManager;
    }

    public MagazineManager getMagazineManager() {
        return magazineManager;
    }

    public WeaponManager getWeaponManager() {
        return weaponManager;
    }

    public BossBarManager getBossBarManager() {
        return bossBarManager;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * Looked up from ProtocolLibrary on each call; Normal sends its recoil packet through it.
     */
    public ProtocolManager getProtocolManager() {
        return ProtocolLibrary.getProtocolManager();
    }
}
