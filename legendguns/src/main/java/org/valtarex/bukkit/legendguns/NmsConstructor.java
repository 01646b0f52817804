/*
 * Looks up constructors of native classes once, when the enum initialises, and creates instances
 * through them; NMS_BLOCKPOSITION expects three ints. A failed lookup or creation prints a stack
 * trace and getInstance returns null.
 */
package org.valtarex.bukkit.legendguns;

import java.lang.reflect.Constructor;

public enum NmsConstructor {

    NMS_NBTTAGCOMPOUND(NmsClass.NMS_NBTTAGCOMPOUND.getClazz()),
    NMS_BLOCKPOSITION(NmsClass.NMS_BLOCKPOSITION.getClazz(), Integer.TYPE, Integer.TYPE, Integer.TYPE);

    private Constructor construct;

    private NmsConstructor(final Class nmsClass, final Class... args) {
        try {
            this.construct = nmsClass.getConstructor(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Object getInstance(final Object... parameters) {
        try {
            return this.construct.newInstance(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
