/*
 * Stand-in for the hotel backend's request reader: reads the client's request with an XML parser, so escaped values
 * arrive as typed; a Java null arrives as the text "null" (read as empty), and a request that does not parse reads as
 * one without a functionid.
 */
package backend;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Request {
    private final State state;
    private final Element head;
    private final Element body;

    private Request(State state, Element head, Element body) {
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
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            return new Request(state, first(root, "head"), first(root, "body"));
        } catch (Exception e) {
            return new Request(state, null, null);
        }
    }

    public String functionid() {
        return get("functionid");
    }

    /** A head field: userid, ut, clientversion, … */
    public String head(String name) {
        return value(first(head, name));
    }

    /** The first body field of that name, "" when absent. */
    public String get(String name) {
        return value(first(body, name));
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
        for (Element e : elements(body, name)) {
            values.add(value(e));
        }
        return values;
    }

    /** Every element of that name, each read as a request of its own, e.g. items("product") of an order. */
    public List<Request> items(String name) {
        List<Request> items = new ArrayList<>();
        for (Element e : elements(body, name)) {
            items.add(new Request(state, head, e));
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

    /** The elements of that name inside parent, in document order; none when parent is null. */
    private static List<Element> elements(Element parent, String name) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent == null ? null : parent.getElementsByTagName(name);
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private static Element first(Element parent, String name) {
        List<Element> elements = elements(parent, name);
        return elements.isEmpty() ? null : elements.get(0);
    }

    /** The element's text (CDATA included), trimmed; "" for no element or the text "null". */
    private static String value(Element element) {
        String s = element == null ? "" : element.getTextContent().trim();
        return s.equals("null") ? "" : s;
    }
}
