/*
 * Stand-in for the hotel backend's request reader: a lenient reader of the client's request XML, whose values are
 * not escaped and where a Java null arrives as the text "null" (read as empty).
 */
package backend;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Request {
    private final State state;
    private final String head;
    private final String body;

    private Request(State state, String head, String body) {
        this.state = state;
        this.head = head;
        this.body = body;
    }

    static Request parse(String raw, State state) {
        String xml = raw.trim();
        if (!xml.startsWith("<")) {
            xml = URLDecoder.decode(xml, UTF_8);
            xml = xml.substring(Math.max(0, xml.contains("<?xml") ? xml.indexOf("<?xml") : xml.indexOf("<request")));
        }
        return new Request(state, inner(xml, "head"), inner(xml, "body"));
    }

    public String functionid() {
        return get("functionid");
    }

    /** A head field: userid, ut, clientversion, … */
    public String head(String name) {
        return value(inner(head, name));
    }

    /** The first body field of that name, "" when absent. */
    public String get(String name) {
        return value(inner(body, name));
    }

    public int num(String name) {
        return toInt(get(name));
    }

    /**
     * The page that the request's pageno/pagesize ask for (page 1 when absent; pagesize 0 means all), writing the
     * totalpage element the list screens read before the items.
     */
    public <T> List<T> page(List<T> list, Xml out) {
        return page(list, out, 0);
    }

    /** As page(list, out), with the page size the client implies where it sends none. */
    public <T> List<T> page(List<T> list, Xml out, int implied) {
        int size = num("pagesize") > 0 ? num("pagesize") : implied > 0 ? implied : Math.max(1, list.size());
        int from = (Math.max(1, num("pageno")) - 1) * size;
        out.add("totalpage", (list.size() + size - 1) / size);
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
    }

    /** Every body field of that name, e.g. the comimage urls. */
    public List<String> all(String name) {
        List<String> values = new ArrayList<>();
        for (Matcher m = matcher(body, name); m.find(); ) {
            values.add(value(m.group(1)));
        }
        return values;
    }

    /** Every element of that name, each read as a request of its own, e.g. items("product") of an order. */
    public List<Request> items(String name) {
        List<Request> items = new ArrayList<>();
        for (Matcher m = matcher(body, name); m.find(); ) {
            items.add(new Request(state, head, m.group(1)));
        }
        return items;
    }

    /** The logged-in user of a user-scoped function; fails with 1001 (no login) or 3002 (stale ut). */
    public State.User user() {
        return state.auth(head("userid"), head("ut"));
    }

    /** The user when the head carries a valid login, else null (public functions ignore a stale ut). */
    public State.User userOrNull() {
        try {
            return user();
        } catch (HotelServer.Fail f) {
            return null;
        }
    }

    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Matcher matcher(String xml, String name) {
        return Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
    }

    private static String inner(String xml, String name) {
        Matcher m = matcher(xml, name);
        return m.find() ? m.group(1) : "";
    }

    private static String value(String text) {
        String s = text.trim();
        if (s.startsWith("<![CDATA[") && s.endsWith("]]>")) {
            s = s.substring(9, s.length() - 3).trim();
        }
        return s.equals("null") ? "" : s;
    }
}
