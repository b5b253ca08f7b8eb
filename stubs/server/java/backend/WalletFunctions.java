/*
 * Stand-in for the hotel backend's wallet, referral and coin functions: wallet summary, balance log, withdrawals,
 * bank card, recharge, referral code and members, coins.
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

class WalletFunctions {
    private final State state;
    private final String url;

    WalletFunctions(HotelServer server) {
        state = server.state();
        url = server.url();
        state.files.put("coinrule.htm", state.texts.getOrDefault("coinrule", "").getBytes(UTF_8));
        server.handle("myfxsituation", this::summary);
        server.handle("myinoutdetail", this::balanceLog);
        server.handle("mytxlist", this::withdrawals);
        server.handle("applytx", this::withdraw);
        server.handle("bindbank", this::bindBank);
        server.handle("charge", this::charge);
        server.handle("refercode", this::referCode);
        server.handle("myvip", this::members);
        server.handle("vipdetail", this::memberList);
        server.handle("getviplog", this::memberLog);
        server.handle("mygold", this::coins);
        server.handle("getmycointlog", this::coinLog);
    }

    /** Adds a balance log entry (types as InOutDetailActivity labels them) with the user's balance after it. */
    static void log(State state, State.User u, int type, int price, String intro) {
        State.WalletLog l = new State.WalletLog();
        l.userid = u.id;
        l.time = State.time();
        l.type = type;
        l.price = price;
        l.balance = u.mybalance;
        l.intro = intro;
        state.walletlogs.add(l);
    }

    /** A page of the entries (of the implied size where the client sends none) after their totalcount. */
    private static <T> List<T> counted(Request req, Xml out, List<T> entries, int implied) {
        out.add("totalcount", entries.size());
        return req.page(entries, out, implied);
    }

    private void summary(Request req, Xml out) {
        State.User u = req.user();
        out.add("mybalance", u.mybalance).add("lastincome", u.lastincome).add("ljincome", u.ljincome)
                .add("commission", u.commission).add("fxing", u.fxing).add("fxed", u.fxed).add("recharge", u.recharge)
                .add("txed", u.txed).add("txing", u.txing).add("isbandbank", u.bankid.isEmpty() ? 0 : 1)
                .add("bankid", u.bankid).add("bankname", u.bankname).add("bankcard", u.bankcard)
                .add("bankuname", u.bankuname).add("bankopen", u.bankopen).add("bankaddress", u.bankaddress)
                .add("lcsylxd", u.lcsylxd);
    }

    /** The balance log of a type (0 all), newest first. */
    private void balanceLog(Request req, Xml out) {
        State.User u = req.user();
        int type = req.num("type");
        for (State.WalletLog l : counted(req, out, State.newest(state.walletlogs,
                x -> x.userid.equals(u.id) && (type == 0 || x.type == type)), 0)) {
            out.open("detail").add("price", l.price).add("time", l.time).add("type", l.type).add("intro", l.intro)
                    .add("balance", l.balance).add("reason", l.reason).close();
        }
    }

    /** The withdrawals of a status (1 pending, 2 paid out, 3 returned; 0 all), newest first. */
    private void withdrawals(Request req, Xml out) {
        State.User u = req.user();
        int status = req.num("status");
        for (State.Withdrawal w : counted(req, out, State.newest(state.withdrawals,
                x -> x.userid.equals(u.id) && (status == 0 || x.status == status)), 0)) {
            out.open("tx").add("price", w.price).add("time", w.time).add("status", w.status)
                    .add("txmoney", w.txmoney).close();
        }
    }

    /** A pending withdrawal to the bound card: the amount leaves the balance for txing until the back office pays. */
    private void withdraw(Request req, Xml out) {
        State.User u = req.user();
        int price = req.num("price");
        if (u.bankid.isEmpty()) {
            throw OrderFunctions.refused("请先绑定银行卡");
        } else if (price < 50000) {
            throw OrderFunctions.refused("每次提现不少于500元");
        } else if (price > u.mybalance) {
            throw OrderFunctions.refused("提现金额不能大于账户余额");
        }
        State.Withdrawal w = new State.Withdrawal();
        w.id = state.newId();
        w.userid = u.id;
        w.bankid = u.bankid;
        w.time = State.time();
        w.price = w.txmoney = price;
        w.status = 1;
        state.withdrawals.add(w);
        u.mybalance -= price;
        u.txing += price;
        log(state, u, 10, price, "提现到" + u.bankname);
    }

    /** Binds or replaces the user's one card; answers its bankid. */
    private void bindBank(Request req, Xml out) {
        State.User u = req.user();
        u.bankid = u.bankid.isEmpty() ? state.newId() : u.bankid;
        u.bankname = req.get("bankname");
        u.bankcard = req.get("bankcard");
        u.bankuname = req.get("bankuname");
        u.bankopen = req.get("bankopen");
        u.bankaddress = req.get("bankaddress");
        out.add("bankid", u.bankid);
    }

    /** A top-up waiting for its payment; OrderFunctions.paid adds it to the balance once the payment is confirmed. */
    private void charge(Request req, Xml out) {
        State.User u = req.user();
        State.Recharge r = new State.Recharge();
        r.price = req.num("price");
        if (r.price <= 0) {
            throw OrderFunctions.refused("请输入充值金额");
        }
        r.paytype = req.num("paytype");
        r.orderno = OrderFunctions.number(state.newId());
        String pay = OrderFunctions.payment(r.paytype, r.orderno, r.price, "理财余额充值");
        r.prepayid = r.paytype == 1 ? pay : "";
        r.payinfo = r.paytype == 2 ? pay : "";
        r.userid = u.id;
        r.time = State.time();
        state.recharges.add(r);
        out.add("prepayid", r.prepayid).add("payinfo", r.payinfo).add("ordernum", r.orderno).add("orderid", r.orderno);
    }

    /** The referral code (the phone), the share link carrying it and the seller, and a QR code of the link. */
    private void referCode(Request req, Xml out) {
        State.User u = req.user();
        String sellerid = req.get("sellerid").replaceAll("\\W", "");
        String share = url + "/register?referrer=" + u.phone + (sellerid.isEmpty() ? "" : "&sellerid=" + sellerid);
        String name = "qr_" + u.phone + "_" + sellerid + ".png";
        try {
            BitMatrix m = new QRCodeWriter().encode(share, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    image.setRGB(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            state.files.put(name, png.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
        out.add("ewmurl", url + "/upload/" + name).add("ewmcontent", share).add("telephone", u.phone);
    }

    /** The level (1..3) of member in u's downline, following referrers up; 0 when not in it. */
    private int level(State.User u, State.User member) {
        State.User x = member;
        for (int level = 1; level <= 3 && x != null; level++) {
            if (x.referrer.equals(u.id)) {
                return level;
            }
            x = state.user(x.referrer);
        }
        return 0;
    }

    /** newcount: members registered today; totalcount; total1..3 by level. */
    private void members(Request req, Xml out) {
        State.User u = req.user();
        int[] counts = new int[5];
        for (State.User x : state.users) {
            int level = level(u, x);
            if (level > 0) {
                counts[0] += x.regtime.startsWith(State.time().substring(0, 10)) ? 1 : 0;
                counts[1]++;
                counts[level + 1]++;
            }
        }
        out.add("newcount", counts[0]).add("totalcount", counts[1]).add("total1", counts[2]).add("total2", counts[3])
                .add("total3", counts[4]);
    }

    /** The members of a level (0 all), newest first, 20 a page. */
    private void memberList(Request req, Xml out) {
        State.User u = req.user();
        int level = req.num("level");
        List<State.User> members = State.newest(state.users,
                x -> level(u, x) > 0 && (level == 0 || level(u, x) == level));
        members.sort(Comparator.comparing((State.User x) -> x.regtime).reversed());
        for (State.User x : counted(req, out, members, 20)) {
            out.open("user").add("vipuserid", x.id).add("username", x.username).add("telephone", x.phone)
                    .add("remtime", x.regtime).add("areatitle", x.areatitle).add("level", level(u, x)).close();
        }
    }

    /** A member's paid orders (status 2..5), newest first, 10 a page. */
    private void memberLog(Request req, Xml out) {
        State.User u = req.user();
        State.User member = state.user(req.get("vipuserid"));
        if (member == null || level(u, member) == 0) {
            throw OrderFunctions.refused("会员不存在");
        }
        for (State.Order o : counted(req, out, State.newest(state.orders,
                x -> x.userid.equals(member.id) && x.status >= 2 && x.status <= 5), 10)) {
            out.open("log").add("price", o.cost).add("buytime", o.borndate).close();
        }
    }

    /** The coin page's ads (advtype 2), the coin rule page and the user's coins. */
    private void coins(Request req, Xml out) {
        State.User u = req.user();
        out.open("topadvs");
        for (State.Ad a : state.ads) {
            if (a.advtype == 2) {
                out.open("topadv").add("title", a.title).add("logo", a.logo).add("linktype", a.linktype)
                        .add("linkcontent", a.linkcontent).add("producttype", a.producttype).close();
            }
        }
        out.close().add("rulelink", url + "/upload/coinrule.htm").add("coints", u.coints);
    }

    private void coinLog(Request req, Xml out) {
        State.User u = req.user();
        for (State.CoinLog l : req.page(State.newest(state.coinlogs, l -> l.userid.equals(u.id)), out)) {
            out.open("log").add("detail", l.detail).add("usedcount", l.usedcount).add("surpluscount", l.surpluscount)
                    .add("usedtime", l.usedtime).add("type", l.type).close();
        }
    }
}
