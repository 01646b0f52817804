// Stand-in (stubs/) for the server's NBTBase: an NBT value with its type id.
package net.minecraft.server.v1_13_R2;

public abstract class NBTBase {
    public abstract byte getTypeId();

    public abstract NBTBase clone();
}
