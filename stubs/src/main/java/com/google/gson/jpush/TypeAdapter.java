/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 * This copy has no JSON reading or writing, so an adapter is only a type.
 */
package com.google.gson.jpush;

public abstract class TypeAdapter<T> {
}
