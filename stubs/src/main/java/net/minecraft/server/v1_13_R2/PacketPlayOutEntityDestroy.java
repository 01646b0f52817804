// Stand-in (stubs/) for the server's entity destroy packet: the ids to destroy.
package net.minecraft.server.v1_13_R2;

public class PacketPlayOutEntityDestroy {
    private int[] a;
}
