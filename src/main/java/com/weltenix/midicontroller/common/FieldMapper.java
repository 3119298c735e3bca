package com.weltenix.midicontroller.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies field values between two objects of the same class.
 */
public class FieldMapper {

    /**
     * Copies every instance field declared by from's class onto to. Static fields are left alone.
     */
    public static void copy(Object from, Object to) throws Exception {
        for (Field field : from.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            field.setAccessible(true);
            field.set(to, field.get(from));
        }
    }
}
