/*
 * Reflection helpers that find a field by name on an object's class or its superclasses, make it
 * accessible and set its value. setFieldValue relies on findField, which passes every field it
 * finds through makeAccessible.
 */
package com.hl.mromrs.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FieldUtils {
    /**
     * 用反射方式在指定对象中设置指定字段fieldName的值
     *
     * @param o     需设置的对象
     * @param field 需设置的属性
     * @param val   给属性设置的值
     */
    public static void setFieldValue(final Object o, final String field, final Object val) {
        // A missing field throws IllegalArgumentException, but an IllegalAccessException is only
        // printed and the field keeps its value.
        Field f = findField(o, field);
        if (f == null) {
            throw new IllegalArgumentException(
                    "Could not find field [" + field + "] on target [" + o + "]");
        }
        try {
            f.set(o, val);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定对象中的指定字段
     *
     * @param o         指定object对象
     * @param fieldName 指定的属性名
     * @return 字段对象Field, 不存在时返回null
     */
    public static Field findField(Object o, String fieldName) {
        Field target = null;
        if (o == null) {
            throw new IllegalArgumentException("object can't be null");
        }
        if (fieldName == null || fieldName.length() <= 0) {
            throw new IllegalArgumentException("fieldName can't be blank");
        }
        Class<? extends Object> clazz = o.getClass();
        // The search walks up from the runtime class and stops before Object, so the nearest
        // declaration wins and a subclass field hides a parent field of the same name; interface
        // constants are not found.
        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                Field f = clazz.getDeclaredField(fieldName);
                makeAccessible(f);
                return f;
            } catch (NoSuchFieldException e) {
                // 尝试从父类获取
                continue;
            }
        }
        // Still null here, reached only when no class below Object declares the name.
        return target;
    }

    /**
     * 打开Field的访问权限(当Field为非public或者final时)
     *
     * @param field Field对象
     */
    public static void makeAccessible(Field field) {
        // setAccessible is called only when the field or its declaring class is not public, or the
        // field is final, and access is not already granted.
        if ((!Modifier.isPublic(field.getModifiers()) || !Modifier.isPublic(field
                .getDeclaringClass().getModifiers())
                || Modifier.isFinal(field.getModifiers()))
                && !field.isAccessible()) {
            field.setAccessible(true);
        }
    }
}
