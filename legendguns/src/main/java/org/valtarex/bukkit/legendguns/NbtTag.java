/*
 * Addresses a compound in a tag tree by a chain of parents and names. Only the root, whose parent
 * is null, overrides getTag and setTag; children delegate to it, so a whole chain reads and writes
 * one root compound, and NbtUtil follows the names down to the compound each tag means.
 */
package org.valtarex.bukkit.legendguns;

import java.util.Set;

@SuppressWarnings("all")
public class NbtTag {

    String name;
    NbtTag parent;

    protected NbtTag(final NbtTag parent, final String name) {
        this.name = name;
        this.parent = parent;
    }

    protected Object getTag() {
        return this.parent.getTag();
    }

    protected void setTag(final Object tag) {
        this.parent.setTag(tag);
    }

    public final Boolean getBoolean(final String key) {
        final Boolean result = (Boolean) NbtUtil.getValue(this, NbtOperation.COMPOUND_HAS_KEY, key);
        if (result == null) {
            return false;
        }
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (final String key : (Set<String>) NbtUtil.getKeys(this)) {
            sb.append(this.describeKey(key));
        }
        return sb.toString();
    }

    private String describeKey(final String key) {
        final StringBuilder prefix = new StringBuilder();
        // Three spaces per nesting level; a key one level below the root prints as three spaces,
        // dash, key, colon, value.
        for (NbtTag parent = this; parent.parent != null; parent = parent.parent) {
            prefix.append("   ");
        }
        Object rawType;
        NbtTagType type = (MinecraftVersion.getVersion() == MinecraftVersion.MC1_7_R4) ? null
                : (rawType = NbtUtil.getValue(this, NbtOperation.COMPOUND_GET_TYPE, key)) == null ? null
                : NbtTagType.valueOf((Byte) rawType);
        // Compound keys recurse into a child tag; on MC1_7_R4 no type is read, so all keys print
        // flat.
        if (type == NbtTagType.NBTTagCompound) {
            final NbtTag compound = new NbtTag(this, key);
            return (NbtUtil.hasTag(compound) ? compound : null).toString();
        }
        return prefix + "-" + key + ": " + NbtUtil.getString(this, key) + System.lineSeparator();
    }
}
