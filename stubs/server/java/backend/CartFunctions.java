/*
 * Stand-in for the hotel backend's cart and favourite functions.
 */
package backend;

import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

class CartFunctions {
    private final State state;

    CartFunctions(HotelServer server) {
        state = server.state();
        server.handle("getmybuycar", this::list);
        server.handle("addtocar", this::add);
        server.handle("removefromcar", this::remove);
    }

    /**
     * type 1: the cart lines of a producttype (0 all), grouped by seller; type 2: the favourites, producttype 3 the
     * sellers, else the products of that producttype (0 all). pcount is the number of cart lines.
     */
    private void list(Request req, Xml out) {
        State.User u = req.user();
        int producttype = req.num("producttype");
        out.add("pcount", count(u));
        if (req.num("type") == 2 && producttype == 3) {
            for (State.Favourite f : req.page(State.newest(state.favourites,
                    f -> f.userid.equals(u.id) && !f.sellerid.isEmpty()), out)) {
                State.Seller s = state.seller(f.sellerid);
                out.open("seller").add("sellerid", s.id).add("title", s.title).add("logo", s.logo)
                        .add("price", from(s, p -> p.price)).add("coinprice", from(s, p -> p.coinprice))
                        .add("moneyreturn", from(s, p -> p.moneyreturn)).add("tag", s.id).add("sellername", s.name)
                        .close();
            }
        } else if (req.num("type") == 2) {
            for (State.Favourite f : req.page(State.newest(state.favourites, f -> f.userid.equals(u.id)
                    && !f.productid.isEmpty() && of(producttype, f.productid)), out)) {
                product(out, state.product(f.productid), null);
            }
        } else {
            List<State.CartLine> lines = state.cartlines.stream()
                    .filter(l -> l.userid.equals(u.id) && of(producttype, l.productid)).collect(Collectors.toList());
            List<String> sellers = lines.stream().map(l -> state.product(l.productid).sellerid).distinct()
                    .collect(Collectors.toList());
            lines.sort(Comparator.comparingInt(l -> sellers.indexOf(state.product(l.productid).sellerid)));
            for (State.CartLine l : req.page(lines, out)) {
                product(out, state.product(l.productid), l);
            }
        }
    }

    private boolean of(int producttype, String productid) {
        return producttype == 0 || state.product(productid).producttype == producttype;
    }

    /** A seller's "from" amount: the least over its products. */
    private int from(State.Seller s, ToIntFunction<State.Product> amount) {
        return state.products.stream().filter(p -> p.sellerid.equals(s.id)).mapToInt(amount).min().orElse(0);
    }

    /** A cart line, or with none a favourite product; a room line's price and cashback are a night's over its stay. */
    private void product(Xml out, State.Product p, State.CartLine l) {
        int[] stay = l == null ? new int[] {p.price, p.moneyreturn, 1} : OrderFunctions.stay(p, l.indate, l.outdate);
        out.open("product").add("productid", p.id).add("buycount", l == null ? 1 : l.buycount)
                .add("normtitle", l == null ? "" : l.normtitle).add("title", p.title).add("logo", p.logo)
                .add("price", stay[0] / stay[2]).add("coinprice", p.coinprice).add("moneyreturn", stay[1] / stay[2])
                .add("tag", l == null ? p.id : l.tag).add("producttype", p.producttype)
                .add("indate", l == null ? "" : l.indate).add("outdate", l == null ? "" : l.outdate)
                .add("sellerid", p.sellerid).add("sellername", state.seller(p.sellerid).name).close();
    }

    /** A cart line (merged with the same product, norm and dates), or a favourite product (scproductid) or seller. */
    private void add(Request req, Xml out) {
        State.User u = req.user();
        List<Request> items = req.items("product");
        if (!items.isEmpty()) {
            Request r = items.get(0);
            State.Product p = OrderFunctions.product(state, r.get("productid"));
            OrderFunctions.stay(p, r.get("indate"), r.get("outdate"));
            State.CartLine l = State.first(state.cartlines, x -> x.userid.equals(u.id) && x.productid.equals(p.id)
                    && x.normtitle.equals(r.get("normtitle")) && x.indate.equals(r.get("indate"))
                    && x.outdate.equals(r.get("outdate")));
            if (l == null) {
                l = new State.CartLine();
                l.tag = state.newId();
                l.userid = u.id;
                l.productid = p.id;
                l.normtitle = r.get("normtitle");
                l.indate = r.get("indate");
                l.outdate = r.get("outdate");
                state.cartlines.add(l);
            }
            l.buycount += Math.max(1, r.num("buycount"));
            out.add("pcount", count(u));
            return;
        }
        State.Favourite f = new State.Favourite();
        f.userid = u.id;
        f.productid = req.get("scproductid");
        f.sellerid = f.productid.isEmpty() ? req.get("sellerid") : "";
        if (f.productid.isEmpty() ? state.seller(f.sellerid) == null : state.product(f.productid) == null) {
            throw OrderFunctions.refused("收藏的商品或商家不存在");
        }
        if (State.first(state.favourites, x -> x.userid.equals(u.id) && x.productid.equals(f.productid)
                && x.sellerid.equals(f.sellerid)) != null) {
            throw OrderFunctions.refused("已收藏");
        }
        state.favourites.add(f);
    }

    /**
     * type 1: the cart lines and favourites (tagged with their product or seller id) of the comma-joined tags (unknown
     * tags ignored); type 2: the favourite seller.
     */
    private void remove(Request req, Xml out) {
        State.User u = req.user();
        List<String> tags = List.of(req.get("tag").split(","));
        String sellerid = req.get("sellerid");
        if (req.num("type") == 2) {
            state.favourites.removeIf(f -> f.userid.equals(u.id) && !sellerid.isEmpty() && f.sellerid.equals(sellerid));
        } else {
            state.cartlines.removeIf(l -> l.userid.equals(u.id) && tags.contains(l.tag));
            state.favourites.removeIf(f -> f.userid.equals(u.id)
                    && tags.contains(f.productid.isEmpty() ? f.sellerid : f.productid));
        }
        out.add("pcount", count(u));
    }

    private long count(State.User u) {
        return state.cartlines.stream().filter(l -> l.userid.equals(u.id)).count();
    }
}
