/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 * A field bound to its JSON name and to the adapter for its type.
 */
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.Gson;
import com.google.gson.jpush.TypeAdapter;
import com.google.gson.jpush.a.TypeToken;

import java.lang.reflect.Field;

final class r extends BoundField {
    final Field field;
    final TypeAdapter<?> typeAdapter;
    final boolean isPrimitive;

    r(ReflectiveTypeAdapterFactory factory, String name, boolean serialize, boolean deserialize, Gson context,
            Field field, TypeToken<?> fieldType, boolean isPrimitive) {
        super(name, serialize, deserialize);
        this.field = field;
        this.typeAdapter = ReflectiveTypeAdapterFactory.access$2800(factory, context, field, fieldType);
        this.isPrimitive = isPrimitive;
    }
}
