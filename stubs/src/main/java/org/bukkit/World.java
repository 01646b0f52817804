// Stand-in (stubs/) for Bukkit's World: one flat world whose ground is at y=64. Particles and sounds
// are printed.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_13_R2.CraftServer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;

public class World {
    public static final double GROUND = 64.0;

    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The live list of entities in this world.
     */
    public List<Entity> getEntities() {
        // Bukkit's getEntities returns a new list, so removing from it there leaves the world
        // unchanged, unlike here.
        return entities;
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player) {
                players.add((Player) entity);
            }
        }
        return players;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type.getEntityClass());
    }

    /**
     * A spawned projectile fires ProjectileLaunchEvent; a cancelled launch removes it again.
     */
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        T entity;
        try {
            entity = clazz.getConstructor(Location.class).newInstance(location);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz, ex);
        }
        entities.add(entity);
        if (entity instanceof Projectile) {
            ProjectileLaunchEvent event = new ProjectileLaunchEvent(entity);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                entity.remove();
            }
        }
        return entity;
    }

    public Item dropItem(Location location, ItemStack item) {
        Item drop = spawn(location, Item.class);
        drop.setItemStack(item);
        return drop;
    }

    public List<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            // Tests only each entity's location point, while Bukkit tests the entity's bounding
            // box against the box, so an entity whose point is just outside can still be found
            // there.
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                list.add(entity);
            }
        }
        return list;
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        spawnParticle(particle, location, count, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        if (data == null ? particle.getDataType() != Void.class : !particle.getDataType().isInstance(data)) {
            throw new IllegalArgumentException("data should be " + particle.getDataType() + " got " + data);
        }
        CraftServer.print("[particle] " + particle + " at " + location + " x" + count + (data == null ? "" : " " + data));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        playSound(location, sound.name(), volume, pitch);
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        CraftServer.print(String.format("[sound] %s at %s volume %.2f pitch %.2f", sound, location, volume, pitch));
    }

    /**
     * One world tick: every entity moves.
     */
    public void tick() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isValid()) {
                entity.tick();
            }
        }
    }
}
