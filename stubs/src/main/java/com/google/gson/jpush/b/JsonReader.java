/*
 * Stand-in for a piece of the gson copy shaded inside the JPush SDK (not served), with the names
 * the shipped b/b.java and internal/a/ReflectiveTypeAdapterFactory.java use.
 * This copy has no tokenizer, so the reader only declares what b.java reads: i is the peeked token
 * (0 for none yet), f() peeks, u() is the column and q() the path.
 */
package com.google.gson.jpush.b;

public abstract class JsonReader {
    int i;

    static int access$3000(JsonReader reader) {
        return reader.doPeek();
    }

    static int access$3100(JsonReader reader) {
        return reader.getLineNumber();
    }

    protected abstract int doPeek();

    protected abstract int getLineNumber();

    public abstract int f();

    public abstract int u();

    public abstract String q();
}
