/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 */
package com.google.gson.jpush.internal;

import java.lang.reflect.Type;

public final class Primitives {
    /** Whether the type is a primitive type. */
    public static boolean a(Type type) {
        return type instanceof Class && ((Class<?>) type).isPrimitive();
    }
}
