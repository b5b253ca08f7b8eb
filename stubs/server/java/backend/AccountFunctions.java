/*
 * Stand-in for the hotel backend's account functions: phone codes, registration, login, passwords, the user's
 * profile, feedback, text pages and the version check.
 */
package backend;

import java.util.Random;
import java.util.UUID;

class AccountFunctions {
    private final State state;
    private final Random random = new Random();

    AccountFunctions(HotelServer server) {
        state = server.state();
        server.handle("getphonecode", this::phonecode);
        server.handle("registphone", this::regist);
        server.handle("sj_login", this::login);
        server.handle("findpassword", this::findPassword);
        server.handle("updatepassword", this::updatePassword);
        server.handle("userdetail", (req, out) -> user(req.user(), out));
        server.handle("updateuser", this::updateUser);
        server.handle("feedback", this::feedback);
        server.handle("registintro", this::text);
        server.handle("moneyhelp", this::text);
        server.handle("coinrule", this::text);
        server.handle("upgrade", this::upgrade);
    }

    /** Checks the password and issues a fresh ut. */
    private void login(Request req, Xml out) {
        State.User u = state.userByPhone(req.get("account"));
        if (u == null || !u.password.equals(req.get("password"))) {
            throw new HotelServer.Fail("3001", "账号或密码不正确");
        }
        newUt(u);
        user(u, out);
    }

    /** Sends (logs) a fresh 6-digit code for phone and codetag: 1 register (new phone), 4 find password (a user's). */
    private void phonecode(Request req, Xml out) {
        String phone = req.get("phone"), codetag = req.get("codetag");
        boolean registered = state.userByPhone(phone) != null;
        if (codetag.equals("1") && registered) {
            throw new HotelServer.Fail("1004", "该手机号已注册");
        }
        if (codetag.equals("4") && !registered) {
            throw new HotelServer.Fail("1004", "该手机号未注册");
        }
        State.Sms sms = new State.Sms();
        sms.phone = phone;
        sms.codetag = codetag;
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.expires = System.currentTimeMillis() + 10 * 60 * 1000;
        state.sms.put(phone + "/" + codetag, sms);
        state.log("SMS to " + phone + ": 您的验证码是" + sms.code + "，10分钟内有效。");
    }

    /** Creates the user of a checked code, linked to the referrer's phone, and logs them in. */
    private void regist(Request req, Xml out) {
        if (state.userByPhone(req.get("phone")) != null) {
            throw new HotelServer.Fail("1004", "该手机号已注册");
        }
        State.User referrer = state.userByPhone(req.get("referrer"));
        if (!req.get("referrer").isEmpty() && referrer == null) {
            throw new HotelServer.Fail("1004", "推荐人不存在");
        }
        checkCode(req, "1");
        State.User u = new State.User();
        u.id = state.newId();
        u.phone = req.get("phone");
        u.password = req.get("password");
        u.username = req.get("username");
        u.referrer = referrer == null ? "" : referrer.id;
        u.regtime = State.time();
        newUt(u);
        state.users.add(u);
        out.add("userid", u.id).add("phone", u.phone).add("ut", u.ut);
    }

    private void findPassword(Request req, Xml out) {
        State.User u = state.userByPhone(req.get("phone"));
        if (u == null) {
            throw new HotelServer.Fail("1004", "该手机号未注册");
        }
        checkCode(req, "4");
        u.password = req.get("newpassword");
    }

    /** Changes the logged-in user's password after checking the phone and old password; the ut stays. */
    private void updatePassword(Request req, Xml out) {
        State.User u = req.user();
        if (!u.phone.equals(req.get("phone")) || !u.password.equals(req.get("password"))) {
            throw new HotelServer.Fail("1004", "原密码错误");
        }
        u.password = req.get("newpassword");
    }

    private void updateUser(Request req, Xml out) {
        State.User u = req.user();
        u.logo = req.get("logo");
        u.username = u.nickname = req.get("nickname");  // the My tab shows the username: it takes the edited nickname
        u.sex = req.num("sex");
        u.borndate = req.get("borndate");
    }

    /** Keeps the feedback, with the user when one is logged in. */
    private void feedback(Request req, Xml out) {
        State.User u = req.userOrNull();
        State.Feedback f = new State.Feedback();
        f.userid = u == null ? "" : u.id;
        f.title = req.get("title");
        f.content = req.get("content");
        f.email = req.get("email");
        f.time = State.time();
        state.feedbacks.add(f);
    }

    /** The HTML page named by the function id. */
    private void text(Request req, Xml out) {
        out.html("content", state.texts.getOrDefault(req.functionid(), ""));
    }

    /** Uses up the unexpired code sent to the request's phone for codetag. */
    private void checkCode(Request req, String codetag) {
        State.Sms sms = state.sms.get(req.get("phone") + "/" + codetag);
        if (sms == null || !sms.code.equals(req.get("code")) || sms.expires < System.currentTimeMillis()) {
            throw new HotelServer.Fail("1004", "验证码错误或已过期");
        }
        state.sms.remove(req.get("phone") + "/" + codetag);
    }

    /** A fresh ut, which ends the user's login elsewhere. */
    private static void newUt(State.User u) {
        u.ut = UUID.randomUUID().toString().replace("-", "");
    }

    private void user(State.User u, Xml out) {
        State.User referrer = state.user(u.referrer);
        out.add("userid", u.id).add("username", u.username).add("nickname", u.nickname).add("telephone", u.phone)
                .add("logo", u.logo).add("coints", u.coints).add("sex", u.sex).add("borndate", u.borndate)
                .add("isrz", u.isrz).add("ut", u.ut)
                .add("refername", referrer == null ? "" : referrer.username)
                .add("referphone", referrer == null ? "" : referrer.phone);
    }

    private void upgrade(Request req, Xml out) {
        State.Version v = state.version;
        boolean newer = compare(v.version, req.head("clientversion")) > 0;
        out.add("isupdate", newer ? 1 : 0).add("ismust", newer ? v.ismust : 0).add("version", v.version)
                .add("title", v.title).add("sourceurl", v.sourceurl).add("intro", v.intro);
    }

    /** Compares dotted versions number by number: 1.10 is newer than 1.9. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Request.toInt(x[i]) : 0, i < y.length ? Request.toInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
