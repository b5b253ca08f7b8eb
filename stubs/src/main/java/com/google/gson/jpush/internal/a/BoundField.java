/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 * g is the field's JSON name.
 */
package com.google.gson.jpush.internal.a;

abstract class BoundField {
    final String g;
    final boolean serialized;
    final boolean deserialized;

    BoundField(String name, boolean serialized, boolean deserialized) {
        this.g = name;
        this.serialized = serialized;
        this.deserialized = deserialized;
    }
}
