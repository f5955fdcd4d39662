// Stand-in server for the app's servers: McWallet (wallet/*). Each MyMc user gets the prepaid
// cards of wallet.json on first use; the server issues payment and top-up PINs with an expiry,
// keeps them, reports their state, and keeps balances and transactions. The till endpoints
// (wallet/till/pay, wallet/till/topup, wallet/till/void; not called by the app) use or void a PIN at a restaurant, so
// balances, PIN states and transactions change the way a real till would change them.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

final class Wallet {

    static final class Card {
        String clean;
        String owner;
        Map<String, Object> template;
        long balance;
        String expires;
    }

    static final class Pin {
        String reservation;
        String card;
        boolean payment;
        String code;
        String otp;
        long created;
        long expiresAt;
        String state = "valid"; // valid, used
    }

    static final class Tx {
        String card;
        boolean payment;
        long cents;
        long when;
        String store;
        String address;
        String pin;
        boolean voided;
    }

    private final MyMc mymc;
    private final Stores stores;
    private final Map<String, Object> data = Util.data("wallet.json");
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Pin> pins = new LinkedHashMap<>();
    private final List<Tx> transactions = new ArrayList<>();

    Wallet(MyMc mymc, Stores stores) {
        this.mymc = mymc;
        this.stores = stores;
    }

    void routes(StandInServer s) {
        s.route("wallet/data", r -> call(r, this::walletData));
        s.route("wallet/status", r -> call(r, u -> status(r, u)));
        s.route("wallet/pin/pay", r -> call(r, u -> issue(r, u, true)));
        s.route("wallet/pin/topup", r -> call(r, u -> issue(r, u, false)));
        s.route("wallet/transactions", r -> call(r, this::transactions));
        s.route("wallet/till/pay", r -> till(r, true));
        s.route("wallet/till/topup", r -> till(r, false));
        s.route("wallet/till/void", this::voidTx);
    }

    private interface UserCall {
        Reply handle(MyMc.User u) throws Exception;
    }

    /** Checks the API version and the wallet bearer (a token MyMc issued for the wallet app). */
    private synchronized Reply call(Req r, UserCall c) throws Exception {
        Reply wrong = Util.checkVapi(r, "WALLET");
        if (wrong != null) {
            return wrong;
        }
        MyMc.User u = mymc.userFor(r, mymc.app(Json.str(data.get("app"), "")), false);
        if (u == null) {
            return Util.mymcError(401, Util.invalidToken(), null);
        }
        return c.handle(u);
    }

    private Map<String, Object> pinSettings() {
        return Json.map(data.get("pins"));
    }

    /** The user's cards, made from the templates on first use (with the welcome credit). */
    private List<Card> cardsOf(MyMc.User u) {
        List<Card> mine = new ArrayList<>();
        for (Card c : cards.values()) {
            if (c.owner.equals(u.id)) {
                mine.add(c);
            }
        }
        if (!mine.isEmpty()) {
            return mine;
        }
        for (Object o : Json.list(data.get("cards"))) {
            Map<String, Object> t = Json.map(o);
            Card c = new Card();
            c.clean = luhn(Json.str(t.get("prefix"), "6033") + Util.digits(11));
            c.owner = u.id;
            c.template = t;
            c.expires = Util.date("MM/yy", System.currentTimeMillis() + Json.num(t.get("valid_years"), 3) * 365L * 86400000L);
            cards.put(c.clean, c);
            mine.add(c);
            long welcome = Json.num(t.get("welcome_cents"), 0);
            if (welcome > 0) {
                c.balance = welcome;
                record(c, false, welcome, Json.num(t.get("welcome_store"), 0));
            }
        }
        return mine;
    }

    /** Appends the Luhn check digit. */
    private static String luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 0) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return digits + (10 - sum % 10) % 10;
    }

    private Tx record(Card c, boolean payment, long cents, long storeId) {
        Map<String, Object> site = stores.site(storeId);
        Tx t = new Tx();
        t.card = c.clean;
        t.payment = payment;
        t.cents = cents;
        t.when = System.currentTimeMillis();
        t.store = site == null ? "McWallet" : Json.str(site.get("title"), "");
        t.address = site == null ? "" : site.get("address") + ", " + site.get("city");
        transactions.add(t);
        return t;
    }

    private boolean valid(Pin p) {
        return p.state.equals("valid") && p.expiresAt > System.currentTimeMillis();
    }

    private List<Object> outstanding(Card c, boolean payment) {
        List<Object> out = new ArrayList<>();
        for (Pin p : pins.values()) {
            if (p.card.equals(c.clean) && p.payment == payment && valid(p)) {
                out.add(json(p));
            }
        }
        return out;
    }

    private static Map<String, Object> json(Pin p) {
        return Json.obj("expire", Util.date("yyyy-MM-dd HH:mm:ss", p.expiresAt),
                "duration", String.valueOf((p.expiresAt - p.created) / 60000), "code", p.code, "otp", p.otp,
                "reservation_code", p.reservation, "type", p.payment ? "payment" : "topup");
    }

    private Map<String, Object> json(Card c) {
        Map<String, Object> t = c.template;
        return Json.obj("clean", c.clean, "string_balance", Util.euro(c.balance), "balance_cents", c.balance,
                "expires", c.expires, "description", t.get("description"), "tokenType", t.get("tokenType"),
                "isCoupon", Boolean.TRUE.equals(t.get("isCoupon")), "isPaymentCard", Boolean.TRUE.equals(t.get("isPaymentCard")),
                "isLoyaltyCard", Boolean.TRUE.equals(t.get("isLoyaltyCard")), "isBankCard", Boolean.TRUE.equals(t.get("isBankCard")),
                "payPins", outstanding(c, true), "topupPins", outstanding(c, false));
    }

    private Reply walletData(MyMc.User u) {
        List<Object> items = new ArrayList<>();
        for (Card c : cardsOf(u)) {
            items.add(json(c));
        }
        return Util.mymc(Json.obj("items", items));
    }

    /** Balances of the user's cards and, for each reservation code sent, whether the app must drop that PIN. */
    private Reply status(Req r, MyMc.User u) {
        List<Object> items = new ArrayList<>();
        for (Card c : cardsOf(u)) {
            items.add(Json.obj("clean", c.clean, "string_balance", Util.euro(c.balance)));
        }
        Map<String, Object> out = Json.obj("items", items);
        for (String[] k : new String[][]{{"pay_pin", "pay_status"}, {"topup_pin", "topup_status"}}) {
            String code = r.text(k[0]);
            if (code.isEmpty()) {
                continue;
            }
            Pin p = pins.get(code);
            boolean mine = p != null && cards.containsKey(p.card) && cards.get(p.card).owner.equals(u.id);
            String state = !mine ? "unknown" : valid(p) ? "valid" : p.state.equals("used") ? "used" : "expired";
            out.put(k[1], Json.obj("reservationCode", code, "must_remove", !state.equals("valid"), "state", state));
        }
        return Util.mymc(out);
    }

    /** New PINs for one card, up to the number wallet.json keeps outstanding per card and type. */
    private Reply issue(Req r, MyMc.User u, boolean payment) {
        Card c = cards.get(r.text("card"));
        cardsOf(u);
        if (c == null || !c.owner.equals(u.id)) {
            return Util.mymcError(404, Util.err("wallet", "wallet", "wallet_error"), Json.obj("card", r.text("card")));
        }
        Map<String, Object> settings = pinSettings();
        long minutes = Json.num(settings.get(payment ? "pay_minutes" : "topup_minutes"), 30);
        int missing = (int) Json.num(settings.get("target"), 5) - outstanding(c, payment).size();
        List<Object> fresh = new ArrayList<>();
        for (int i = 0; i < missing; i++) {
            Pin p = new Pin();
            p.reservation = "RC" + Util.token(6).toUpperCase();
            p.card = c.clean;
            p.payment = payment;
            do {
                p.code = (payment ? "9" : "8") + Util.digits(payment ? 11 : 9);
            } while (codeInUse(p.code));
            p.otp = Util.digits(6);
            p.created = System.currentTimeMillis();
            // Staggered expiries, so the app always has a next PIN to show.
            p.expiresAt = p.created + (minutes + i) * 60000L;
            pins.put(p.reservation, p);
            fresh.add(json(p));
        }
        return Util.mymc(Json.obj("items", Json.arr(Json.obj("clean", c.clean, "string_balance", Util.euro(c.balance),
                "payPins", payment ? fresh : Json.arr(), "topupPins", payment ? Json.arr() : fresh))));
    }

    private boolean codeInUse(String code) {
        for (Pin p : pins.values()) {
            if (p.code.equals(code)) {
                return true;
            }
        }
        return false;
    }

    private Reply transactions(MyMc.User u) {
        List<Object> out = new ArrayList<>();
        List<Card> mine = cardsOf(u);
        for (int i = transactions.size() - 1; i >= 0; i--) {
            Tx t = transactions.get(i);
            if (mine.stream().anyMatch(c -> c.clean.equals(t.card))) {
                out.add(Json.obj("card", t.card, "card_payment", t.payment, "card_payment_void", t.payment && t.voided,
                        "card_reload_void", !t.payment && t.voided,
                        "date", Util.date("dd/MM/yyyy HH:mm", t.when), "store", t.store, "address", t.address,
                        "string_amount", Util.euro(t.cents), "amount_cents", t.cents));
            }
        }
        return Util.mymc(out);
    }

    /**
     * A restaurant till using a PIN (stand-in only): code = the PIN's code, amount = euros
     * ("4,50"), store = a site id of stores.json. A payment needs a valid payment PIN and enough
     * balance; a top-up a valid top-up PIN. The PIN is then used up and the transaction kept.
     */
    private synchronized Reply till(Req r, boolean payment) {
        if (!r.method.equals("POST")) {
            return Util.mymcError(405, Util.err("generic", "method", "not_allowed"), null);
        }
        long cents = Util.cents(r.text("amount"));
        if (cents <= 0) {
            return Util.mymcError(422, Util.err("validation", "amount", "invalid"), null);
        }
        Pin pin = null;
        for (Pin p : pins.values()) {
            if (p.code.equals(r.text("code")) && p.payment == payment) {
                pin = p;
            }
        }
        if (pin == null || !valid(pin)) {
            String why = pin == null ? "not_found" : pin.state.equals("used") ? "used" : "expired";
            return Util.mymcError(pin == null ? 404 : 410, Util.err("wallet", "pin", why), null);
        }
        Card c = cards.get(pin.card);
        if (payment && c.balance < cents) {
            return Util.mymcError(402, Util.err("wallet", "balance", "insufficient"), Json.obj("string_balance", Util.euro(c.balance)));
        }
        long max = Json.num(data.get("max_balance_cents"), 50000);
        if (!payment && c.balance + cents > max) {
            return Util.mymcError(422, Util.err("wallet", "balance", "over_limit"), Json.obj("string_balance", Util.euro(c.balance)));
        }
        c.balance += payment ? -cents : cents;
        pin.state = "used";
        record(c, payment, cents, Json.num(r.text("store"), 0)).pin = pin.code;
        return Util.mymc(Json.obj("card", c.clean, "string_balance", Util.euro(c.balance), "reservation_code", pin.reservation,
                "string_amount", Util.euro(cents), "payment", payment));
    }

    /**
     * The till cancels a transaction made with a PIN (code = that PIN's code): the amount goes back
     * (a payment) or is taken back (a top-up), and the transaction is listed as voided.
     */
    private synchronized Reply voidTx(Req r) {
        if (!r.method.equals("POST")) {
            return Util.mymcError(405, Util.err("generic", "method", "not_allowed"), null);
        }
        for (Tx t : transactions) {
            if (r.text("code").equals(t.pin) && !t.voided) {
                Card c = cards.get(t.card);
                if (!t.payment && c.balance < t.cents) {
                    return Util.mymcError(402, Util.err("wallet", "balance", "insufficient"), Json.obj("string_balance", Util.euro(c.balance)));
                }
                c.balance += t.payment ? t.cents : -t.cents;
                t.voided = true;
                return Util.mymc(Json.obj("card", c.clean, "string_balance", Util.euro(c.balance), "string_amount", Util.euro(t.cents),
                        "payment", t.payment, "voided", true));
            }
        }
        return Util.mymcError(404, Util.err("wallet", "transaction", "not_found"), null);
    }
}
