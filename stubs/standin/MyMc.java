// Stand-in server for the app's servers: MyMc accounts (mymc/*). Accounts register with their
// privacies, get activated through a mailed link, log in with a checked password (stored as a
// salted hash) and receive bearer tokens per app; profile, password, privacies and social links
// can be changed, accounts disabled and reactivated. Mails go to the server's outbox
// (GET standin/outbox?to=<address>), whose links are answered by mymc/confirm?code=.
package standin;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/**
 * Keeps accounts, bearer tokens and one-time mail codes in in-memory maps, seeding users from the
 * users list of mymc.json with ids counted up from 1001 and hashed passwords. Every route goes
 * through the synchronized sync, which first drops expired tokens and codes and then lets
 * Util.checkVapi reject the request before the handler runs, so handlers work on the maps under
 * this object's lock. The register, resend, reactivate and forgot endpoints mint a code with
 * newCode and mail a link to it, and confirm uses that code once to change the account's status or
 * password according to the code's kind. userFor, issueToken, newCode, takeCode and sweep are
 * synchronized themselves, so other classes can call them without going through a route.
 */
final class MyMc {

    static final class User {
        String id;
        String email;
        String firstName = "";
        String lastName = "";
        String birthday = "";
        String gender = "";
        String tutorEmail = "";
        String password;
        /** active, pending (mail not confirmed), tutor (waiting for the tutor), disabled. */
        String status = "active";
        boolean surveyDone;
        int surveyAlerts;
        final Map<String, String> surveyAnswers = new LinkedHashMap<>();
        final Map<String, Boolean> summerPlays = new LinkedHashMap<>();
        final Map<String, Map<String, String>> privacies = new LinkedHashMap<>();
        final Map<String, String> profile = new LinkedHashMap<>();
        final Map<String, String> social = new LinkedHashMap<>();
    }

    static final class Token {
        String value;
        String userId;
        String appId;
        long created;
        long used;
    }

    /** A one-time code: mail links (activate, tutor, reactivate, reset) and profiling exchanges. */
    static final class Code {
        String kind;
        String userId;
        long expires;
    }

    private static final DateTimeFormatter BIRTHDAY = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final List<String> PROVIDERS = List.of("facebook", "google", "twitter", "instagram");

    private final StandInServer server;
    final Map<String, Object> data = Util.data("mymc.json");
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, Code> codes = new LinkedHashMap<>();
    private long nextId = 1000;

    MyMc(StandInServer server) {
        this.server = server;
        for (Object o : Json.list(data.get("users"))) {
            Map<String, Object> u = Json.map(o);
            User user = new User();
            user.id = String.valueOf(++nextId);
            user.email = Json.str(u.get("email"), "").toLowerCase();
            user.firstName = Json.str(u.get("first_name"), "");
            user.lastName = Json.str(u.get("last_name"), "");
            user.birthday = Json.str(u.get("birthday"), "");
            user.gender = Json.str(u.get("gender"), "");
            user.status = Json.str(u.get("status"), "active");
            user.tutorEmail = Json.str(u.get("tutor_email"), "");
            user.password = Util.hashPassword(Json.str(u.get("password"), Util.token(8)));
            for (Map.Entry<String, Object> p : Json.map(u.get("privacies")).entrySet()) {
                user.privacies.put(p.getKey(), privacy(p.getValue().toString(), mainAppId(), "0"));
            }
            for (Map.Entry<String, Object> p : Json.map(u.get("social")).entrySet()) {
                user.social.put(p.getKey(), p.getValue().toString());
            }
            users.put(user.id, user);
        }
    }

    void routes(StandInServer s) {
        s.route("mymc/appinfo", r -> sync(this::appInfo, r));
        s.route("mymc/docs/*", this::doc);
        s.route("mymc/login", r -> sync(this::login, r));
        s.route("mymc/mail/check", r -> sync(this::mailCheck, r));
        s.route("mymc/user", r -> sync(this::user, r));
        s.route("mymc/social/check", r -> sync(this::socialCheck, r));
        s.route("mymc/social", r -> sync(this::socialLogout, r));
        s.route("mymc/activate/resend", r -> sync(this::activationResend, r));
        s.route("mymc/tutor/resend", r -> sync(this::tutorResend, r));
        s.route("mymc/reactivate", r -> sync(this::reactivate, r));
        s.route("mymc/password/forgot", r -> sync(this::forgot, r));
        s.route("mymc/password", r -> sync(this::changePassword, r));
        s.route("mymc/sessions", r -> sync(this::sessions, r));
        s.route("mymc/token", r -> sync(this::appToken, r));
        s.route("mymc/confirm", r -> sync(this::confirm, r));
    }

    private synchronized Reply sync(StandInServer.Route route, Req r) throws Exception {
        sweep();
        Reply wrong = Util.checkVapi(r, "MYMC");
        return wrong != null ? wrong : route.handle(r);
    }

    // ---- shared with Profiling and Wallet (callers hold no lock: these are synchronized)

    /** The canonical id of a known app (ids and aliases from mymc.json), or null. */
    String app(String id) {
        if (id == null) {
            return null;
        }
        for (Object o : Json.list(data.get("apps"))) {
            Map<String, Object> a = Json.map(o);
            if (id.equals(a.get("id")) || Json.list(a.get("aliases")).contains(id)) {
                return Json.str(a.get("id"), id);
            }
        }
        return null;
    }

    private String mainAppId() {
        return Json.str(Json.map(Json.list(data.get("apps")).get(0)).get("id"), "mymc");
    }

    private Map<String, Object> appData(String canonical) {
        for (Object o : Json.list(data.get("apps"))) {
            if (canonical.equals(Json.map(o).get("id"))) {
                return Json.map(o);
            }
        }
        return Json.obj();
    }

    /**
     * The user of the request's bearer token, or null when the token is unknown or expired. With
     * app set, only tokens issued for that app count. Disabled and unconfirmed accounts count only
     * with anyStatus.
     */
    synchronized User userFor(Req r, String app, boolean anyStatus) {
        return userForToken(r.bearer(), app, anyStatus);
    }

    synchronized User userForToken(String t, String app, boolean anyStatus) {
        Token token = t == null ? null : tokens.get(t);
        long days = Json.num(data.get("token_days"), 30);
        if (token == null || System.currentTimeMillis() - token.created > days * 86400000L) {
            return null;
        }
        if (app != null && !app.equals(token.appId)) {
            return null;
        }
        User u = users.get(token.userId);
        if (u == null || (!anyStatus && !u.status.equals("active"))) {
            return null;
        }
        token.used = System.currentTimeMillis();
        return u;
    }

    synchronized String issueToken(User u, String app) {
        Token t = new Token();
        t.value = Util.token(20);
        t.userId = u.id;
        t.appId = app;
        t.created = System.currentTimeMillis();
        t.used = t.created;
        tokens.put(t.value, t);
        return t.value;
    }

    synchronized String newCode(String kind, User u, long minutes) {
        Code c = new Code();
        c.kind = kind;
        c.userId = u.id;
        c.expires = System.currentTimeMillis() + minutes * 60000L;
        String value = Util.token(16);
        codes.put(value, c);
        return value;
    }

    /** The user of a valid code of this kind; the code is used up. */
    synchronized User takeCode(String value, String kind) {
        Code c = value == null ? null : codes.get(value);
        if (c == null || !c.kind.equals(kind) || c.expires < System.currentTimeMillis()) {
            return null;
        }
        codes.remove(value);
        return users.get(c.userId);
    }

    static Map<String, Object> json(User u) {
        List<Object> privacies = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> p : u.privacies.entrySet()) {
            privacies.add(Json.obj("name", p.getKey(), "value", p.getValue().get("value"),
                    "app_id", p.getValue().get("app_id"), "tutor_id", p.getValue().get("tutor_id")));
        }
        List<Object> profile = new ArrayList<>();
        for (Map.Entry<String, String> p : u.profile.entrySet()) {
            profile.add(Json.obj("name", p.getKey(), "value", p.getValue()));
        }
        List<Object> social = new ArrayList<>();
        for (Map.Entry<String, String> s : u.social.entrySet()) {
            social.add(Json.obj("provider", s.getKey(), "uid", s.getValue()));
        }
        return Json.obj("id", u.id, "email", u.email, "first_name", u.firstName, "last_name", u.lastName,
                "birthday", u.birthday, "gender", u.gender, "suggested_tutor", u.tutorEmail, "status", u.status,
                "privacies", privacies, "profile", profile, "social", social);
    }

    // ---- helpers

    private static Map<String, String> privacy(String value, String appId, String tutorId) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("value", "1".equals(value) || "true".equals(value) ? "1" : "0");
        p.put("app_id", appId);
        p.put("tutor_id", tutorId);
        return p;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User bySocial(String provider, String uid) {
        for (User u : users.values()) {
            if (uid.equals(u.social.get(provider))) {
                return u;
            }
        }
        return null;
    }

    private static boolean validEmail(String e) {
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static LocalDate birthday(String s) {
        try {
            LocalDate d = LocalDate.parse(s, BIRTHDAY);
            return d.isAfter(LocalDate.now()) ? null : d;
        } catch (Exception e) {
            return null;
        }
    }

    private static String gender(String g) {
        switch (g.toLowerCase()) {
            case "m": case "male": return "M";
            case "f": case "female": return "F";
            default: return null;
        }
    }

    private Reply noApp(Req r) {
        return Util.mymcError(400, Util.err("application", "application", "invalid_app_id"), null);
    }

    private Reply needPost(Req r, String... methods) {
        for (String m : methods) {
            if (r.method.equals(m)) {
                return null;
            }
        }
        return Util.mymcError(405, Util.err("generic", "method", "not_allowed"), null);
    }

    private Reply invalidToken() {
        return Util.mymcError(401, Util.invalidToken(), null);
    }

    private Map<String, Object> userData(User u, String token) {
        return Json.obj("user", json(u), "token", token);
    }

    private void mailLink(Req r, String to, String kind, User u, String subject, String text) {
        String code = newCode(kind, u, Json.num(data.get("link_minutes"), 1440));
        String link = r.base + "mymc/confirm?code=" + code;
        server.mail(to, subject, text + "\n" + link, link);
    }

    /**
     * Checks and applies profile fields (register and patch). Returns the validation errors; on
     * errors nothing is changed.
     */
    private Map<String, Object> applyProfile(Req r, User u, boolean creating) {
        Map<String, Object> errors = new LinkedHashMap<>();
        String email = r.text("email").toLowerCase();
        String first = r.text("first_name");
        String last = r.text("last_name");
        String gender = r.text("gender");
        String birthday = r.text("birthday");
        String password = r.p("password") == null ? "" : r.p("password");
        String tutor = r.text("tutor_email").toLowerCase();
        if (creating || r.params.containsKey("email")) {
            if (email.isEmpty()) {
                Util.addErr(errors, "validation", "email", "required");
            } else if (!validEmail(email)) {
                Util.addErr(errors, "validation", "email", "invalid");
            }
        }
        if ((creating || r.params.containsKey("first_name")) && first.isEmpty()) {
            Util.addErr(errors, "validation", "first_name", "required");
        }
        if ((creating || r.params.containsKey("last_name")) && last.isEmpty()) {
            Util.addErr(errors, "validation", "last_name", "required");
        }
        if ((creating || r.params.containsKey("gender")) && gender(gender) == null) {
            Util.addErr(errors, "validation", "gender", gender.isEmpty() ? "required" : "invalid");
        }
        LocalDate born = null;
        if (creating || r.params.containsKey("birthday")) {
            born = birthday(birthday);
            if (born == null) {
                Util.addErr(errors, "validation", "birthday", birthday.isEmpty() ? "required" : "invalid");
            }
        }
        int min = (int) Json.num(data.get("password_min"), 8);
        if ((creating || r.params.containsKey("password")) && password.length() < min) {
            Util.addErr(errors, "validation", "password", password.isEmpty() ? "required" : "too_short");
        }
        boolean minor = born != null && Period.between(born, LocalDate.now()).getYears() < Json.num(data.get("min_age"), 14);
        String tutorEmail = tutor.isEmpty() ? u.tutorEmail : tutor;
        if (minor && (tutorEmail.isEmpty() || !validEmail(tutorEmail) || tutorEmail.equalsIgnoreCase(email.isEmpty() ? u.email : email))) {
            Util.addErr(errors, "tutor", "tutor_email", tutorEmail.isEmpty() ? "required" : "invalid");
        }
        if (!errors.isEmpty()) {
            return errors;
        }
        if (!email.isEmpty()) {
            u.email = email;
        }
        if (r.params.containsKey("first_name")) {
            u.firstName = first;
        }
        if (r.params.containsKey("last_name")) {
            u.lastName = last;
        }
        if (r.params.containsKey("gender")) {
            u.gender = gender(gender);
        }
        if (born != null) {
            u.birthday = birthday;
        }
        if (!password.isEmpty()) {
            u.password = Util.hashPassword(password);
        }
        if (!tutor.isEmpty()) {
            u.tutorEmail = tutor;
        }
        if (minor && creating) {
            u.status = "tutor";
        }
        return errors;
    }

    /** The privacies and profile[...] values of the request. */
    private void applyPrivacies(Req r, User u) {
        for (Map<String, String> p : r.indexed("privacies")) {
            String name = p.get("name");
            if (name != null && !name.isEmpty()) {
                String appId = p.get("app_id") == null || p.get("app_id").equals("null") ? mainAppId() : p.get("app_id");
                String tutorId = u.status.equals("tutor") ? "1" : "0";
                u.privacies.put(name, privacy(p.get("value"), appId, tutorId));
            }
        }
        u.profile.putAll(r.keyed("profile"));
    }

    /** Links social[i][provider|access_token]; returns errors for accounts linked to someone else. */
    private Map<String, Object> applySocial(Req r, User u, String group) {
        Map<String, Object> errors = new LinkedHashMap<>();
        for (Map<String, String> s : r.indexed("social")) {
            String provider = s.get("provider");
            String uid = s.get("access_token");
            if (provider == null || uid == null || uid.isEmpty() || !PROVIDERS.contains(provider)) {
                continue;
            }
            User other = bySocial(provider, uid);
            if (other != null && other != u) {
                Util.addErr(errors, group, "social." + provider, "already_linked");
            }
        }
        if (errors.isEmpty()) {
            for (Map<String, String> s : r.indexed("social")) {
                if (PROVIDERS.contains(s.get("provider")) && s.get("access_token") != null && !s.get("access_token").isEmpty()) {
                    u.social.put(s.get("provider"), s.get("access_token"));
                }
            }
        }
        return errors;
    }

    /** Required privacies of the app that the user has not accepted. */
    private Map<String, Object> missingPrivacies(User u, String app) {
        Map<String, Object> errors = new LinkedHashMap<>();
        for (Object o : Json.list(appData(app).get("privacies"))) {
            Map<String, Object> p = Json.map(o);
            String name = Json.str(p.get("name"), "");
            Map<String, String> mine = u.privacies.get(name);
            if ("1".equals(Json.str(p.get("required"), "0")) && (mine == null || !"1".equals(mine.get("value")))) {
                Util.addErr(errors, "privacies", name, "required");
            }
        }
        return errors;
    }

    // ---- endpoints

    private Reply appInfo(Req r) {
        String app = app(r.p("app_id"));
        if (app == null) {
            return noApp(r);
        }
        Map<String, Object> a = appData(app);
        List<Object> privacies = new ArrayList<>();
        for (Object o : Json.list(a.get("privacies"))) {
            Map<String, Object> p = Json.map(o);
            String doc = Json.str(p.get("doc"), "");
            privacies.add(Json.obj("name", Json.str(p.get("name"), ""), "pretty_name", Json.str(p.get("pretty_name"), ""),
                    "value", "0", "app_id", r.p("app_id"), "tutor_id", "0",
                    "required", Json.str(p.get("required"), "0"), "replace_field", Json.str(p.get("replace_field"), ""),
                    "url", doc.isEmpty() ? "" : r.base + "mymc/docs/" + doc));
        }
        return Util.mymc(Json.obj("app", Json.obj("id", app, "name", a.get("name")), "privacies", privacies));
    }

    private Reply doc(Req r) {
        String name = r.path.substring("mymc/docs/".length());
        Object text = Json.map(data.get("docs")).get(name);
        return text == null ? Reply.html(404, Util.html("Documento", "<h1>Documento non trovato</h1>"))
                : Reply.html(200, Util.html(name, text.toString()));
    }

    private Reply login(Req r) {
        Reply m = needPost(r, "POST");
        if (m != null) {
            return m;
        }
        String app = app(r.p("app_id"));
        if (app == null) {
            return noApp(r);
        }
        User u = byEmail(r.text("email"));
        if (u == null || !Util.checkPassword(r.p("password"), u.password)) {
            return Util.mymcError(401, Util.err("user", "credentials", "invalid"), null);
        }
        // Replies that send the user to another screen still carry the account and a token.
        String token = issueToken(u, app);
        Map<String, Object> data = userData(u, token);
        switch (u.status) {
            case "disabled":
                return Util.mymcError(403, Util.err("user", "user", "user_disabled"), data);
            case "pending":
                return Util.mymcError(403, Util.err("user", "user", "pending_activation"), data);
            case "tutor":
                return Util.mymcError(403, Util.err("tutor", "tutor", "pending_approval"), data);
            default:
        }
        Map<String, Object> errors = new LinkedHashMap<>();
        for (String[] f : new String[][]{{"first_name", u.firstName}, {"last_name", u.lastName}, {"birthday", u.birthday}, {"gender", u.gender}}) {
            if (f[1] == null || f[1].isEmpty()) {
                Util.addErr(errors, "validation", f[0], "required");
            }
        }
        errors.putAll(missingPrivacies(u, app));
        if (!errors.isEmpty()) {
            return Util.mymcError(422, errors, data);
        }
        return Util.mymc(data);
    }

    private Reply mailCheck(Req r) {
        Reply m = needPost(r, "POST");
        if (m != null) {
            return m;
        }
        if (app(r.p("app_id")) == null) {
            return noApp(r);
        }
        String email = r.text("email").toLowerCase();
        if (!validEmail(email)) {
            return Util.mymcError(422, Util.err("validation", "email", email.isEmpty() ? "required" : "invalid"), null);
        }
        if (byEmail(email) != null) {
            return Util.mymcError(409, Util.err("error", "email", "not_available"), null);
        }
        return Util.mymc(Json.obj("email", email, "available", true));
    }

    /** GET: the account for the app (registerApp); POST: register; PATCH: update; DELETE: disable. */
    private Reply user(Req r) {
        switch (r.method) {
            case "GET": {
                String app = app(r.p("app_id"));
                if (app == null) {
                    return noApp(r);
                }
                User u = userFor(r, null, false);
                if (u == null) {
                    return invalidToken();
                }
                Token t = tokens.get(r.bearer());
                String token = app.equals(t.appId) ? t.value : issueToken(u, app);
                return Util.mymc(userData(u, token));
            }
            case "POST":
                return register(r);
            case "PATCH":
                return update(r);
            case "DELETE":
                return disable(r);
            default:
                return needPost(r);
        }
    }

    private Reply register(Req r) {
        String app = app(r.p("app_id"));
        if (app == null) {
            return noApp(r);
        }
        if (byEmail(r.text("email")) != null) {
            return Util.mymcError(409, Util.err("error", "email", "not_available"), null);
        }
        User u = new User();
        u.id = String.valueOf(nextId + 1);
        u.status = "pending";
        Map<String, Object> errors = applyProfile(r, u, true);
        if (!errors.isEmpty()) {
            return Util.mymcError(422, errors, null);
        }
        applyPrivacies(r, u);
        // A minor's consents are given by the tutor through the mailed link, not at registration.
        errors = u.status.equals("tutor") ? new LinkedHashMap<>() : missingPrivacies(u, mainAppId());
        errors.putAll(applySocial(r, u, "social"));
        if (!errors.isEmpty()) {
            return Util.mymcError(422, errors, null);
        }
        nextId++;
        users.put(u.id, u);
        if (u.status.equals("tutor")) {
            mailLink(r, u.tutorEmail, "tutor", u, "MyMc: autorizzazione per " + u.firstName,
                    u.firstName + " " + u.lastName + " chiede di registrarsi a MyMc. Per autorizzare apri il link:");
        } else {
            mailLink(r, u.email, "activate", u, "MyMc: attiva il tuo account", "Ciao " + u.firstName + ", per attivare il tuo account apri il link:");
        }
        return Util.mymc(userData(u, issueToken(u, app)));
    }

    private Reply update(Req r) {
        User u = userFor(r, null, true);
        if (u == null || u.status.equals("disabled")) {
            return invalidToken();
        }
        String email = r.text("email").toLowerCase();
        if (!email.isEmpty() && !email.equalsIgnoreCase(u.email) && byEmail(email) != null) {
            return Util.mymcError(409, Util.err("error", "email", "not_available"), null);
        }
        Map<String, Object> errors = applySocial(r, u, "validation");
        if (!errors.isEmpty()) {
            return Util.mymcError(409, errors, Json.obj("user", json(u), "token", r.bearer()));
        }
        errors = applyProfile(r, u, false);
        if (!errors.isEmpty()) {
            return Util.mymcError(422, errors, Json.obj("user", json(u), "token", r.bearer()));
        }
        applyPrivacies(r, u);
        return Util.mymc(userData(u, r.bearer()));
    }

    private Reply disable(Req r) {
        User u = userFor(r, null, false);
        if (u == null) {
            return invalidToken();
        }
        if (!Util.checkPassword(r.p("password"), u.password)) {
            return Util.mymcError(422, Util.err("user", "email", "not_found"), null);
        }
        u.status = "disabled";
        tokens.values().removeIf(t -> t.userId.equals(u.id));
        return Util.mymc(Json.obj("user", json(u)));
    }

    private Reply socialCheck(Req r) {
        Reply m = needPost(r, "POST");
        if (m != null) {
            return m;
        }
        String provider = r.text("provider");
        String uid = r.text("uid");
        if (!PROVIDERS.contains(provider) || uid.isEmpty()) {
            return Util.mymcError(422, Util.err("validation", "social", "invalid"), null);
        }
        if (bySocial(provider, uid) != null) {
            return Util.mymcError(409, Util.err("social", provider, "already_registered"), null);
        }
        return Util.mymc(Json.obj("provider", provider, "uid", uid, "available", true));
    }

    private Reply socialLogout(Req r) {
        Reply m = needPost(r, "DELETE");
        if (m != null) {
            return m;
        }
        User u = userFor(r, null, false);
        if (u == null) {
            return invalidToken();
        }
        String provider = r.text("provider");
        if (u.social.remove(provider) == null) {
            return Util.mymcError(404, Util.err("social", provider, "not_linked"), Json.obj("user", json(u), "token", r.bearer()));
        }
        return Util.mymc(userData(u, r.bearer()));
    }

    private Reply activationResend(Req r) {
        Reply m = needPost(r, "POST");
        if (m != null) {
            return m;
        }
        User u = userFor(r, null, true);
        if (u == null) {
            return invalidToken();
        }
        if (!u.status.equals("pending")) {
            return Util.mymcError(409, Util.err("user", "user", "already_active"), null);
        }
        mailLink(r, u.email, "activate", u, "MyMc: attiva il tuo account", "Ciao " + u.firstName + ", per attivare il tuo account apri il link:");
        return Util.mymc(Json.obj("sent_to", u.email));
    }

    private Reply tutorResend(Req r) {
        Reply m = needPost(r, "POST");
        if (m != null) {
            return m;
        }
        User u = userFor(r, null, true);
        if (u == null) {
            return invalidToken();
        }
        if (!u.status.equals("tutor")) {
            return Util.mymcError(409, Util.err("tutor", "tutor", "not_pending"), null);
        }
        String email = r.text("email").toLowerCase();
        if (!email.isEmpty()) {
            if (!validEmail(email) || email.equalsIgnoreCase(u.email)) {
                return Util.mymcError(422, Util.err("tutor", "tutor_email", "invalid"), null);
            }
            u.tutorEmail = email;
        }
        mailLink(r, u.tutorEmail, "tutor", u, "MyMc: autorizzazione per " + u.firstName,
                u.firstName + " " + u.lastName + " chiede di registrarsi a MyMc. Per autorizzare apri il link:");
        return Util.mymc(Json.obj("sent_to", u.tutorEmail));
    }

    private Reply reactivate(Req r) {
        Reply m = needPost(r, "POST");
        if (m != null) {
            return m;
        }
        User u = userFor(r, null, true);
        if (u == null) {
            return invalidToken();
        }
        if (!u.status.equals("disabled")) {
            return Util.mymcError(409, Util.err("user", "user", "not_disabled"), null);
        }
        mailLink(r, u.email, "reactivate", u, "MyMc: riattiva il tuo account", "Per riattivare il tuo account apri il link:");
        return Util.mymc(Json.obj("sent_to", u.email));
    }

    private Reply forgot(Req r) {
        Reply m = needPost(r, "POST");
        if (m != null) {
            return m;
        }
        if (app(r.p("app_id")) == null) {
            return noApp(r);
        }
        User u = byEmail(r.text("email"));
        if (u == null) {
            return Util.mymcError(404, Util.err("user", "email", "not_found"), null);
        }
        mailLink(r, u.email, "reset", u, "MyMc: nuova password", "Per ricevere una nuova password apri il link:");
        return Util.mymc(Json.obj("sent_to", u.email));
    }

    private Reply changePassword(Req r) {
        Reply m = needPost(r, "PATCH");
        if (m != null) {
            return m;
        }
        User u = userFor(r, null, false);
        if (u == null) {
            return invalidToken();
        }
        if (!Util.checkPassword(r.p("oldpassword"), u.password)) {
            // The app reads a wrong password (here and in disable) as user.email_not_found.
            return Util.mymcError(422, Util.err("user", "email", "not_found"), null);
        }
        String np = r.p("newpassword") == null ? "" : r.p("newpassword");
        if (np.length() < Json.num(data.get("password_min"), 8)) {
            return Util.mymcError(422, Util.err("validation", "newpassword", np.isEmpty() ? "required" : "too_short"), null);
        }
        u.password = Util.hashPassword(np);
        String current = r.bearer();
        tokens.values().removeIf(t -> t.userId.equals(u.id) && !t.value.equals(current));
        return Util.mymc(Json.obj("user", json(u), "token", current));
    }

    private Reply sessions(Req r) {
        User u = userFor(r, null, false);
        if (u == null) {
            return invalidToken();
        }
        List<Object> list = new ArrayList<>();
        long last = 0;
        for (Token t : tokens.values()) {
            if (t.userId.equals(u.id)) {
                list.add(Json.obj("app_id", t.appId, "created", Util.date("yyyy-MM-dd HH:mm:ss", t.created),
                        "last_used", Util.date("yyyy-MM-dd HH:mm:ss", t.used), "current", t.value.equals(r.bearer())));
                last = Math.max(last, t.used);
            }
        }
        String message = (list.size() == 1 ? "Hai 1 sessione attiva" : "Hai " + list.size() + " sessioni attive")
                + ". Ultimo accesso: " + Util.date("dd/MM/yyyy HH:mm", last) + ".";
        return Util.mymc(Json.obj("sessions", Json.obj("count", list.size(), "message", message, "list", list)));
    }

    /** A token for another app (the wallet, the survey...) given a MyMc bearer. */
    private Reply appToken(Req r) {
        String app = app(r.p("app_id"));
        if (app == null) {
            return noApp(r);
        }
        User u = userFor(r, null, false);
        if (u == null) {
            return invalidToken();
        }
        Map<String, Object> errors = missingPrivacies(u, app);
        if (!errors.isEmpty()) {
            return Util.mymcError(422, errors, Json.obj("user", json(u)));
        }
        return Util.mymc(Json.obj("token", issueToken(u, app), "app_id", app, "user", json(u)));
    }

    /** The page behind the mailed links: activation, tutor approval, reactivation, password reset. */
    private Reply confirm(Req r) {
        String code = r.text("code");
        Code c = codes.get(code);
        User u = c == null ? null : takeCode(code, c.kind);
        if (u == null) {
            return Reply.html(404, Util.html("MyMc", "<h1>MyMc</h1><p id=\"result\" data-status=\"invalid\">Link non valido o scaduto.</p>"));
        }
        String text;
        switch (c.kind) {
            case "reset": {
                String pw = Util.token(5);
                u.password = Util.hashPassword(pw);
                tokens.values().removeIf(t -> t.userId.equals(u.id));
                text = "La tua nuova password temporanea &egrave;: <b id=\"password\">" + pw + "</b>";
                break;
            }
            case "tutor":
                for (Map<String, String> p : u.privacies.values()) {
                    p.put("tutor_id", "1");
                }
                u.status = "active";
                text = "Grazie, l'account di " + Util.esc(u.firstName) + " &egrave; autorizzato.";
                break;
            case "activate":
            case "reactivate":
                u.status = "active";
                text = "Il tuo account &egrave; attivo: ora puoi accedere.";
                break;
            default:
                return Reply.html(404, Util.html("MyMc", "<h1>MyMc</h1><p id=\"result\" data-status=\"invalid\">Link non valido.</p>"));
        }
        return Reply.html(200, Util.html("MyMc", "<h1>MyMc</h1><p id=\"result\" data-status=\"ok\">" + text + "</p>"));
    }

    /** Drops expired tokens and codes (called now and then by the other areas). */
    synchronized void sweep() {
        long now = System.currentTimeMillis();
        long days = Json.num(data.get("token_days"), 30);
        tokens.values().removeIf(t -> now - t.created > days * 86400000L);
        codes.values().removeIf(c -> c.expires < now);
    }
}
