/*
 * Stand-in for the hotel backend's account functions: phone codes, registration, login, passwords, the user's
 * profile, feedback, text pages and the version check.
 */
package backend;

import java.util.UUID;

class AccountFunctions {
    private final State state;

    AccountFunctions(HotelServer server) {
        state = server.state();
        server.handle("getphonecode", HotelServer::unknown);
        server.handle("registphone", HotelServer::unknown);
        server.handle("sj_login", this::login);
        server.handle("findpassword", HotelServer::unknown);
        server.handle("updatepassword", HotelServer::unknown);
        server.handle("userdetail", (req, out) -> user(req.user(), out));
        server.handle("updateuser", HotelServer::unknown);
        server.handle("feedback", HotelServer::unknown);
        server.handle("registintro", HotelServer::unknown);
        server.handle("moneyhelp", HotelServer::unknown);
        server.handle("coinrule", HotelServer::unknown);
        server.handle("upgrade", this::upgrade);
    }

    /** Checks the password and issues a fresh ut, which ends the user's login elsewhere. */
    private void login(Request req, Xml out) {
        State.User u = state.userByPhone(req.get("account"));
        if (u == null || !u.password.equals(req.get("password"))) {
            throw new HotelServer.Fail("3001", "账号或密码不正确");
        }
        u.ut = UUID.randomUUID().toString().replace("-", "");
        user(u, out);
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
