/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 * It makes objects with their no-argument constructor.
 */
package com.google.gson.jpush.internal;

import com.google.gson.jpush.a.TypeToken;

import java.lang.reflect.Constructor;

public final class ConstructorConstructor {
    public <T> ObjectConstructor<T> get(TypeToken<T> type) {
        final Class<? super T> raw = type.a();
        return new ObjectConstructor<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T construct() {
                try {
                    Constructor<? super T> constructor = raw.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    return (T) constructor.newInstance();
                } catch (Exception e) {
                    // gson instead allocates through Unsafe, or picks ArrayList for List.
                    throw new RuntimeException("cannot make " + raw + " without a no-argument constructor", e);
                }
            }
        };
    }
}
