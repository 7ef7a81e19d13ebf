package com.lordalia.ysdk.utils;

import java.lang.reflect.Field;

/**
 * 反射读写对象（含父类）的字段
 */
public class Smith<T> {
    private final Object target;
    private final Field field;

    public Smith(Object target, String fieldName) throws NoSuchFieldException {
        this.target = target;
        Field found = null;
        for (Class<?> c = target.getClass(); c != null && found == null; c = c.getSuperclass()) {
            try {
                found = c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
            }
        }
        if (found == null) {
            throw new NoSuchFieldException(fieldName);
        }
        found.setAccessible(true);
        this.field = found;
    }

    @SuppressWarnings("unchecked")
    public T get() throws IllegalAccessException {
        return (T) field.get(target);
    }

    public void set(T value) throws IllegalAccessException {
        field.set(target, value);
    }
}
