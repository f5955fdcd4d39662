// Stand-in server for the app's servers: McDrive (mcdrive/*). Its own accounts (login with a
// checked password or a session token, Facebook login, registration, password change and reset),
// device registration, the McDrive content update (services, promotions, conventions), prize QR
// codes (checkprize, redeem) and convention sign-up.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

final class McDrive {

    static final class User {
        String id;
        String username;
        String email;
        String name = "";
        String surname = "";
        String fbuid = "";
        String password;
        String privacy3 = "0";
        final List<Long> conventions = new ArrayList<>();
    }

    private static final class Grant {
        String userId;
        String code;
        long expires;
    }

    private final StandInServer server;
    private final Map<String, Object> data = Util.data("mcdrive.json");
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Grant> tokens = new LinkedHashMap<>();
    private final Map<String, Grant> redeemTokens = new LinkedHashMap<>();
    private final Map<String, String> redeemed = new LinkedHashMap<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final Map<String, Integer> tracked = new LinkedHashMap<>();
    private long nextId = 500;

    McDrive(StandInServer server) {
        this.server = server;
        for (Object o : Json.list(data.get("users"))) {
            Map<String, Object> m = Json.map(o);
            User u = new User();
            u.id = String.valueOf(++nextId);
            u.username = Json.str(m.get("username"), "");
            u.email = Json.str(m.get("email"), "").toLowerCase();
            u.name = Json.str(m.get("name"), "");
            u.surname = Json.str(m.get("surname"), "");
            u.password = Util.hashPassword(Json.str(m.get("password"), Util.token(8)));
            users.put(u.id, u);
        }
    }

    void routes(StandInServer s) {
        s.route("mcdrive/login", r -> sync(this::login, r));
        s.route("mcdrive/logout", r -> sync(this::logout, r));
        s.route("mcdrive/profile", r -> sync(this::changePassword, r));
        s.route("mcdrive/exists", r -> sync(this::exists, r));
        s.route("mcdrive/device", r -> sync(this::device, r));
        s.route("mcdrive/forgot", r -> sync(this::forgot, r));
        s.route("mcdrive/register", r -> sync(this::register, r));
        s.route("mcdrive/fblogin", r -> sync(this::fbLogin, r));
        s.route("mcdrive/tracking", r -> sync(this::tracking, r));
        s.route("mcdrive/photo/*", r -> new Reply(200, "image/png",
                Util.png("photo-" + r.path.substring("mcdrive/photo/".length()).replaceAll("[^A-Za-z0-9]", "") + "_200x200.png")));
        s.route("mcdrive/mcdrive/update", r -> sync(this::update, r));
        s.route("mcdrive/pages/*", this::page);
        s.route("mcdrive/checkprize", r -> sync(this::checkPrize, r));
        s.route("mcdrive/redeem", r -> sync(this::redeem, r));
        s.route("mcdrive/convention/accept", r -> sync(this::acceptConvention, r));
    }

    private synchronized Reply sync(StandInServer.Route route, Req r) throws Exception {
        long now = System.currentTimeMillis();
        tokens.values().removeIf(g -> g.expires < now);
        redeemTokens.values().removeIf(g -> g.expires < now);
        return route.handle(r);
    }

    // ---- helpers

    private static Reply ok(Object data) {
        return Reply.json(200, Json.obj("status", "success", "data", data));
    }

    /** An error reply: {"status":"error","data":{"errors":{field:[message]}}}. */
    private static Reply fail(int code, String field, String message) {
        return Reply.json(code, Json.obj("status", "error", "data", Json.obj("errors", Json.obj(field, Json.arr(message)))));
    }

    private static Map<String, Object> json(User u) {
        return Json.obj("id", u.id, "fbuid", u.fbuid, "email", u.email, "username", u.username, "name", u.name, "surname", u.surname);
    }

    private Map<String, Object> token(User u) {
        Grant g = new Grant();
        g.userId = u.id;
        g.expires = System.currentTimeMillis() + Json.num(data.get("token_days"), 30) * 86400000L;
        String value = Util.token(20);
        tokens.put(value, g);
        return Json.obj("value", value, "expires", Util.date("yyyy-MM-dd HH:mm:ss", g.expires));
    }

    private User userOf(String token) {
        Grant g = token == null ? null : tokens.get(token);
        return g == null ? null : users.get(g.userId);
    }

    private User find(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            String v = field.equals("email") ? u.email : field.equals("username") ? u.username : u.fbuid;
            if (value.equalsIgnoreCase(v)) {
                return u;
            }
        }
        return null;
    }

    private Reply session(User u) {
        return ok(Json.obj("token", token(u), "user", json(u)));
    }

    // ---- accounts

    /** username (or e-mail) and password, or a session token (which is renewed). */
    private Reply login(Req r) {
        String token = r.text("token");
        if (!token.isEmpty()) {
            User u = userOf(token);
            if (u == null) {
                return fail(401, "token", "Sessione scaduta, accedi di nuovo.");
            }
            tokens.remove(token);
            return session(u);
        }
        String name = r.text("username");
        User u = find("username", name);
        if (u == null) {
            u = find("email", name);
        }
        if (u == null || !Util.checkPassword(r.p("password"), u.password)) {
            return fail(401, "login", "Nome utente o password errata.");
        }
        return session(u);
    }

    private Reply logout(Req r) {
        if (tokens.remove(r.text("token")) == null) {
            return fail(401, "token", "Sessione non valida.");
        }
        return Reply.json(200, Json.obj("status", "ok", "data", Json.obj("logged_out", true)));
    }

    private Reply changePassword(Req r) {
        User u = userOf(r.text("token"));
        if (u == null) {
            return fail(401, "token", "Sessione scaduta, accedi di nuovo.");
        }
        String pw = r.p("password") == null ? "" : r.p("password");
        if (!Util.checkPassword(r.p("oldpassword"), u.password)) {
            return fail(422, "oldpassword", "La vecchia password non è corretta.");
        }
        if (pw.length() < Json.num(data.get("password_min"), 6)) {
            return fail(422, "password", "La nuova password è troppo corta.");
        }
        if (!pw.equals(r.p("confirm"))) {
            return fail(422, "confirm", "Le due password non coincidono.");
        }
        u.password = Util.hashPassword(pw);
        tokens.values().removeIf(g -> g.userId.equals(u.id));
        return Reply.json(200, Json.obj("status", "success", "message", "success", "data", Json.obj("token", token(u), "user", json(u))));
    }

    /** Whether a Facebook account is known: by its id, else by e-mail (the id is then linked). */
    private Reply exists(Req r) {
        String fbuid = r.text("fbuid");
        User u = find("fbuid", fbuid);
        String origin = "facebook";
        if (u == null) {
            u = find("email", r.text("email"));
            origin = "email";
            if (u != null && u.fbuid.isEmpty() && !fbuid.isEmpty()) {
                u.fbuid = fbuid;
            } else if (u != null) {
                u = null;
            }
        }
        if (u == null) {
            return ok(Json.obj("origin", "none", "exists", false));
        }
        return ok(Json.obj("origin", origin, "exists", true, "token", token(u), "user", json(u)));
    }

    /** A device id per (ident, type); the same device always gets the same uuid. */
    private Reply device(Req r) {
        String ident = r.text("ident");
        if (ident.isEmpty()) {
            return fail(422, "ident", "Identificativo mancante.");
        }
        String key = r.text("type") + ":" + ident;
        String uuid = devices.computeIfAbsent(key, k -> java.util.UUID.nameUUIDFromBytes(k.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString());
        return ok(Json.obj("uuid", uuid, "type", r.text("type"), "push", r.text("push")));
    }

    private Reply tracking(Req r) {
        String uuid = r.text("uuid");
        boolean known = devices.containsValue(uuid);
        if (known) {
            tracked.merge(uuid, 1, Integer::sum);
        }
        return Reply.json(known ? 200 : 404, Json.obj("status", known ? "ok" : "error", "data",
                Json.obj("tracked", known, "count", known ? tracked.get(uuid) : 0)));
    }

    /** Sets a temporary password and mails it (see standin/outbox). */
    private Reply forgot(Req r) {
        User u = find("email", r.text("email"));
        if (u == null) {
            return fail(404, "email", "Indirizzo non registrato.");
        }
        String pw = Util.token(5);
        u.password = Util.hashPassword(pw);
        tokens.values().removeIf(g -> g.userId.equals(u.id));
        server.mail(u.email, "McDrive: password temporanea", "La tua password temporanea è: " + pw, "");
        return Reply.json(200, Json.obj("status", "ok", "data", Json.obj("sent_to", u.email)));
    }

    private Reply register(Req r) {
        Map<String, Object> errors = new LinkedHashMap<>();
        boolean taken = false;
        String email = r.text("email").toLowerCase();
        String username = r.text("username");
        String pw = r.p("password") == null ? "" : r.p("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.put("email", Json.arr("Indirizzo non valido."));
        } else if (find("email", email) != null) {
            errors.put("email", Json.arr("Indirizzo già registrato."));
            taken = true;
        }
        if (!username.matches("[A-Za-z0-9._-]{3,30}")) {
            errors.put("username", Json.arr("Nome utente non valido."));
        } else if (find("username", username) != null) {
            errors.put("username", Json.arr("Nome utente già in uso."));
            taken = true;
        }
        if (pw.length() < Json.num(data.get("password_min"), 6)) {
            errors.put("password", Json.arr("Password troppo corta."));
        }
        if (!"1".equals(r.text("privacy1")) || !"1".equals(r.text("privacy2"))) {
            errors.put("privacy", Json.arr("Consensi obbligatori mancanti."));
        }
        if (!errors.isEmpty()) {
            return Reply.json(taken ? 409 : 422, Json.obj("status", "error", "data", Json.obj("errors", errors)));
        }
        User u = new User();
        u.id = String.valueOf(++nextId);
        u.email = email;
        u.username = username;
        u.name = r.text("name");
        u.surname = r.text("surname");
        u.privacy3 = r.text("privacy3");
        u.password = Util.hashPassword(pw);
        users.put(u.id, u);
        return session(u);
    }

    private Reply fbLogin(Req r) {
        String fbuid = r.text("fbuid");
        if (fbuid.isEmpty()) {
            return fail(422, "fbuid", "Account Facebook mancante.");
        }
        User u = find("fbuid", fbuid);
        if (u == null) {
            u = find("email", r.text("email"));
            if (u != null && !u.fbuid.isEmpty()) {
                return fail(409, "email", "Indirizzo collegato a un altro account Facebook.");
            }
        }
        if (u == null) {
            if (!"1".equals(r.text("privacy1")) || !"1".equals(r.text("privacy2"))) {
                return fail(422, "privacy", "Consensi obbligatori mancanti.");
            }
            String username = r.text("username").isEmpty() ? r.text("email") : r.text("username");
            if (find("username", username) != null) {
                return fail(409, "username", "Nome utente già in uso.");
            }
            u = new User();
            u.id = String.valueOf(++nextId);
            u.email = r.text("email").toLowerCase();
            u.username = username;
            u.name = r.text("name");
            u.surname = r.text("surname");
            u.privacy3 = r.text("privacy3");
            u.password = Util.hashPassword(Util.token(12));
            users.put(u.id, u);
        }
        u.fbuid = fbuid;
        return session(u);
    }

    // ---- content, prizes, conventions

    private List<Object> items(Req r, String key, String... fields) {
        Map<String, Object> variants = Json.map(data.get("variants"));
        List<Object> out = new ArrayList<>();
        for (Object o : Json.list(data.get(key))) {
            Map<String, Object> m = Json.map(o);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", m.get("id"));
            for (String f : fields) {
                Object v = m.get(f);
                if (f.equals("link") && v != null && v.toString().startsWith("/")) {
                    v = r.base + v.toString().substring(1);
                }
                if (v instanceof Boolean) {
                    // Flags go out as "1"/"0", like qrcodeenabled, which is how the app reads them.
                    v = (Boolean) v ? "1" : "0";
                }
                item.put(f, v);
            }
            Map<String, Object> image = Json.map(m.get("image"));
            Map<String, Object> images = Util.imageSet(r.base, "mcdrive/img/", image, variants, true);
            Map<String, Object> main = Json.map(images.get("a-xhdpi"));
            String url = Json.str(main.get("uri"), "");
            item.put("image", url.substring(url.lastIndexOf('/') + 1));
            item.put("image_url", url);
            item.put("images", images);
            out.add(item);
        }
        return out;
    }

    /** The McDrive content; with latest equal to the current folder (date_apiversion) only latestNews. */
    private Reply update(Req r) {
        String api = Json.str(data.get("api_version"), "v3");
        if (!api.equalsIgnoreCase(r.text("apiVersion"))) {
            return Reply.json(400, Json.obj("status", "error", "error", "unsupported_api_version", "supported", api));
        }
        String date = Json.str(data.get("updated"), "2024_01_01_00_00_00");
        if ((date + "_" + api.toLowerCase()).equals(r.text("latest"))) {
            return Reply.json(200, Json.obj("latestNews", true, "date", date));
        }
        return Reply.json(200, Json.obj("latestNews", false, "date", date, "apiVersion", api, "data", Json.obj(
                "services", items(r, "services", "name", "link"),
                "promotions", items(r, "promotions", "name", "description", "qrcodeenabled", "active"),
                "conventions", items(r, "conventions", "name", "excerpt", "preaccept", "postaccept", "description", "available"))));
    }

    /** The service pages; "nearest" lists the McDrive restaurants nearest to lat/lon. */
    private Reply page(Req r) {
        String name = r.path.substring("mcdrive/pages/".length());
        if (name.equals("nearest")) {
            double lat = Json.dbl(r.p("lat"), Double.NaN);
            double lon = Json.dbl(r.p("lon"), Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lon)) {
                return Reply.html(400, Util.html("McDrive", "<h1>Posizione non disponibile</h1>"));
            }
            List<Object[]> near = new ArrayList<>();
            for (Map<String, Object> s : server.stores.mcdriveSites()) {
                near.add(new Object[]{Stores.metres(lat, lon, Json.dbl(s.get("lat"), 0), Json.dbl(s.get("lng"), 0)), s});
            }
            near.sort(Comparator.comparingDouble(x -> (Double) x[0]));
            StringBuilder html = new StringBuilder("<h1>McDrive vicini</h1><ol>");
            for (Object[] x : near) {
                Map<String, Object> s = Json.map(x[1]);
                double d = (Double) x[0];
                html.append("<li>").append(Util.esc(Json.str(s.get("title"), ""))).append(" - ")
                        .append(Util.esc(s.get("address") + ", " + s.get("city"))).append(" (")
                        .append(d >= 1000 ? Math.round(d / 100) / 10.0 + " km" : Math.round(d) + " m").append(")</li>");
            }
            return Reply.html(200, Util.html("McDrive", html.append("</ol>").toString()));
        }
        Object body = Json.map(data.get("pages")).get(name);
        return body == null ? Reply.html(404, Util.html("McDrive", "<h1>Pagina non trovata</h1>"))
                : Reply.html(200, Util.html("McDrive", body.toString()));
    }

    private Map<String, Object> promotionWithCode(String code) {
        for (Object o : Json.list(data.get("promotions"))) {
            Map<String, Object> p = Json.map(o);
            if (Json.list(p.get("codes")).contains(code)) {
                return p;
            }
        }
        return null;
    }

    /** Always HTTP 200 (the app reads it as text); success replies alone contain the word "success". */
    private Reply prizeFail(String message) {
        return Reply.json(200, Json.obj("status", "error", "data", Json.obj("token", "", "errors", Json.obj("error", message))));
    }

    private Reply checkPrize(Req r) {
        User u = userOf(r.text("token"));
        if (u == null) {
            return prizeFail("Sessione scaduta: accedi di nuovo a McDrive.");
        }
        String code = r.text("code");
        Map<String, Object> promo = promotionWithCode(code);
        if (promo == null || !"1".equals(Json.str(promo.get("qrcodeenabled"), "0"))) {
            return prizeFail("Il codice <b>" + Util.esc(code) + "</b> non &egrave; valido.");
        }
        if (!Boolean.TRUE.equals(promo.get("active"))) {
            return prizeFail("La promozione &egrave; terminata.");
        }
        if (redeemed.containsKey(code)) {
            return prizeFail("Il codice &egrave; gi&agrave; stato utilizzato.");
        }
        Grant g = new Grant();
        g.userId = u.id;
        g.code = code;
        g.expires = System.currentTimeMillis() + 15 * 60000L;
        String token = Util.token(12);
        redeemTokens.put(token, g);
        return Reply.json(200, Json.obj("status", "success", "data", Json.obj("token", token,
                "promotion", promo.get("id"), "message", "<b>Complimenti " + Util.esc(u.name) + "!</b> Hai vinto: " + Util.esc(Json.str(promo.get("prize"), "")))));
    }

    private Reply redeem(Req r) {
        Grant g = redeemTokens.get(r.text("token"));
        String code = r.text("code");
        if (g == null || !g.code.equals(code) || redeemed.containsKey(code)) {
            return Reply.json(200, Json.obj("status", "error", "data", Json.obj("message", "Offerta non pi&ugrave; disponibile.")));
        }
        redeemTokens.remove(r.text("token"));
        redeemed.put(code, g.userId);
        return Reply.json(200, Json.obj("status", "success", "data", Json.obj("message",
                "Offerta accettata: mostra questa schermata alla cassa.", "code", code)));
    }

    private Reply acceptConvention(Req r) {
        User u = userOf(r.text("token"));
        if (u == null) {
            return fail(401, "convention", "Sessione scaduta: accedi di nuovo a McDrive.");
        }
        long id = Json.num(r.text("convention"), -1);
        Map<String, Object> conv = null;
        for (Object o : Json.list(data.get("conventions"))) {
            if (Json.num(Json.map(o).get("id"), -2) == id) {
                conv = Json.map(o);
            }
        }
        if (conv == null) {
            return fail(404, "convention", "Convenzione non trovata.");
        }
        if (!Boolean.TRUE.equals(conv.get("available"))) {
            return fail(410, "convention", "La convenzione <b>" + Util.esc(Json.str(conv.get("name"), "")) + "</b> non &egrave; pi&ugrave; disponibile.");
        }
        if (u.conventions.contains(id)) {
            return fail(409, "convention", "Hai gi&agrave; aderito a questa convenzione.");
        }
        u.conventions.add(id);
        return Reply.json(200, Json.obj("status", "ok", "data", Json.obj("convention", id, "conventions", Json.copy(u.conventions))));
    }
}
