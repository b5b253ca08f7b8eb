/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 * Declarations only: o() promotes a pending name to a value.
 */
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.b.JsonReader;

public abstract class JsonTreeReader extends JsonReader {
    public abstract void o();
}
