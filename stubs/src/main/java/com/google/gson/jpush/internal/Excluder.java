/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 * Like gson's default, it leaves out static, transient and synthetic fields and anonymous and
 * local classes.
 */
package com.google.gson.jpush.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class Excluder {
    public boolean excludeClass(Class<?> clazz, boolean serialize) {
        return clazz.isAnonymousClass() || clazz.isLocalClass();
    }

    public boolean excludeField(Field field, boolean serialize) {
        return (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || field.isSynthetic();
    }
}
