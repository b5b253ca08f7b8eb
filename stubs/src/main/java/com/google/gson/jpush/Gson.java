/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 * It finds a type's adapter by asking its factories in turn.
 */
package com.google.gson.jpush;

import com.google.gson.jpush.a.TypeToken;

import java.util.List;

public final class Gson {
    private final List<TypeAdapterFactory> factories;

    public Gson(List<TypeAdapterFactory> factories) {
        this.factories = factories;
    }

    /**
     * No per-type cache here, unlike gson's getAdapter.
     */
    public <T> TypeAdapter<T> getAdapter(TypeToken<T> type) {
        for (TypeAdapterFactory factory : factories) {
            TypeAdapter<T> adapter = factory.create(this, type);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("no adapter for " + type.b());
    }
}
