/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 * The reflective adapter: how to make the object and its bound fields by JSON name.
 */
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.TypeAdapter;
import com.google.gson.jpush.internal.ObjectConstructor;

import java.util.Map;

final class Adapter<T> extends TypeAdapter<T> {
    private final ObjectConstructor<T> constructor;
    private final Map<String, BoundField> boundFields;

    Adapter(ObjectConstructor<T> constructor, Map<String, BoundField> boundFields, byte unused) {
        this.constructor = constructor;
        this.boundFields = boundFields;
    }
}
