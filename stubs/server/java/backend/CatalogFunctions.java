/*
 * Stand-in for the hotel backend's catalogue functions: home page, star levels, business areas, filters, hotel and
 * product lists and details, comments, likes, search hints, categories, ads and room prices.
 */
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class CatalogFunctions {
    private static final String[] RANGES = {"price", "coinprice", "coinreturn"};
    private final State state;

    CatalogFunctions(HotelServer server) {
        state = server.state();
        server.handle("sj_index", this::index);
        server.handle("getstarlevel", this::starLevels);
        server.handle("getbussinessarea", this::areas);
        server.handle("productbrandlist", this::filters);
        server.handle("hotellist", this::hotelList);
        server.handle("productlist", this::productList);
        server.handle("productdetail", this::productDetail);
        server.handle("sellerdetail", this::sellerDetail);
        server.handle("spcommentlist", this::comments);
        server.handle("sj_like", this::likes);
        server.handle("findproduct", this::hints);
        server.handle("hotsearch", (req, out) -> list("keywords", "keyword", state.keywords, out));
        server.handle("categorylist", this::categories);
        server.handle("advlist", (req, out) -> ads(req.num("advtype"), out));
        server.handle("findroomprice", this::roomPrices);
    }

    /** The home ads (advtype 1), the top categories, goods to like and the city's liked hotels. */
    private void index(Request req, Xml out) {
        ads(1, out);
        out.open("categorys");
        for (State.Category c : state.categorys) {
            out.open("category").add("categoryid", c.id).add("title", c.title).add("logo", c.logo)
                    .add("producttype", c.producttype).close();
        }
        out.close().open("likes");
        liked(1).forEach(p -> product(p, p.price, out));
        out.close();
        hotels("hotellikes", state.sellers.stream()
                .filter(s -> s.ishotel == 1 && s.islike.equals("是") && s.citycode.equals(req.get("citycode"))), out);
    }

    private void starLevels(Request req, Xml out) {
        out.open("starlevels");
        for (State.StarLevel l : state.starlevels) {
            out.open("starlevel").add("categoryid", l.id).add("title", l.title).add("logo", l.logo)
                    .add("producttype", l.producttype).close();
        }
        out.close();
    }

    /** The city's areas (or the sub-areas of parentareaid), led by 全城 with no area code. */
    private void areas(Request req, Xml out) {
        State.City city = State.first(state.citys, c -> c.code.equals(req.get("citycode")));
        String parent = req.num("parentareaid") == 0 ? "0" : req.get("parentareaid");
        State.Area under = city == null ? null : area(city.areas, a -> a.id.equals(parent));
        List<State.Area> areas = new ArrayList<>();
        if (parent.equals("0")) {
            State.Area all = new State.Area();
            all.id = "0";
            all.title = "全城";
            areas.add(all);
            areas.addAll(city == null ? List.of() : city.areas);
        } else if (under != null) {
            areas.addAll(under.areas);
        }
        tree("", "area", "areacode", parent, areas, a -> new String[] {a.id, a.title, a.code}, a -> a.areas,
                req.num("isall") == 1, out);
    }

    /**
     * The categories of categorytype under parentid (0 = the top), with their children when isall is 1, and the ads of
     * the goods category page (advtype 5).
     */
    private void categories(Request req, Xml out) {
        State.Category under = category(state.categorys, req.get("parentid"));
        List<State.Category> list = (under == null ? state.categorys : under.categorys).stream()
                .filter(c -> c.producttype == req.num("categorytype")).collect(Collectors.toList());
        tree("", "category", "categorylogo", under == null ? "0" : under.id, list,
                c -> new String[] {c.id, c.title, c.logo}, c -> c.categorys, req.num("isall") == 1, out);
        ads(5, out);
    }

    /**
     * An item list (prefix + item + "s") of id, title, extra, parentid and isleaf elements, each named prefix + …, with
     * the children of each item as a "sub" list inside it when all is set.
     */
    private static <T> void tree(String prefix, String item, String extra, String parentid, List<T> nodes,
            Function<T, String[]> fields, Function<T, List<T>> children, boolean all, Xml out) {
        out.open(prefix + item + "s");
        for (T node : nodes) {
            String[] f = fields.apply(node);
            List<T> subs = children.apply(node);
            out.open(prefix + item).add(prefix + item + "id", f[0]).add(prefix + "title", f[1])
                    .add(prefix + extra, f[2]).add(prefix + "parentid", parentid)
                    .add(prefix + "isleaf", subs.isEmpty() ? 1 : 0);
            if (all && prefix.isEmpty() && !subs.isEmpty()) {
                tree("sub", item, extra, f[0], subs, fields, children, false, out);
            }
            out.close();
        }
        out.close();
    }

    /** Brands and the price (yuan), coin-price and cashback (yuan) ranges, each when its isget flag is 1. */
    private void filters(Request req, Xml out) {
        if (req.num("isgetbrand") == 1) {
            out.open("productbrands");
            for (State.Brand b : state.brands) {
                out.open("productbrand").add("productbrandid", b.id).add("title", b.title).close();
            }
            out.close();
        }
        for (String kind : RANGES) {
            if (req.num("isget" + kind) == 1) {
                out.open(kind + "s");
                for (State.Range r : state.ranges) {
                    if (r.kind.equals(kind)) {
                        out.open(kind).add(kind + "min", r.min).add(kind + "max", r.max).close();
                    }
                }
                out.close();
            }
        }
    }

    /** Hotels filtered as the request asks, sorted and paged, after the ads of advtype. */
    private void hotelList(Request req, Xml out) {
        State.StarLevel level = State.first(state.starlevels, l -> l.id.equals(req.get("categoryid")));
        String brand = req.get("productbrandid");
        List<State.Seller> list = sorted(req, state.sellers.stream().filter(s -> s.ishotel == 1
                && is(req, "citycode", s.citycode) && is(req, "starlevel", s.starlevel)
                && is(req, "isspecial", s.isspecial) && is(req, "isneedbook", s.isneedbook)
                && is(req, "islike", s.islike) && is(req, "istop", s.istop)
                && (req.get("categoryid").isEmpty() || level != null && level.title.equals(s.starlevel))
                && found(s, req.get("keyword")) && inArea(req.get("areacode"), s.areacode)
                && (brand.isEmpty() || offers(s).anyMatch(p -> p.brandid.equals(brand)))
                && within(req, from(s, p -> p.price), from(s, p -> p.coinprice), from(s, p -> p.moneyreturn))),
                s -> from(s, p -> p.price), s -> s.turnover, s -> Double.parseDouble(s.score));
        out.add("totalcount", list.size());
        if (req.num("advtype") > 0) {
            ads(req.num("advtype"), out);
        }
        hotels("hotels", req.page(list, out).stream(), out);
    }

    /** Goods or rooms filtered as the request asks (not by city), sorted and paged. */
    private void productList(Request req, Xml out) {
        Set<String> categories = new LinkedHashSet<>();
        collect(category(state.categorys, req.get("categoryid")), categories);
        List<State.Product> list = sorted(req, state.products.stream().filter(p -> ofType(req.num("producttype"), p)
                && is(req, "sellerid", p.sellerid) && is(req, "productbrandid", p.brandid)
                && is(req, "isspecial", p.isspecial) && p.title.contains(req.get("keyword"))
                && (req.get("categoryid").isEmpty() || categories.contains(p.categoryid))
                && within(req, p.price, p.coinprice, p.moneyreturn)), p -> p.price, p -> p.turnover,
                p -> Double.parseDouble(p.score));
        out.add("totalcount", list.size());
        if (req.num("isgetbanner") == 1) {
            ads(req.num("advtype"), out);
        }
        List<State.Product> page = req.page(list, out);
        out.open("products");
        page.forEach(p -> product(p, p.price, out));
        out.close();
    }

    /** A product with its seller, images, norms and (when isneedcomment is 1) its commentcount latest comments. */
    private void productDetail(Request req, Xml out) {
        State.Product p = state.product(req.get("productid"));
        if (p == null) {
            throw new HotelServer.Fail("1003", "商品不存在");
        }
        State.Seller s = state.seller(p.sellerid);
        State.StarLevel level = State.first(state.starlevels, l -> l.title.equals(s.starlevel));
        List<State.Comment> comments = newest(c -> c.productid.equals(p.id));
        out.add("productid", p.id).add("title", p.title).add("logo", p.logo).add("price", p.price)
                .add("coinprice", p.coinprice).add("moneyreturn", p.moneyreturn).add("turnover", p.turnover)
                .add("score", p.score).add("producttype", p.producttype)
                .add("isspecial", p.isspecial.equals("是") ? 1 : 0).add("distance", 0)
                .add("starlevel", level == null ? "0" : level.id).add("isneedbook", s.isneedbook.equals("是") ? 1 : 0)
                .add("servicephone", p.servicephone)
                .add("shortintro", p.shortintro).html("longintro", p.longintro).html("normintro", p.normintro)
                .html("packafserv", p.packafserv).add("commentcount", comments.size()).add("sellerid", s.id)
                .add("sellername", s.name).add("sellerlogo", s.sellerlogo).add("sellerscore", s.score)
                .add("ishavetv", p.ishavetv).add("ishavewife", p.ishavewife).add("ishaveac", p.ishaveac)
                .add("ishavepc", p.ishavepc).add("coordinatex", s.coordinatex).add("coordinatey", s.coordinatey)
                .add("address", s.address);
        list("imagelist", "image", p.images, out);
        if (p.norms != null) {  // a product without a spec list has no <norms>
            out.open("norms");
            for (State.Norm n : p.norms) {
                out.open("norm").add("normid", n.id).add("normtitle", n.title);
                n.images.forEach(i -> out.add("normimage", i));
                out.close();
            }
            out.close();
        }
        out.open("comments");
        if (req.num("isneedcomment") == 1) {
            comments.stream().limit(Math.max(0, req.num("commentcount"))).forEach(c -> comment(c, true, out));
        }
        out.close();
    }

    /** A seller's fields, photos, comment count and whether the logged-in user has it as a favourite. */
    private void sellerDetail(Request req, Xml out) {
        State.Seller s = state.seller(req.get("sellerid"));
        if (s == null) {
            throw new HotelServer.Fail("1003", "商家不存在");
        }
        State.User u = req.userOrNull();
        sellerFields(s, out);
        out.add("sellerlogo", s.sellerlogo).add("ishotel", s.ishotel).html("sellerintro", s.intro)
                .add("servicephone", s.servicephone)
                .add("totalcommentcount", newest(c -> c.sellerid.equals(s.id)).size())
                .add("iscollect", u != null && state.favourites.stream()
                        .anyMatch(f -> f.userid.equals(u.id) && f.sellerid.equals(s.id)) ? 1 : 0);
        list("imagelist", "image", s.pics, out);
    }

    /** Comments of a product, seller or user, newest first, of one level (type 1..3) or all, with the four counts. */
    private void comments(Request req, Xml out) {
        List<State.Comment> scope = newest(c -> is(req, "productid", c.productid) && is(req, "sellerid", c.sellerid)
                && is(req, "userid", c.userid));
        for (int level = 0; level <= 3; level++) {
            int l = level;
            out.add("totalcount" + level, scope.stream().filter(c -> l == 0 || c.commentlevel == l).count());
        }
        int type = req.num("type");
        List<State.Comment> page = req.page(scope.stream().filter(c -> type == 0 || c.commentlevel == type)
                .collect(Collectors.toList()), out);
        out.open("comments");
        page.forEach(c -> comment(c, false, out));
        out.close();
    }

    /** The best-selling products of producttype and, when isneedhotel is 1, the liked hotels. */
    private void likes(Request req, Xml out) {
        out.open("likes");
        liked(req.num("producttype")).forEach(p -> product(p, p.price, out));
        out.close();
        if (req.num("isneedhotel") == 1) {
            hotels("hotellikes", state.sellers.stream().filter(s -> s.ishotel == 1 && s.islike.equals("是")), out);
        }
    }

    /** Titles of hotels (producttype 2), goods (1) or both (0) that match the keyword. */
    private void hints(Request req, Xml out) {
        String keyword = req.get("keyword");
        int type = req.num("producttype");
        Set<String> titles = new LinkedHashSet<>();
        state.sellers.stream().filter(s -> type != 1 && s.ishotel == 1 && found(s, keyword))
                .forEach(s -> titles.add(s.title));
        state.products.stream().filter(p -> type != 2 && p.producttype == 1 && p.title.contains(keyword))
                .forEach(p -> titles.add(p.title));
        list("titles", "title", new ArrayList<>(titles), out);
    }

    /**
     * Per requested line (comma lists with a trailing comma): a room's nights from indate to outdate at the prices of
     * its calendar, or one entry without dates at a goods unit price.
     */
    private void roomPrices(Request req, Xml out) {
        req.user();
        List<String> ids = split(req.get("productid")), in = split(req.get("indate")), to = split(req.get("outdate"));
        for (int i = 0; i < ids.size(); i++) {
            State.Product p = state.product(ids.get(i));
            if (p == null) {
                throw new HotelServer.Fail("1003", "商品不存在");
            }
            out.open("product").add("productid", p.id).add("title", p.title);
            if (p.producttype == 2) {
                LocalDate first = date(in.get(i)), last = date(to.get(i));
                if (!last.isAfter(first)) {
                    throw new HotelServer.Fail("1004", "离店日期须晚于入住日期");
                }
                for (LocalDate d = first; d.isBefore(last); d = d.plusDays(1)) {
                    State.Price night = p.night(d);
                    price(p.id + "_" + d, d.toString(), d.plusDays(1).toString(), night.price, night.moneyreturn, out);
                }
            } else {
                price(p.id, "", "", p.price, p.moneyreturn, out);
            }
            out.close();
        }
    }

    private static void price(String id, String indate, String outdate, int price, int moneyreturn, Xml out) {
        out.open("roomprice").add("priceid", id).add("indate", indate).add("outdate", outdate).add("price", price)
                .add("moneyreturn", moneyreturn).close();
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new HotelServer.Fail("1004", "入住或离店日期不正确");
        }
    }

    /** A comma list without its one trailing empty entry. */
    private static List<String> split(String list) {
        List<String> items = new ArrayList<>(List.of(list.split(",", -1)));
        if (items.get(items.size() - 1).isEmpty()) {
            items.remove(items.size() - 1);
        }
        return items;
    }

    private void ads(int advtype, Xml out) {
        out.open("topadvs");
        for (State.Ad a : state.ads) {
            if (a.advtype == advtype) {
                out.open("topadv").add("title", a.title).add("logo", a.logo).add("linktype", a.linktype)
                        .add("linkcontent", a.linkcontent).add("producttype", a.producttype).close();
            }
        }
        out.close();
    }

    private void hotels(String container, Stream<State.Seller> sellers, Xml out) {
        out.open(container);
        sellers.forEach(s -> {
            out.open("hotel");
            sellerFields(s, out);
            out.close();
        });
        out.close();
    }

    /** The fields of a hotel item; price, coinprice and moneyreturn are the lowest of its rooms (from-prices). */
    private void sellerFields(State.Seller s, Xml out) {
        out.add("sellerid", s.id).add("sellername", s.name).add("title", s.title).add("logo", s.logo)
                .add("price", from(s, p -> p.price)).add("coinprice", from(s, p -> p.coinprice))
                .add("moneyreturn", from(s, p -> p.moneyreturn)).add("turnover", s.turnover).add("score", s.score)
                .add("isspecial", s.isspecial).add("distance", 0).add("starlevel", s.starlevel)
                .add("isneedbook", s.isneedbook).add("address", s.address).add("cityname", s.cityname)
                .add("citycode", s.citycode).add("coordinatex", s.coordinatex).add("coordinatey", s.coordinatey);
    }

    /** A product item, with its price as given (fen). */
    private void product(State.Product p, Object price, Xml out) {
        State.Seller s = state.seller(p.sellerid);
        out.open("product").add("productid", p.id).add("title", p.title).add("logo", p.logo).add("price", price)
                .add("coinprice", p.coinprice).add("moneyreturn", p.moneyreturn).add("turnover", p.turnover)
                .add("score", p.score).add("producttype", p.producttype).add("isspecial", p.isspecial)
                .add("distance", 0).add("starlevel", s.starlevel).add("isneedbook", s.isneedbook)
                .add("address", s.address).add("cityname", s.cityname).add("citycode", s.citycode);
        list("imagelist", "image", p.images, out);
        out.close();
    }

    /** A comment; productdetail (detail) wants stars as "n/5" and the avatar as comlogo, spcommentlist plain ones. */
    private void comment(State.Comment c, boolean detail, Xml out) {
        State.User u = state.user(c.userid);
        State.Seller s = state.seller(c.sellerid);
        String total = detail ? "/5" : "", name = u == null ? "" : u.nickname.isEmpty() ? u.username : u.nickname;
        out.open("comment").add("commentid", c.id).add("commenter", name).add("content", c.content)
                .add("kfstars", c.kfstars + total)
                .add("remarkstars", c.remarkstars + total).add("commenttime", c.time).add("reback", c.reback)
                .add("commentlevel", c.commentlevel);
        c.images.forEach(i -> out.add("comimage", i));
        out.add(detail ? "comlogo" : "logo", u == null ? "" : u.logo);
        if (!detail) {
            out.add("sellername", s == null ? "" : s.name);
        }
        out.close();
    }

    private static void list(String container, String item, List<String> values, Xml out) {
        out.open(container);
        values.forEach(v -> out.add(item, v));
        out.close();
    }

    private List<State.Comment> newest(Predicate<State.Comment> test) {
        return state.comments.stream().filter(test).sorted(Comparator.comparing((State.Comment c) -> c.time).reversed())
                .collect(Collectors.toList());
    }

    private List<State.Product> liked(int producttype) {
        return state.products.stream().filter(p -> ofType(producttype, p))
                .sorted(Comparator.comparingInt((State.Product p) -> p.turnover).reversed())
                .collect(Collectors.toList());
    }

    /** The items in the order of sortfield (1 price, 2 sales, 3 score; else as stored), sorttype 2 descending. */
    private static <T> List<T> sorted(Request req, Stream<T> items, ToIntFunction<T> price, ToIntFunction<T> turnover,
            ToDoubleFunction<T> score) {
        Comparator<T> order = switch (req.num("sortfield")) {
            case 1 -> Comparator.comparingInt(price);
            case 2 -> Comparator.comparingInt(turnover);
            case 3 -> Comparator.comparingDouble(score);
            default -> null;
        };
        return (order == null ? items : items.sorted(req.num("sorttype") == 2 ? order.reversed() : order))
                .collect(Collectors.toList());
    }

    /** Whether the request's field is empty (no filter) or equals value. */
    private static boolean is(Request req, String field, String value) {
        return req.get(field).isEmpty() || req.get(field).equals(value);
    }

    private static boolean ofType(int producttype, State.Product p) {
        return producttype == 0 || p.producttype == producttype;
    }

    /** Whether fen price, coinprice and fen cashback lie in the request's ranges (yuan, points, yuan; empty = open). */
    private static boolean within(Request req, int price, int coinprice, int moneyreturn) {
        int[] values = {price, coinprice, moneyreturn}, scales = {100, 1, 100};
        for (int i = 0; i < RANGES.length; i++) {
            String min = req.get(RANGES[i] + "min"), max = req.get(RANGES[i] + "max");
            if (!min.isEmpty() && values[i] < Request.toInt(min) * scales[i]
                    || !max.isEmpty() && values[i] > Request.toInt(max) * scales[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean found(State.Seller s, String keyword) {
        return Stream.of(s.name, s.title, s.address, s.starlevel).anyMatch(t -> t.contains(keyword));
    }

    private Stream<State.Product> offers(State.Seller s) {
        return state.products.stream().filter(p -> p.sellerid.equals(s.id));
    }

    /** The lowest value over the seller's products (0 without products). */
    private int from(State.Seller s, ToIntFunction<State.Product> value) {
        return offers(s).mapToInt(value).min().orElse(0);
    }

    /** Whether the seller's area is the area of code or lies under it (empty code = anywhere). */
    private boolean inArea(String code, String sellerArea) {
        if (code.isEmpty() || code.equals(sellerArea)) {
            return true;
        }
        for (State.City c : state.citys) {
            State.Area a = area(c.areas, x -> x.code.equals(code));
            if (a != null) {
                return area(a.areas, x -> x.code.equals(sellerArea)) != null;
            }
        }
        return false;
    }

    private static State.Area area(List<State.Area> areas, Predicate<State.Area> test) {
        return find(areas, a -> a.areas, test);
    }

    private static State.Category category(List<State.Category> categories, String id) {
        return find(categories, c -> c.categorys, c -> c.id.equals(id));
    }

    /** The first node of the tree that passes the test, depth first. */
    private static <T> T find(List<T> nodes, Function<T, List<T>> children, Predicate<T> test) {
        for (T node : nodes) {
            T found = test.test(node) ? node : find(children.apply(node), children, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(State.Category c, Set<String> ids) {
        if (c != null) {
            ids.add(c.id);
            c.categorys.forEach(sub -> collect(sub, ids));
        }
    }
}
