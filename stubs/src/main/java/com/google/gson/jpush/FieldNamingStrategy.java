/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 */
package com.google.gson.jpush;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
    String translateName(Field f);
}
