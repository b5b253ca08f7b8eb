/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 * It makes the adapter a @JsonAdapter names, or asks the adapter factory it names.
 */
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.Gson;
import com.google.gson.jpush.TypeAdapter;
import com.google.gson.jpush.TypeAdapterFactory;
import com.google.gson.jpush.a.TypeToken;
import com.google.gson.jpush.annotations.JsonAdapter;
import com.google.gson.jpush.internal.ConstructorConstructor;

final class JsonAdapterAnnotationTypeAdapterFactory {
    static TypeAdapter<?> getTypeAdapter(ConstructorConstructor constructorConstructor, Gson gson,
            TypeToken<?> fieldType, JsonAdapter annotation) {
        Object instance = constructorConstructor.get(TypeToken.get(annotation.a())).construct();
        if (instance instanceof TypeAdapter) {
            return (TypeAdapter<?>) instance;
        } else if (instance instanceof TypeAdapterFactory) {
            return ((TypeAdapterFactory) instance).create(gson, fieldType);
        }
        throw new IllegalArgumentException("@JsonAdapter names neither an adapter nor an adapter factory: " + annotation.a());
    }
}
