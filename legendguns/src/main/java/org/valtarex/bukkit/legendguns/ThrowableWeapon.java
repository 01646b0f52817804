/*
 * Weapon that is charged with right clicks and thrown with a left click. Each right click raises
 * speedLevel by one, up to maxLevel, and a repeating task lowers it again once clicks stop. The
 * boss bar shows the level throughout. On release the item leaves the hand and a glowing,
 * invulnerable entity is spawned and launched faster the higher the level, then handed to the
 * subclass through onThrown.
 */
package org.valtarex.bukkit.legendguns;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.valtarex.bukkit.legendguns.weapon.Weapon;

public abstract class ThrowableWeapon extends Weapon{
    private final int objectId;
    private final Material fallingBlockMaterial;

    private final double baseSpeed;
    private final double speedFactor;
    private final int dropInterval;
    private final int maxLevel;
    private final int incrementDelayMs;
    /**
     * Time without a new increment after which the decay task starts lowering speedLevel.
     */
    final long incrementTimeoutMs;

    /**
     * Set on throw so the decay task cancels itself on its next run.
     */
    boolean released;
    /**
     * Time of the last speed increment, used both to space increments and to delay decay.
     */
    long lastThrowTime;
    int speedLevel = 0;

    /**
     * Drops one level per run once incrementTimeoutMs has passed since the last increment, and
     * stops itself at level 0. For example, with a 1000 ms timeout, charging to 3 and then waiting
     * falls back 3, 2, 1, 0 after the first second.
     */
    private final TaskCallback speedingTask = new TaskCallback() {
        @Override
        public final void run(WeaponTask task) {
            if(released){
                task.cancel();
                return;
            }
            if(System.currentTimeMillis() - lastThrowTime < incrementTimeoutMs){
                return;
            }
            speedLevel--;
            updateBossbar();
            if(speedLevel <= 0){
                task.cancel();
            }
        }
    };

    public ThrowableWeapon(Player player, YamlConfiguration configuration){
        super(player, configuration);
        objectId = getSettings().getInt("general.object-id");
        // Object id 70 needs a block material; the lookup by name throws IllegalArgumentException
        // for an unknown material.
        if(objectId == 70){
            if(!getSettings().contains("general.falling-block-material")){
                throw new IllegalArgumentException("You defined throwable entity as FALLING_BLOCK, but you didn't set up <general.falling-block-material> in settings. ");
            }
            fallingBlockMaterial = Material.valueOf(getSettings().getString("general.falling-block-material"));
        }else{
            fallingBlockMaterial = null;
        }

        baseSpeed = getSettings().getDouble("general.speeding.base-speed");
        speedFactor = getSettings().getDouble("general.speeding.intensity.speed-factor");
        maxLevel = getSettings().getInt("general.speeding.intensity.max-level");
        dropInterval = getSettings().getInt("general.speeding.intensity.drop-interval");
        incrementDelayMs = getSettings().getInt("general.speeding.intensity.increment-delay-ms");
        incrementTimeoutMs = getSettings().getLong("general.speeding.intensity.increment-timeout-ms");

    }

    @Override
    public final void onSwitchTo(){
        // The title shows the level while charging and the plain item name at level 0. Progress is
        // speedLevel / maxLevel, so level 2 of 4 gives 0.5.
        this.barUpdater = (BossBar bar) -> {
            if(speedLevel > 0){
                bar.setTitle(Message.BOSSBAR_THROWABLE.build(getDisplay(), speedLevel));
            }else{
                bar.setTitle(Message.ITEM_WEAPON.build(getDisplay()));
            }
            bar.setProgress((float) speedLevel / (float) maxLevel);
        };
        super.onSwitchTo();
    }

    @Override
    public final void onRightClick(){
        // Once maxLevel is reached, clicks do nothing; below it, a click only counts if
        // incrementDelayMs has passed since the last increment.
        if(speedLevel == maxLevel) return;
        if(System.currentTimeMillis() - lastThrowTime < incrementDelayMs){
            return;
        }
        speedLevel++;
        // The decay task starts only when the level rises from 0, so one task runs per charge. It
        // cancels itself at 0, so the next charge starts a new one.
        if(speedLevel == 1){
            registerRepeatingTask(speedingTask, 0, dropInterval);
        }
        lastThrowTime = System.currentTimeMillis();
        updateBossbar();
    }

    @Override
    public final void onLeftClick(){
        released = true;

        // The item and the player's cache are cleared before launching, so the thrown weapon can
        // no longer receive input.
        player.getInventory().setItemInMainHand(null);
        player.removeMetadata("LegendGunsCache", plugin);
        cancelEverything();

        // Spawns 0.2 blocks ahead of the eyes along the look direction.
        Location start = player.getEyeLocation().add(player.getLocation().getDirection().normalize().multiply(0.2));
        Vector velocity = player.getLocation().getDirection();
        // Speed is baseSpeed + speedLevel × speedFactor; with base 1.0, factor 0.5 and level 3,
        // the look vector is scaled by 2.5.
        velocity.multiply(baseSpeed + (speedLevel * speedFactor));

        Entity entity = player.getWorld().spawn(start, EntityType.MINECART.getEntityClass());
        entity.setGlowing(true);
        entity.setInvulnerable(true);
        entity.setGravity(true);
        entity.setSilent(true);
        entity.setVelocity(velocity);

        // 70 is the falling block object id; its data packs the block id and durability
        plugin.getEntityManager().manageEntity(entity, objectId, objectId == 70 ? (fallingBlockMaterial.getId() | (fallingBlockMaterial.getMaxDurability() << 12)) : 0);

        onThrown(entity);
    }

    public abstract void onThrown(Entity thrown);
 }
