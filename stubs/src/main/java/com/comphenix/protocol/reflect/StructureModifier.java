// Stand-in (stubs/) for ProtocolLib's StructureModifier: the target's fields of one type, in
// declaration order.
package com.comphenix.protocol.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A bad index throws IllegalArgumentException here, where ProtocolLib throws FieldAccessException
 * with the same message.
 */
public class StructureModifier<T> {
    private final Object target;
    private final List<Field> fields = new ArrayList<>();

    public StructureModifier(Object target, Class<?> fieldType) {
        this.target = target;
        for (Field field : target.getClass().getDeclaredFields()) {
            if (field.getType() == fieldType && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
    }

    public StructureModifier<T> write(int fieldIndex, T value) {
        if (fieldIndex < 0 || fieldIndex >= fields.size()) {
            throw new IllegalArgumentException("Field index out of bounds. (Index: " + fieldIndex + ", Size: " + fields.size() + ")");
        }
        try {
            fields.get(fieldIndex).set(target, value);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        return this;
    }
}
