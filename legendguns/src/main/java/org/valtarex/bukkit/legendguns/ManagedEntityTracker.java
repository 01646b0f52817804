/*
 * Keeps entities registered through track() and, on a repeating timer, makes nearby clients see
 * each one as a different entity type. The type id and object data come from the entity's
 * "managed_entity_meta" Timer value. For each entity, the timer sends a destroy packet and then a
 * spawn packet once, flagged by spawnPacketSent, then removes the entity when its elapsed() value
 * exceeds the configured live time. trackedEntities and the per-entity metadata are the state
 * shared between track() and the timer.
 */
package org.valtarex.bukkit.legendguns;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

public final class ManagedEntityTracker {

    private final LegendGunsPlugin plugin;
    /**
     * Keyed by UUID, so tracking the same entity again replaces both the map entry and its
     * metadata object.
     */
    private final Map<UUID, Entity> trackedEntities = new HashMap<>();

    public ManagedEntityTracker(LegendGunsPlugin plugin) {
        this.plugin = plugin;
        // Runs on the main thread, starting after 40 ticks and then every 5 ticks. track() adds
        // entries to trackedEntities and only this timer removes them.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // An explicit iterator allows entries to be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<UUID, Entity>> iterator = trackedEntities.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Entity> next = iterator.next();
                Entity nextEntity = next.getValue();
                if (!nextEntity.isValid() || !nextEntity.hasMetadata("managed_entity_meta")) {
                    // stop tracking entities that are gone or no longer managed
                    iterator.remove();
                    continue;
                }

                Timer metadata = (Timer) nextEntity.getMetadata("managed_entity_meta")
                        .get(0).value();

                // replace the client-side entity once with one of the tracked type and data
                if (!metadata.spawnPacketSent) {
                    try {
                        // The client's copy is destroyed first so that the following spawn packet,
                        // which reuses the same entity id, recreates it.
                        PacketContainer spawnEntityRemovePacket = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
                        spawnEntityRemovePacket.getIntegerArrays().write(0, new int[]{nextEntity.getEntityId()});
                        PacketContainer spawnEntityPacket = new PacketContainer(PacketType.Play.Server.SPAWN_ENTITY);
                        // Integer slots as written are 0 for the id, 1 to 3 for the velocity, 4
                        // for the pitch, 5 for the yaw, 6 for the type id and 7 for the object
                        // data.
                        spawnEntityPacket.getIntegers().write(0, nextEntity.getEntityId())
                                .write(5, toAngleByte(nextEntity.getLocation().getYaw()))
                                .write(4, toAngleByte(nextEntity.getLocation().getPitch()))
                                .write(1, toVelocityUnit(nextEntity.getVelocity().getX()))
                                .write(2, toVelocityUnit(nextEntity.getVelocity().getY()))
                                .write(3, toVelocityUnit(nextEntity.getVelocity().getZ()))
                                .write(6, metadata.typeId)
                                .write(7, metadata.objectData);
                        spawnEntityPacket.getUUIDs().write(0, nextEntity.getUniqueId());
                        // Exact coordinates are sent as doubles, alongside the UUID written above.
                        spawnEntityPacket.getDoubles().write(0, nextEntity.getLocation().getX())
                                .write(1, nextEntity.getLocation().getY())
                                .write(2, nextEntity.getLocation().getZ());

                        for (Player nearbyPlayer : nextEntity.getWorld().getPlayers()) {
                            // Comparing squared distances against 65536 selects players within 256
                            // blocks in the same world without taking a square root.
                            if (nearbyPlayer.getLocation().distanceSquared(nextEntity.getLocation()) < 256 * 256) {
                                // nearby
                                plugin.getProtocolManager().sendServerPacket(nearbyPlayer, spawnEntityRemovePacket);
                                plugin.getProtocolManager().sendServerPacket(nearbyPlayer, spawnEntityPacket);
                            }
                        }
                        // The flag is set only after every send succeeds. If an exception is
                        // thrown it stays false, and the packets are retried on the next run five
                        // ticks later.
                        metadata.spawnPacketSent = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The limit is reread on every pass, defaulting to 10000, so configuration changes
                // take effect without re-tracking.
                if (metadata.elapsed() > this.plugin.getConfig().getLong("managed-entities.max-live-time-ms", 10000)) {
                    // Broadcast goes to every online player.
                    this.plugin.getServer().broadcastMessage("managed entity live time [" + metadata.elapsed() + "] time out, removing... ");
                    nextEntity.remove();
                    iterator.remove();
                }
            }
        }, 40L, 5L);
    }

    public void track(Entity entity, int typeId, int objectData) {
        entity.setMetadata("managed_entity_meta", new FixedMetadataValue(plugin, new Timer(typeId, objectData)));
        trackedEntities.put(entity.getUniqueId(), entity);
    }

    /**
     * Converts degrees to 1/256-turn steps, rounding down. For example, 90 becomes 64, and -1
     * gives -0.711, which casts to 0 and is then stepped down to -1 because the cast rounds toward
     * zero.
     */
    private static int toAngleByte(float f) {
        float angle = f * 256.0f / 360.0f;
        int original = (int) angle;
        if (angle < original) {
            return original-1;
        }
        return original;
    }

    /**
     * Clamps to ±3.9 and scales by 8000, truncating toward zero. For example, 0.5 gives 4000, and
     * -10 is first clamped to -3.9.
     */
    private int toVelocityUnit(double unit) {
        final double maxV = 3.9, minV = -3.9;
        double theUnit = unit;
        if (unit < minV) {
            theUnit = minV;
        } else if (unit > maxV) {
            theUnit = maxV;
        }

        return (int) (theUnit * 8000);
    }
}
