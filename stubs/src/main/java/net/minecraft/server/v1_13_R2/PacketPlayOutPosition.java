// Stand-in (stubs/) for the server's player position packet: x, y, z, yaw, pitch and the set of
// fields sent relative.
package net.minecraft.server.v1_13_R2;

import java.util.EnumSet;
import java.util.Set;

public class PacketPlayOutPosition {
    private double a;
    private double b;
    private double c;
    private float d;
    private float e;
    private Set<EnumPlayerTeleportFlags> f;
    private int g;

    public enum EnumPlayerTeleportFlags {
        X, Y, Z, Y_ROT, X_ROT;

        /**
         * The flags whose bit (by ordinal) is set in the mask.
         */
        public static Set<EnumPlayerTeleportFlags> a(int mask) {
            Set<EnumPlayerTeleportFlags> set = EnumSet.noneOf(EnumPlayerTeleportFlags.class);
            for (EnumPlayerTeleportFlags flag : values()) {
                if ((mask & (1 << flag.ordinal())) != 0) {
                    set.add(flag);
                }
            }
            return set;
        }
    }
}
