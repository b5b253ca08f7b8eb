/*
 * Stand-in for the hotel backend's data: the whole state of the replacement server, kept in memory and seeded from
 * backend/seed.xml. Money is in fen; ids are strings; flags the protocol gives as 是/否 are kept as those strings.
 */
package backend;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public class State {

    /** Entities start with "" in every String field and an empty list in every List field, never null. */
    public abstract static class Entity {
        protected Entity() {
            for (Field f : getClass().getFields()) {
                try {
                    if (f.getType() == String.class) {
                        f.set(this, "");
                    } else if (f.getType() == List.class) {
                        f.set(this, new ArrayList<>());
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** referrer = the referring user's id (the member tree); regtime yyyy-MM-dd HH:mm; sex 1 male, 2 female. */
    public static class User extends Entity {
        public String id, phone, password, username, nickname, logo, borndate, referrer, ut, areatitle, regtime;
        public String isrz = "0", lcsylxd = "0.0001";
        public int sex, coints;
        public int mybalance, lastincome, ljincome, commission, fxing, fxed, recharge, txed, txing;
        public String bankid, bankname, bankcard, bankuname, bankopen, bankaddress;
    }

    /** An SMS code sent to a phone; codetag 1 register, 4 find password; expires in epoch millis. */
    public static class Sms extends Entity {
        public String phone, codetag, code;
        public long expires;
    }

    public static class City extends Entity {
        public String code, title;
        public List<Area> areas;
    }

    /** A business area; its areas are its sub-areas. */
    public static class Area extends Entity {
        public String id, code, title;
        public List<Area> areas;
    }

    public static class StarLevel extends Entity {
        public String id, title, logo;
        public int producttype;
    }

    /** A product category; its categorys are its sub-categories. */
    public static class Category extends Entity {
        public String id, title, logo;
        public int producttype;
        public List<Category> categorys;
    }

    public static class Brand extends Entity {
        public String id, title;
    }

    /** A filter range of productbrandlist: kind price (yuan), coinprice or coinreturn. */
    public static class Range extends Entity {
        public String kind;
        public int min, max;
    }

    /** A hotel (ishotel 1) or shop; starlevel is a star-level title; isneedbook/isspecial/islike/istop are 是/否. */
    public static class Seller extends Entity {
        public String id, name, title, logo, sellerlogo, intro, address, citycode, cityname, areacode;
        public String coordinatex, coordinatey, starlevel, isneedbook, isspecial, islike, istop, score, servicephone;
        public int ishotel, turnover;
        public List<String> pics;
    }

    /** Goods (producttype 1) or a room (2) of a seller; price is a room's default nightly price, prices its calendar. */
    public static class Product extends Entity {
        public String id, sellerid, categoryid, brandid, title, logo, isspecial, score, servicephone;
        public String shortintro, longintro, normintro, packafserv;
        public int producttype, price, coinprice, moneyreturn, turnover, ishavetv, ishavewife, ishaveac, ishavepc;
        public List<String> images;
        public List<Norm> norms;
        public List<Price> prices;
        /** A room's price on Friday and Saturday nights; 0 = price every night. */
        public int weekendprice;

        /** A room's night: its calendar entry for that date, else the default (weekend) price and cashback. */
        public Price night(LocalDate date) {
            Price set = first(prices, n -> n.date.equals(date.toString()));
            if (set != null) {
                return set;
            }
            Price night = new Price();
            night.date = date.toString();
            boolean weekend = date.getDayOfWeek() == DayOfWeek.FRIDAY || date.getDayOfWeek() == DayOfWeek.SATURDAY;
            night.price = weekend && weekendprice > 0 ? weekendprice : price;
            night.moneyreturn = moneyreturn;
            return night;
        }
    }

    public static class Norm extends Entity {
        public String id, title;
        public List<String> images;
    }

    /** One night (date yyyy-MM-dd) of a room's price calendar. */
    public static class Price extends Entity {
        public String date;
        public int price, moneyreturn;
    }

    /** An ad of a slot (advtype: 1 home, 3 hotel list, 4 special offers). */
    public static class Ad extends Entity {
        public String id, title, logo, linkcontent;
        public int advtype, linktype, producttype;
    }

    /** The latest app version, which upgrade compares with the client's. */
    public static class Version extends Entity {
        public String version, title, intro, sourceurl;
        public int ismust;
    }

    /** commentlevel 1 good, 2 neutral, 3 bad; stars 1..5; time yyyy-MM-dd HH:mm. */
    public static class Comment extends Entity {
        public String id, userid, orderid, productid, sellerid, content, time, reback;
        public int kfstars, remarkstars, commentlevel;
        public List<String> images;
    }

    public static class CartLine extends Entity {
        public String tag, userid, productid, normtitle, indate, outdate;
        public int buycount;
    }

    /** A favourite product (productid) or seller (sellerid). */
    public static class Favourite extends Entity {
        public String userid, productid, sellerid;
    }

    public static class Address extends Entity {
        public String id, userid, consignee, consigneephone, consigneeaddress, pca, province, city, area, postcode;
        public int isdefault;
    }

    /** status 1 unpaid, 2/3 paid, 4 received/consumed, 5 commented, 8 refunding, 9 refunded; paytype 1 WeChat, 2 Alipay, 3 balance. */
    public static class Order extends Entity {
        public String id, ordernum, userid, sellerid, sellername, borndate, prepayid, payinfo, remark;
        public String consignee, consigneephone, pca, consigneeaddress, peoplename, peoplephone;
        public int producttype, status, paytype, cost, totalcost, usebalance, returnmoney;
        public boolean deleted;
        public List<OrderLine> lines;
    }

    public static class OrderLine extends Entity {
        public String productid, title, logo, normtitle, indate, outdate;
        public int price, coinprice, moneyreturn, producttype, buycount;
        public List<String> couponcodes;
    }

    /** A balance log entry; type 1..12 as the client labels them, balance = the balance after it. */
    public static class WalletLog extends Entity {
        public String userid, time, intro, reason;
        public int type, price, balance;
    }

    /** A withdrawal: status 1 pending, 2 paid out, 3 returned. */
    public static class Withdrawal extends Entity {
        public String id, userid, bankid, time, reason;
        public int price, txmoney, status;
    }

    /** type 1 gain, else spend. */
    public static class CoinLog extends Entity {
        public String userid, detail, usedtime;
        public int type, usedcount, surpluscount;
    }

    public static class Recharge extends Entity {
        public String orderno, userid, time, prepayid, payinfo;
        public int price, paytype;
        public boolean paid;
    }

    public static class Feedback extends Entity {
        public String userid, title, content, email, time;
    }

    // Seeded from seed.xml: an element <x> fills the field xs (a list) or x; <address> fills addresses.
    public final List<User> users = new ArrayList<>();
    public final List<City> citys = new ArrayList<>();
    public final List<StarLevel> starlevels = new ArrayList<>();
    public final List<Category> categorys = new ArrayList<>();
    public final List<Brand> brands = new ArrayList<>();
    public final List<Range> ranges = new ArrayList<>();
    public final List<Seller> sellers = new ArrayList<>();
    public final List<Product> products = new ArrayList<>();
    public final List<Ad> ads = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<String> keywords = new ArrayList<>();
    /** Text pages by function id: registintro, moneyhelp, coinrule (HTML). */
    public final Map<String, String> texts = new HashMap<>();
    public Version version;

    /** SMS codes by phone + "/" + codetag. */
    public final Map<String, Sms> sms = new HashMap<>();
    public final List<CartLine> cartlines = new ArrayList<>();
    public final List<Favourite> favourites = new ArrayList<>();
    public final List<Address> addresses = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<WalletLog> walletlogs = new ArrayList<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<CoinLog> coinlogs = new ArrayList<>();
    public final List<Recharge> recharges = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** Files served under /upload/, by name: uploads and the seed's photo.png. */
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<String> log = new ArrayList<>();

    private int nextId = 100000;

    /** Reads seed.xml, with ${host} replaced by the server's base URL. */
    static State load(String host) {
        try (InputStream seed = State.class.getResourceAsStream("/backend/seed.xml");
                InputStream photo = State.class.getResourceAsStream("/backend/photo.png")) {
            String xml = new String(seed.readAllBytes(), UTF_8).replace("${host}", host);
            State state = new State();
            fill(state, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement());
            state.files.put("photo.png", photo.readAllBytes());
            return state;
        } catch (Exception e) {
            throw new IllegalStateException("seed.xml", e);
        }
    }

    /** Attributes set fields (a list from comma-separated values); child elements fill fields by the rule above. */
    @SuppressWarnings("unchecked")
    private static void fill(Object target, Element e) throws ReflectiveOperationException {
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Field f = target.getClass().getField(attributes.item(i).getNodeName());
            String v = attributes.item(i).getNodeValue();
            f.set(target, f.getType() == int.class ? Integer.valueOf(v)
                    : f.getType() == List.class ? new ArrayList<>(List.of(v.split(","))) : v);
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element child = (Element) n;
            String text = child.getTextContent().trim();
            Field f;
            try {
                f = target.getClass().getField(child.getTagName() + "s");
            } catch (NoSuchFieldException plain) {
                f = target.getClass().getField(child.getTagName() + (child.getTagName().endsWith("ss") ? "es" : ""));
            }
            if (f.getType() == String.class) {
                f.set(target, text);
            } else if (f.getType() == Map.class) {
                ((Map<String, String>) f.get(target)).put(child.getAttribute("name"), text);
            } else if (f.getType() == List.class) {
                Class<?> type = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                ((List<Object>) f.get(target)).add(type == String.class ? text : make(type, child));
            } else {
                f.set(target, make(f.getType(), child));
            }
        }
    }

    private static Object make(Class<?> type, Element e) throws ReflectiveOperationException {
        Object o = type.getDeclaredConstructor().newInstance();
        fill(o, e);
        return o;
    }

    /** Checks a user-scoped call's login: 1001 without userid or ut, 3002 when ut is not the user's current token. */
    public User auth(String userid, String ut) {
        if (Objects.toString(userid, "").isEmpty() || Objects.toString(ut, "").isEmpty()) {
            throw new HotelServer.Fail("1001", "请先登录");
        }
        User u = user(userid);
        if (u == null || !ut.equals(u.ut)) {
            throw new HotelServer.Fail("3002", "登录已失效，请重新登录");
        }
        return u;
    }

    public User user(String id) {
        return first(users, u -> u.id.equals(id));
    }

    public User userByPhone(String phone) {
        return first(users, u -> u.phone.equals(phone));
    }

    public Seller seller(String id) {
        return first(sellers, s -> s.id.equals(id));
    }

    public Product product(String id) {
        return first(products, p -> p.id.equals(id));
    }

    public Order order(String id) {
        return first(orders, o -> o.id.equals(id));
    }

    public static <T> T first(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    /** The entries that pass the test, the last added first. */
    public static <T> List<T> newest(List<T> list, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (test.test(list.get(i))) {
                found.add(list.get(i));
            }
        }
        return found;
    }

    /** A new id, above the seed's ids. */
    public String newId() {
        return String.valueOf(nextId++);
    }

    /** Now as yyyy-MM-dd HH:mm, the protocol's time format. */
    public static String time() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** Adds a line to the log (SMS codes, calls) and prints it. */
    public void log(String line) {
        log.add(line);
        System.out.println("[hotel server] " + line);
    }
}
