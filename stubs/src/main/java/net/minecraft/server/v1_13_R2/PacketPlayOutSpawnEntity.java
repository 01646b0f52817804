// Stand-in (stubs/) for the server's object spawn packet. The int fields in order: id, motion x, y, z,
// pitch, yaw, object type, object data.
package net.minecraft.server.v1_13_R2;

import java.util.UUID;

public class PacketPlayOutSpawnEntity {
    private int a;
    private UUID b;
    private double c;
    private double d;
    private double e;
    private int f;
    private int g;
    private int h;
    private int i;
    private int j;
    private int k;
    private int l;
}
