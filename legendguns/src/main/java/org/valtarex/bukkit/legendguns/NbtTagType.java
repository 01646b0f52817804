package org.valtarex.bukkit.legendguns;

/**
 * NBT tag types in id order: NBTTagEnd is 0, NBTTagIntArray is 11.
 */
public enum NbtTagType {
    NBTTagEnd,
    NBTTagByte,
    NBTTagShort,
    NBTTagInt,
    NBTTagLong,
    NBTTagFloat,
    NBTTagDouble,
    NBTTagByteArray,
    NBTTagString,
    NBTTagList,
    NBTTagCompound,
    NBTTagIntArray;

    /**
     * The type with this id, or null for an id outside 0 to 11.
     */
    public static NbtTagType valueOf(final byte id) {
        return id >= 0 && id < values().length ? values()[id] : null;
    }
}
