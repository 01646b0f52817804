// Stand-in (stubs/) for ProtocolLib's PacketContainer: a new NMS packet as handle, whose fields are
// written by type and index.
package com.comphenix.protocol.events;

import java.util.UUID;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

/**
 * Creates the packet only through a public no-argument constructor and throws
 * IllegalArgumentException without one, unlike ProtocolLib, which can build packets that lack one.
 */
public class PacketContainer {
    private final PacketType type;
    private final Object handle;

    public PacketContainer(PacketType type) {
        this.type = type;
        try {
            this.handle = type.getPacketClass().getConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot construct packet " + type, ex);
        }
    }

    public PacketType getType() {
        return type;
    }

    public Object getHandle() {
        return handle;
    }

    public StructureModifier<Integer> getIntegers() {
        return new StructureModifier<>(handle, int.class);
    }

    public StructureModifier<int[]> getIntegerArrays() {
        return new StructureModifier<>(handle, int[].class);
    }

    public StructureModifier<UUID> getUUIDs() {
        return new StructureModifier<>(handle, UUID.class);
    }

    public StructureModifier<Double> getDoubles() {
        return new StructureModifier<>(handle, double.class);
    }

    public StructureModifier<Float> getFloat() {
        return new StructureModifier<>(handle, float.class);
    }
}
