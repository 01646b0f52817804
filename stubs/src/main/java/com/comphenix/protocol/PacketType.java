// Stand-in (stubs/) for ProtocolLib's PacketType: the server packets the plugin sends, each naming its
// NMS packet class.
package com.comphenix.protocol;

public class PacketType {
    private final String nmsName;

    private PacketType(String nmsName) {
        this.nmsName = nmsName;
    }

    public Class<?> getPacketClass() throws ClassNotFoundException {
        return Class.forName("net.minecraft.server.v1_13_R2." + nmsName);
    }

    @Override
    public String toString() {
        return nmsName;
    }

    public static class Play {
        public static class Server {
            public static final PacketType ENTITY_DESTROY = new PacketType("PacketPlayOutEntityDestroy");
            public static final PacketType SPAWN_ENTITY = new PacketType("PacketPlayOutSpawnEntity");
            public static final PacketType POSITION = new PacketType("PacketPlayOutPosition");
        }
    }
}
