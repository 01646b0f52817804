// Stand-in (stubs/) for the server's NBTTagCompound (type 10), with the 1.13.2 member names. As on the
// server, getters of a missing key give an empty value, never null, except get.
package net.minecraft.server.v1_13_R2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NBTTagCompound extends NBTBase {
    /**
     * Keeps keys in insertion order, while the server's compound is backed by a hash map, so the
     * key order there does not follow insertion.
     */
    private final Map<String, NBTBase> map = new LinkedHashMap<>();

    public Set<String> getKeys() {
        return map.keySet();
    }

    public void set(String key, NBTBase value) {
        map.put(key, value);
    }

    public void setString(String key, String value) {
        map.put(key, new NBTTagString(value));
    }

    public void setByteArray(String key, byte[] value) {
        map.put(key, new NBTTagByteArray(value));
    }

    public NBTBase get(String key) {
        return map.get(key);
    }

    /**
     * The type id of the key's value, 0 when it is missing.
     */
    public byte d(String key) {
        NBTBase value = map.get(key);
        return value == null ? 0 : value.getTypeId();
    }

    public boolean hasKey(String key) {
        return map.containsKey(key);
    }

    public String getString(String key) {
        NBTBase value = map.get(key);
        return value instanceof NBTTagString ? ((NBTTagString) value).asString() : "";
    }

    public byte[] getByteArray(String key) {
        NBTBase value = map.get(key);
        return value instanceof NBTTagByteArray ? ((NBTTagByteArray) value).c() : new byte[0];
    }

    public NBTTagCompound getCompound(String key) {
        NBTBase value = map.get(key);
        return value instanceof NBTTagCompound ? (NBTTagCompound) value : new NBTTagCompound();
    }

    public void remove(String key) {
        map.remove(key);
    }

    @Override
    public byte getTypeId() {
        return 10;
    }

    @Override
    public NBTTagCompound clone() {
        NBTTagCompound copy = new NBTTagCompound();
        map.forEach((k, v) -> copy.set(k, v.clone()));
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Writes every key unquoted, where the server quotes any key that has characters other
        // than letters, digits and ._+-.
        map.forEach((k, v) -> sb.append(sb.length() == 1 ? "" : ",").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
