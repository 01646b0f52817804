/*
 * Re-announces each registered entity to players near it: a destroy packet is followed by a spawn
 * packet that carries the type id and object data given at registration. The entity is removed
 * once its Timer passes a configured age. manageEntity attaches a Timer as metadata and adds the
 * entity to a map keyed by entity id. A repeating task started by the constructor walks that map,
 * sends the packets once per entity and drops entries that are invalid, lost their metadata or
 * timed out.
 */
package org.valtarex.bukkit.legendguns.entity;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.valtarex.bukkit.legendguns.LegendGunsPlugin;
import org.valtarex.bukkit.legendguns.Timer;

/**
 * Manage client-side entities
 */
public final class EntityManager {

    /**
     * Metadata key under which manageEntity stores the entity's Timer; update() drops any entity
     * that no longer carries it.
     */
    public static final String MANAGED_META = "managed_entity_meta";
    private final LegendGunsPlugin plugin;
    /**
     * Keyed by entity id, so registering a second entity with the same id replaces the first one
     * in the map.
     */
    private final Map<Integer, Entity> managedEntity = new HashMap<>();

    public EntityManager(LegendGunsPlugin plugin) {
        this.plugin = plugin;
        // The task first runs after 40 ticks and then every 5 ticks on the server scheduler, so
        // update() needs no other caller.
        this.plugin.getServer().getScheduler().runTaskTimer(this.plugin, () -> update(), 40L, 5L);
    }

    private void update() {
        // An explicit iterator is used so entries can be removed during the walk without a
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<Integer, Entity>> iterator = this.managedEntity.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Integer, Entity> mapEntry = iterator.next();
            final Entity managed = mapEntry.getValue();
            if (!managed.isValid() || !managed.hasMetadata(MANAGED_META)) {
                iterator.remove();
                continue;
            }
            // Reads the first metadata value under the key; manageEntity stores a Timer there, and
            // the cast fails if some other value comes first.
            Timer timer = (Timer) managed.getMetadata(MANAGED_META).get(0).value();
            // Destroy and respawn are sent once per entity. spawnPacketSent is set only after every
            // send succeeds, so an exception leaves it false and the next pass tries again.
            if (!timer.spawnPacketSent) {
                try {
                    PacketContainer destroyPacket = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
                    destroyPacket.getIntegerArrays().write(0, new int[]{managed.getEntityId()});

                    PacketContainer spawnPacket = new PacketContainer(PacketType.Play.Server.SPAWN_ENTITY);
                    spawnPacket.getIntegers()
                            .write(0, managed.getEntityId())
                            .write(5, convertAngle(managed.getLocation().getYaw()))
                            .write(4, convertAngle(managed.getLocation().getPitch()))
                            .write(1, convertMotion(managed.getVelocity().getX()))
                            .write(2, convertMotion(managed.getVelocity().getY()))
                            .write(3, convertMotion(managed.getVelocity().getZ()))
                            .write(6, timer.typeId)
                            .write(7, timer.objectData);
                    spawnPacket.getUUIDs().write(0, managed.getUniqueId());
                    spawnPacket.getDoubles().write(0, managed.getLocation().getX()).write(1, managed.getLocation().getY()).write(2, managed.getLocation().getZ());
                    for (final Player player : managed.getWorld().getPlayers()) {
                        // Only players within 256 blocks (squared distance under 65536) get the
                        // packets; a player who comes closer after the single send is not sent
                        // them here.
                        if (player.getLocation().distanceSquared(managed.getLocation()) < (256 * 256)) {
                            plugin.getProtocolManager().sendServerPacket(player, destroyPacket);
                            plugin.getProtocolManager().sendServerPacket(player, spawnPacket);
                        }
                    }
                    timer.spawnPacketSent = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The limit is read from managed-entities.max-live-time-ms, default 10000, on every
            // pass; on time-out a notice goes to every player, then the entity leaves the world
            // and the map.
            if (timer.elapsed() > this.plugin.getConfig().getLong("managed-entities.max-live-time-ms", 10000)) {
                this.plugin.getServer().broadcastMessage("managed entity live time [" + timer.elapsed() + "] time out, removing... ");
                managed.remove();
                iterator.remove();
            }
        }
    }

    public final void manageEntity(Entity entity, int typeId, int objectData) {
        // Calling this again for the same entity replaces the stored value with a fresh Timer.
        entity.setMetadata(MANAGED_META, new FixedMetadataValue(plugin, new Timer(typeId, objectData)));
        this.managedEntity.put(entity.getEntityId(), entity);
    }

    /**
     * Turns degrees into 256 steps per turn, rounding down: 90 gives 64.0, so 64; -1 gives about
     * -0.71, which (int) truncates to 0, so the check subtracts one to give -1.
     */
    private final int convertAngle(float degree) {
        float f = degree * 256.0F / 360.0F;
        return (int) f > f ? (int) f - 1 : (int) f;
    }

    public final double clampDouble(double d, double min, double max) {
        if (d < min) {
            return min;
        } else if (d > max) {
            return max;
        } else {
            return d;
        }
    }

    /**
     * Clamps to ±3.9 and then multiplies by 8000, so 0.5 becomes 4000 and any speed past 3.9
     * becomes ±31200.
     */
    public final int convertMotion(double d) {
        return (int) (this.clampDouble(d, -3.9D, 3.9D) * 8000.0D);
    }
}
