// Stand-in (stubs/) for Bukkit's Entity. The world moves it by its velocity each tick, with gravity
// unless disabled; it lands on the ground at y=64.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * Bukkit's Entity is an interface; here it is a concrete class that the world moves itself on each
 * tick.
 */
public class Entity implements Metadatable {
    private static int nextEntityId = 1;

    private final int id = nextEntityId++;
    private final UUID uuid = UUID.randomUUID();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    protected Location location;
    private Vector velocity = new Vector();
    private boolean dead;
    private boolean gravity = true;
    private boolean onGround;
    private boolean glowing;
    private boolean invulnerable;
    private boolean silent;

    public Entity(Location location) {
        this.location = location.clone();
        this.onGround = location.getY() <= World.GROUND;
    }

    public int getEntityId() {
        return id;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        for (EntityType type : EntityType.values()) {
            if (type.getEntityClass() == getClass()) {
                return type;
            }
        }
        return null;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * Unlike CraftBukkit, which refuses to teleport a dead entity or one carrying passengers and
     * then returns false, this moves any entity and returns true.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        onGround = location.getY() <= World.GROUND;
        return true;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public boolean isOnGround() {
        return onGround;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !dead && getWorld().getEntities().contains(this);
    }

    public void remove() {
        dead = true;
        getWorld().getEntities().remove(this);
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * Every other entity in the box of the given half-sizes around this one.
     */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        list.remove(this);
        return list;
    }

    /**
     * One world tick: gravity, then the move to where the velocity takes it.
     */
    public void tick() {
        if (onGround && velocity.length() == 0) {
            return;
        }
        if (gravity && !onGround) {
            // Gravity takes 0.04 per tick with no air drag, unlike vanilla, which also scales the
            // velocity by 0.98 each tick, so falls here speed up more than in the game.
            velocity.setY(velocity.getY() - 0.04);
        }
        Location to = location.clone().add(velocity);
        if (!moved(location.clone(), to)) {
            return;
        }
        if (to.getY() <= World.GROUND) {
            to.setY(World.GROUND);
            onGround = true;
            velocity = new Vector(velocity.getX() * 0.6, 0, velocity.getZ() * 0.6);
            if (velocity.length() < 0.003) {
                velocity = new Vector();
            }
        } else {
            onGround = false;
        }
        location = to;
    }

    /**
     * Called before the move from one place to another; false stops it. Projectiles hit here.
     */
    protected boolean moved(Location from, Location to) {
        return true;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        List<MetadataValue> values = metadata.computeIfAbsent(metadataKey, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == newMetadataValue.getOwningPlugin());
        values.add(newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return new ArrayList<>(metadata.getOrDefault(metadataKey, List.of()));
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return !metadata.getOrDefault(metadataKey, List.of()).isEmpty();
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(metadataKey);
        if (values != null) {
            values.removeIf(v -> v.getOwningPlugin() == owningPlugin);
        }
    }

    /**
     * The metadata keys that hold values, for the host's status lines.
     */
    public List<String> getMetadataKeys() {
        List<String> keys = new ArrayList<>();
        metadata.forEach((k, v) -> {
            if (!v.isEmpty()) {
                keys.add(k);
            }
        });
        return keys;
    }
}
