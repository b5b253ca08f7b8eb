/*
 * Stand-in for the hotel backend's address and order functions: addresses, placing and paying orders, order lists
 * and details, receipt, review, refund and deletion.
 */
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

class OrderFunctions {
    /** The order statuses of the sj_orderlist tabs other than 0 (all); any other code is that one status. */
    private static final Map<Integer, List<Integer>> TABS = Map.of(6, List.of(2, 3, 4, 5), 11, List.of(8, 9),
            8, List.of(4, 5));

    private final State state;

    OrderFunctions(HotelServer server) {
        state = server.state();
        server.handle("shaddresslist", this::addresses);
        server.handle("updateshaddress", this::saveAddress);
        server.handle("deleteshaddress", (req, out) -> state.addresses.remove(address(req.user(), req.get("addressid"))));
        server.handle("sj_bornwxorder", this::place);
        server.handle("zfbordernotice", this::alipayNotice);
        server.handle("sj_orderlist", this::list);
        server.handle("sj_orderdetail", (req, out) -> order(own(req, ""), out));
        server.handle("qrreceived", this::receive);
        server.handle("auditorder", this::review);
        server.handle("refund", (req, out) -> own(req, "该订单不能申请退款", 2, 3).status = 8);
        server.handle("deleteorder", this::delete);
    }

    /** A refusal of a request the state does not allow, with its reason. */
    static HotelServer.Fail refused(String desc) {
        return new HotelServer.Fail("1003", desc);
    }

    static State.Product product(State state, String id) {
        State.Product p = state.product(id);
        if (p == null) {
            throw refused("商品不存在");
        }
        return p;
    }

    /**
     * One unit of a product as {price, cashback, nights}: goods at their price for 1; a room over the nights from
     * indate to outdate, each at its night's price (State.Product.night).
     */
    static int[] stay(State.Product p, String indate, String outdate) {
        if (p.producttype != 2) {
            return new int[] {p.price, p.moneyreturn, 1};
        }
        int[] stay = new int[3];
        try {
            for (LocalDate d = LocalDate.parse(indate); d.isBefore(LocalDate.parse(outdate)); d = d.plusDays(1)) {
                State.Price night = p.night(d);
                stay[0] += night.price;
                stay[1] += night.moneyreturn;
                stay[2]++;
            }
        } catch (DateTimeParseException e) {
            stay[2] = 0;
        }
        if (stay[2] == 0) {
            throw refused("请选择正确的入住和离店日期");
        }
        return stay;
    }

    /** A display number of a new order or top-up: the time and its id. */
    static String number(String id) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id;
    }

    /** The payment reference of paytype 1 (a WeChat prepay id) or 2 (an Alipay order string naming the number). */
    static String payment(int paytype, String number, int price, String subject) {
        if (paytype == 1) {
            // The prepay id here is built from the order number. A real WeChat Pay prepay id is
            // issued by WeChat's own order call, so the app cannot derive it from the order.
            return "wx" + number;
        } else if (paytype == 2) {
            // This order string carries only these three fields and is unsigned. An Alipay mobile
            // payment string also needs partner and sign fields.
            return String.format("out_trade_no=\"%s\"&subject=\"%s\"&total_fee=\"%.2f\"", number, subject, price / 100.0);
        }
        throw refused("请选择支付方式");
    }

    /**
     * Confirms a payment by its order number, top-up number or WeChat prepay id: an unpaid order becomes paid, a
     * waiting top-up is added to the balance. False when nothing waits for that payment.
     */
    static boolean paid(State state, String reference) {
        State.Order o = State.first(state.orders, x -> x.status == 1
                && (x.ordernum.equals(reference) || !x.prepayid.isEmpty() && x.prepayid.equals(reference)));
        State.Recharge r = State.first(state.recharges, x -> !x.paid
                && (x.orderno.equals(reference) || !x.prepayid.isEmpty() && x.prepayid.equals(reference)));
        if (o != null) {
            paid(state, o);
        } else if (r != null) {
            State.User u = state.user(r.userid);
            r.paid = true;
            u.mybalance += r.price;
            u.recharge += r.price;
            WalletFunctions.log(state, u, 1, r.price, "充值" + r.orderno);
        }
        return o != null || r != null;
    }

    /** Marks an order paid: its cashback becomes pending and each room booked gets a coupon code. */
    private static void paid(State state, State.Order o) {
        o.status = 2;
        state.user(o.userid).fxing += o.returnmoney;
        for (State.OrderLine l : o.lines) {
            for (int i = 0; l.producttype == 2 && i < l.buycount; i++) {
                l.couponcodes.add(String.format("%08d", ThreadLocalRandom.current().nextInt(100000000)));
            }
        }
    }

    private State.Address address(State.User u, String id) {
        State.Address a = State.first(state.addresses, x -> x.id.equals(id) && x.userid.equals(u.id));
        if (a == null) {
            throw refused("地址不存在");
        }
        return a;
    }

    /** getdefault 1 answers only the default address; the client asks no freight or pay types. */
    private void addresses(Request req, Xml out) {
        State.User u = req.user();
        out.open("addresses");
        for (State.Address a : state.addresses) {
            if (a.userid.equals(u.id) && (req.num("getdefault") == 0 || a.isdefault == 1)) {
                out.open("address").add("addressid", a.id).add("consignee", a.consignee)
                        .add("consigneeaddress", a.consigneeaddress).add("consigneephone", a.consigneephone)
                        .add("isdefault", a.isdefault).add("province", a.province).add("city", a.city)
                        .add("area", a.area).add("pca", a.pca).add("postcode", a.postcode).close();
            }
        }
        out.close();
    }

    /** Creates (addressid "") or edits an address; a default one makes the user's others not default. */
    private void saveAddress(Request req, Xml out) {
        State.User u = req.user();
        State.Address a;
        if (req.get("addressid").isEmpty()) {
            a = new State.Address();
            a.id = state.newId();
            a.userid = u.id;
            state.addresses.add(a);
        } else {
            a = address(u, req.get("addressid"));
        }
        a.consignee = req.get("consignee");
        a.consigneeaddress = req.get("consigneeaddress");
        a.consigneephone = req.get("consigneephone");
        a.province = req.get("province");
        a.city = req.get("city");
        a.area = req.get("area");
        a.pca = req.get("pca");
        a.postcode = req.get("postcode");
        a.isdefault = req.num("isdefault");
        for (State.Address other : state.addresses) {
            if (a.isdefault == 1 && other != a && other.userid.equals(u.id)) {
                other.isdefault = 0;
            }
        }
        out.add("addressid", a.id);
    }

    /**
     * One order of the lines, priced from the state, of the first line's seller. With isuserbalance 1 the balance
     * pays what it can at once; an order it pays whole is paid (paytype 3, status 2), else it waits (status 1) for
     * the WeChat or Alipay payment of the rest.
     */
    private void place(Request req, Xml out) {
        State.User u = req.user();
        State.Order o = new State.Order();
        for (Request r : req.items("product")) {
            State.Product p = product(state, r.get("productid"));
            if (o.producttype != 0 && o.producttype != p.producttype) {
                throw refused("酒店用品和房间不能同时下单哦");
            }
            int[] stay = stay(p, r.get("indate"), r.get("outdate"));
            State.OrderLine l = new State.OrderLine();
            l.productid = p.id;
            l.title = p.title;
            l.logo = p.logo;
            l.normtitle = r.get("norm");
            l.indate = r.get("indate");
            l.outdate = r.get("outdate");
            l.price = stay[0] / stay[2];
            l.moneyreturn = stay[1] / stay[2];
            l.coinprice = p.coinprice;
            l.producttype = o.producttype = p.producttype;
            l.buycount = Math.max(1, r.num("buycount"));
            o.lines.add(l);
            o.totalcost += stay[0] * l.buycount;
            o.returnmoney += stay[1] * l.buycount;
        }
        if (o.lines.isEmpty()) {
            throw refused("请选择要购买的商品");
        }
        if (o.producttype == 1) {
            State.Address a = address(u, req.get("addressid"));
            o.consignee = a.consignee;
            o.consigneephone = a.consigneephone;
            o.pca = a.pca;
            o.consigneeaddress = a.consigneeaddress;
        }
        o.id = state.newId();
        o.ordernum = number(o.id);
        o.cost = o.totalcost;
        o.usebalance = req.num("isuserbalance") == 1 ? Math.min(u.mybalance, o.cost) : 0;
        o.paytype = o.usebalance == o.cost ? 3 : req.num("paytype");
        State.Seller s = state.seller(product(state, o.lines.get(0).productid).sellerid);
        String pay = o.paytype == 3 ? "" : payment(o.paytype, o.ordernum, o.cost - o.usebalance, s.name);
        o.prepayid = o.paytype == 1 ? pay : "";
        o.payinfo = o.paytype == 2 ? pay : "";
        o.userid = u.id;
        o.sellerid = s.id;
        o.sellername = s.name;
        o.borndate = State.time();
        o.remark = req.get("remark");
        o.peoplename = req.get("peoplename");
        o.peoplephone = req.get("peoplephone");
        o.status = 1;
        state.orders.add(o);
        if (o.usebalance > 0) {
            u.mybalance -= o.usebalance;
            WalletFunctions.log(state, u, 4, o.usebalance, "订单" + o.ordernum + "使用理财余额");
        }
        if (o.paytype == 3) {
            paid(state, o);
        }
        out.add("orderid", o.id).add("status", o.status).add("prepayid", o.prepayid).add("payinfo", o.payinfo);
    }

    /** The Alipay result string names the paid order or top-up in out_trade_no. */
    private void alipayNotice(Request req, Xml out) {
        req.user();
        String result = req.get("zfresult");
        paid(state, result.replaceAll(".*out_trade_no=\"?([^\"&]*).*", "$1"));
    }

    /** The user's orders of a tab (TABS) and producttype (0 any), newest first, 20 a page. */
    private void list(Request req, Xml out) {
        State.User u = req.user();
        int status = req.num("status"), producttype = req.num("producttype");
        List<State.Order> orders = State.newest(state.orders, o -> o.userid.equals(u.id) && !o.deleted
                && (status == 0 || TABS.getOrDefault(status, List.of(status)).contains(o.status))
                && (producttype == 0 || o.producttype == producttype));
        for (State.Order o : req.page(orders, out, 20)) {
            order(o, out);
        }
    }

    /** An order item; its products carry the producttype that the list reads as the order's. */
    private void order(State.Order o, Xml out) {
        out.open("order").add("orderid", o.id).add("ordernum", o.ordernum).add("status", o.status)
                .add("paytype", o.paytype).add("borndate", o.borndate).add("prepayid", o.prepayid)
                .add("payinfo", o.payinfo).add("cost", o.cost).add("totalcost", o.totalcost)
                .add("usebalance", o.usebalance).add("returnmoney", o.returnmoney).add("sellerid", o.sellerid)
                .add("sellername", o.sellername).add("consignee", o.consignee).add("consigneeaddress", o.consigneeaddress)
                .add("pca", o.pca).add("consigneephone", o.consigneephone).add("peoplename", o.peoplename)
                .add("peoplephone", o.peoplephone);
        for (State.OrderLine l : o.lines) {
            out.open("product").add("productid", l.productid).add("title", l.title).add("buycount", l.buycount)
                    .add("logo", l.logo).add("price", l.price).add("coinprice", l.coinprice)
                    .add("moneyreturn", l.moneyreturn).add("producttype", l.producttype).add("normtitle", l.normtitle)
                    .add("indate", l.indate).add("outdate", l.outdate);
            for (String code : l.couponcodes) {
                out.add("couponcode", code);
            }
            out.close();
        }
        out.close();
    }

    /** The user's order of the request's orderid, which must be in one of the statuses given (any when none). */
    private State.Order own(Request req, String refusal, Integer... statuses) {
        State.User u = req.user();
        State.Order o = state.order(req.get("orderid"));
        if (o == null || o.deleted || !o.userid.equals(u.id)) {
            throw refused("订单不存在");
        }
        if (statuses.length > 0 && !List.of(statuses).contains(o.status)) {
            throw refused(refusal);
        }
        return o;
    }

    /** Received: the pending cashback goes to the balance. */
    private void receive(Request req, Xml out) {
        State.Order o = own(req, "该订单不能确认收货", 2, 3);
        State.User u = state.user(o.userid);
        o.status = 4;
        u.fxing -= o.returnmoney;
        u.fxed += o.returnmoney;
        u.mybalance += o.returnmoney;
        if (o.returnmoney > 0) {
            WalletFunctions.log(state, u, 6, o.returnmoney, "订单" + o.ordernum + "返现");
        }
    }

    /** The review becomes a comment of the seller on the order's first product; its level follows the stars. */
    private void review(Request req, Xml out) {
        State.Order o = own(req, "该订单不能评价", 4);
        State.Comment c = new State.Comment();
        c.id = state.newId();
        c.userid = o.userid;
        c.orderid = o.id;
        c.productid = o.lines.get(0).productid;
        c.sellerid = o.sellerid;
        c.content = req.get("content");
        c.time = State.time();
        c.kfstars = req.num("kfstars");
        c.remarkstars = req.num("remarkstars");
        int stars = c.kfstars + c.remarkstars;
        c.commentlevel = stars >= 8 ? 1 : stars >= 6 ? 2 : 3;
        c.images = req.all("comimage");
        state.comments.add(c);
        o.status = 5;
    }

    /** Hides the order; an unpaid one gives back the balance it took. */
    private void delete(Request req, Xml out) {
        State.Order o = own(req, "该订单不能删除", 1, 4, 5, 9);
        o.deleted = true;
        if (o.status == 1 && o.usebalance > 0) {
            State.User u = state.user(o.userid);
            u.mybalance += o.usebalance;
            WalletFunctions.log(state, u, 12, o.usebalance, "订单" + o.ordernum + "取消，退回理财余额");
        }
    }
}
