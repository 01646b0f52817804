// Stand-in (stubs/) for the server's BlockPosition.
package net.minecraft.server.v1_13_R2;

/**
 * Unlike the server's class, it has no getters, equals or hashCode.
 */
public class BlockPosition {
    private final int x;
    private final int y;
    private final int z;

    public BlockPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "BlockPosition{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
