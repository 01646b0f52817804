// Stand-in (stubs/) for the server's NBTTagByteArray (type 7).
package net.minecraft.server.v1_13_R2;

/**
 * Lacks the server's equals, so tags with equal bytes compare unequal.
 */
public class NBTTagByteArray extends NBTBase {
    private final byte[] data;

    public NBTTagByteArray(byte[] data) {
        this.data = data;
    }

    public byte[] c() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 7;
    }

    @Override
    public NBTBase clone() {
        return new NBTTagByteArray(data.clone());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            sb.append(i == 0 ? "" : ",").append(data[i]).append('B');
        }
        return sb.append(']').toString();
    }
}
