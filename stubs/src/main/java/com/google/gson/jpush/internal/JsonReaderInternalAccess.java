/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 */
package com.google.gson.jpush.internal;

import com.google.gson.jpush.b.JsonReader;

public abstract class JsonReaderInternalAccess {
    public abstract void promoteNameToValue(JsonReader reader);
}
