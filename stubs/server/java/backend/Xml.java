/*
 * Stand-in for the hotel backend's reply writer: builds a reply body of lower-case leaf elements with escaped text.
 */
package backend;

import java.util.ArrayDeque;
import java.util.Deque;

public class Xml {
    private final StringBuilder sb = new StringBuilder();
    private final Deque<String> open = new ArrayDeque<>();

    /** A leaf element; a null value is written empty. */
    public Xml add(String name, Object value) {
        sb.append('<').append(name).append('>').append(escape(value == null ? "" : value.toString()))
                .append("</").append(name).append('>');
        return this;
    }

    /** A leaf element holding HTML as CDATA. */
    public Xml html(String name, String html) {
        sb.append('<').append(name).append("><![CDATA[").append(html.replace("]]>", "]]]]><![CDATA[>"))
                .append("]]></").append(name).append('>');
        return this;
    }

    /** Opens a container or item element; close() ends the last one opened. */
    public Xml open(String name) {
        sb.append('<').append(name).append('>');
        open.push(name);
        return this;
    }

    public Xml close() {
        sb.append("</").append(open.pop()).append('>');
        return this;
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
