/*
 * Tells whether a class name can be loaded; catching Throwable also turns linkage errors into
 * false.
 */
package com.belderix.bta.utils;

/**
 * Reflection helpers.
 */
public class ReflectUtils {

    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
