package org.valtarex.bukkit.legendguns;

import java.lang.reflect.Method;

import org.bukkit.inventory.ItemStack;

/**
 * Reflective calls into the server's NBT and item classes. Each method is looked up once, when the
 * enum loads. A failed lookup is printed and leaves the method null.
 */
public enum NbtOperation {

    COMPOUND_HAS_KEY(NmsClass.NMS_NBTTAGCOMPOUND, "hasKey", String.class),
    // Gives the type id of the key's value as a Byte.
    COMPOUND_GET_TYPE(NmsClass.NMS_NBTTAGCOMPOUND, "d", String.class),
    COMPOUND_GET_KEYS(NmsClass.NMS_NBTTAGCOMPOUND, "getKeys"),
    COMPOUND_REMOVE_KEY(NmsClass.NMS_NBTTAGCOMPOUND, "remove", String.class),
    COMPOUND_GET_STRING(NmsClass.NMS_NBTTAGCOMPOUND, "getString", String.class),
    COMPOUND_SET_STRING(NmsClass.NMS_NBTTAGCOMPOUND, "setString", String.class, String.class),
    COMPOUND_GET_BYTEARRAY(NmsClass.NMS_NBTTAGCOMPOUND, "getByteArray", String.class),
    COMPOUND_SET_BYTEARRAY(NmsClass.NMS_NBTTAGCOMPOUND, "setByteArray", String.class, byte[].class),
    // Static: the target is null and the argument is the Bukkit item.
    ITEMSTACK_NMSCOPY(NmsClass.CRAFT_ITEMSTACK, "asNMSCopy", ItemStack.class),
    ITEMSTACK_SET_TAG(NmsClass.NMS_ITEMSTACK, "setTag", NmsClass.NMS_NBTTAGCOMPOUND.getClazz()),
    // Static: the target is null and the argument is the native item.
    ITEMSTACK_BUKKITMIRROR(NmsClass.CRAFT_ITEMSTACK, "asCraftMirror", NmsClass.NMS_ITEMSTACK.getClazz());

    private Method method;

    private NbtOperation(final NmsClass owner, final String name, final Class<?>... args) {
        try {
            this.method = owner.getClazz().getMethod(name, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes the method on target with args. Reflection failures are printed and give null.
     */
    public final Object run(final Object target, final Object... args) {
        try {
            return this.method.invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
