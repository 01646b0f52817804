// Stand-in (stubs/) for ProtocolLib's ProtocolManager: a packet "sent" to a player is printed with the
// fields of its NMS handle.
package com.comphenix.protocol;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import com.comphenix.protocol.events.PacketContainer;
import org.bukkit.craftbukkit.v1_13_R2.CraftServer;
import org.bukkit.entity.Player;

/**
 * ProtocolLib's ProtocolManager is an interface that the plugin gets from ProtocolLibrary; here it
 * is a plain class that is built directly.
 */
public class ProtocolManager {

    public void sendServerPacket(Player receiver, PacketContainer packet) {
        StringBuilder sb = new StringBuilder("[packet ").append(receiver.getName()).append("] ").append(packet.getType());
        for (Field field : packet.getHandle().getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(packet.getHandle());
                sb.append(' ').append(field.getName()).append('=').append(value instanceof int[] ? Arrays.toString((int[]) value) : value);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        CraftServer.print(sb.toString());
    }
}
