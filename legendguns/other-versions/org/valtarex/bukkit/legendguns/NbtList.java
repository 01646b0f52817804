/*
 * Converts between a server-internal NBT list object and a plain ArrayList of Java values, using
 * NbtReflection for every access to the internal classes. fromNbt unwraps each tag into a Java
 * value, recursing into nested lists and compounds. toNbt goes the other way, wrapping each
 * element in the tag class that matches its Java type.
 */
package org.valtarex.bukkit.legendguns;

import java.util.ArrayList;
import java.util.List;

public final class NbtList extends ArrayList<Object> {

    @SuppressWarnings("unchecked")
    public static NbtList fromNbt(Object list) {
        if (list == null) {
            return new NbtList();
        }

        NbtList obj = new NbtList();
        // Reads the tag list's internal field named "list" reflectively, so this depends on that
        // field name existing on the runtime class.
        List<Object> inner = (List<Object>) NbtReflection.getFieldValue(list, "list");
        for (Object i : inner) {
            if (i == null) {
                // Null entries are dropped, so the result can be shorter than the source list.
                continue;
            }
            Object convert;
            // Matching on the simple class name keeps the check independent of the package the tag
            // classes live in.
            switch (i.getClass().getSimpleName()) {
                case "NBTTagEnd":
                    // An end tag becomes null, which toNbt turns back into an end tag.
                    convert = null;
                    break;
                case "NBTTagCompound":
                    convert = NbtCompound.fromNbt(i);
                    break;
                case "NBTTagList":
                    convert = NbtList.fromNbt(i);
                    break;
                default:
                    // Any other tag type is unwrapped to the value held in its field named "data".
                    convert = NbtReflection.getFieldValue(i, "data");
                    break;
            }

            obj.add(convert);
        }
        return obj;
    }

    /**
     * The instanceof chain picks a tag constructor by the element's boxed type, for example an
     * Integer 5 becomes an NBTTagInt built with int 5. Unmatched values, including null, fall
     * through to an empty NBTTagEnd.
     */
    public final Object toNbt() {
        Object list = NbtReflection.newInstance("NBTTagList");
        for (Object i : this) {
            Object value;
            if (i instanceof Integer) {
                value = NbtReflection.newInstanceWithArgs("NBTTagInt", new Class<?>[]{int.class}, i);
            } else if (i instanceof Byte) {
                value = NbtReflection.newInstanceWithArgs("NBTTagByte", new Class<?>[]{byte.class}, i);
            } else if (i instanceof Double) {
                value = NbtReflection.newInstanceWithArgs("NBTTagDouble", new Class<?>[]{double.class}, i);
            } else if (i instanceof Float) {
                value = NbtReflection.newInstanceWithArgs("NBTTagFloat", new Class<?>[]{float.class}, i);
            } else if (i instanceof Long) {
                value = NbtReflection.newInstanceWithArgs("NBTTagLong", new Class<?>[]{long.class}, i);
            } else if (i instanceof Short) {
                value = NbtReflection.newInstanceWithArgs("NBTTagShort", new Class<?>[]{short.class}, i);
            } else if (i instanceof String) {
                value = NbtReflection.newInstanceWithArgs("NBTTagString", new Class<?>[]{String.class}, i);
            } else if (i instanceof int[]) {
                value = NbtReflection.newInstanceWithArgs("NBTTagIntArray", new Class<?>[]{int[].class}, i);
            } else if (i instanceof byte[]) {
                value = NbtReflection.newInstanceWithArgs("NBTTagByteArray", new Class<?>[]{byte[].class}, i);
            } else if (i instanceof NbtCompound) {
                value = ((NbtCompound) i).toNbt();
            } else if (i instanceof NbtList) {
                value = ((NbtList) i).toNbt();
            } else {
                value = NbtReflection.newInstance("NBTTagEnd");
            }

            // Elements are added through the list's "add" method, looked up with an NBTBase
            // parameter, so insertion order is kept.
            NbtReflection.invokeMethod("add", list, new Class<?>[]{NbtReflection.getNmsClass("NBTBase")}, value);
        }

        return list;
    }

}
