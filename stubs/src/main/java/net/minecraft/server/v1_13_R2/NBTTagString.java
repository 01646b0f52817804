// Stand-in (stubs/) for the server's NBTTagString (type 8); printed quoted, as the server does.
package net.minecraft.server.v1_13_R2;

public class NBTTagString extends NBTBase {
    private final String data;

    public NBTTagString(String data) {
        this.data = data;
    }

    public String asString() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 8;
    }

    @Override
    public NBTBase clone() {
        return new NBTTagString(data);
    }

    @Override
    public String toString() {
        return "\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
