// Stand-in server for the app's servers: the product platform (GET products?h=) and the
// "Cosa ti va" product finder (GET products/ctv?q=what:..;when:..;hungry:..;allergene:..).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

final class Products {

    private final byte[] raw = Util.resource("products.json");
    private final Map<String, Object> data = Util.data("products.json");

    void routes(StandInServer s) {
        s.route("products", this::products);
        s.route("products/ctv", this::finder);
    }

    private Map<String, Object> category(long id) {
        for (Object o : Json.list(data.get("categories"))) {
            if (Json.num(Json.map(o).get("id"), -1) == id) {
                return Json.map(o);
            }
        }
        return Json.obj("id", id, "name", "Altro", "color", "999999");
    }

    private List<Object> allergenes() {
        return Json.list(Json.copy(data.get("allergenes")));
    }

    /**
     * The catalogue. meta.hash is the SHA-1 of the data file and of the base URL of the image
     * addresses; with h equal to it the reply keeps meta and allergens and leaves out the
     * products (ProductManager then keeps its list).
     */
    private Reply products(Req r) {
        if (!r.method.equals("GET")) {
            return Reply.json(405, Json.obj("error", "method_not_allowed"));
        }
        Reply refused = Util.checkClient(r, "productplatform", "v1");
        if (refused != null) {
            return refused;
        }
        String hash = Util.sha1Hex(raw, r.base.getBytes(StandardCharsets.UTF_8));
        List<Object> source = Json.list(data.get("products"));
        Map<String, Object> meta = Json.obj("hash", hash, "count", source.size(), "modified", !hash.equals(r.p("h")));
        if (hash.equals(r.p("h"))) {
            return Reply.json(200, Json.obj("meta", meta, "allergenes", allergenes()));
        }
        Map<String, Object> refs = Json.map(data.get("references"));
        List<Object> products = new ArrayList<>();
        for (Object o : source) {
            Map<String, Object> p = Json.map(o);
            long id = Json.num(p.get("id"), 0);
            Map<String, Object> cat = category(Json.num(p.get("category"), 0));
            String color = Json.str(cat.get("color"), "999999");
            String name = "product-" + id;
            List<Object> images = Json.arr(
                    Json.obj("size", "120", "uri", Util.imageUrl(r.base, "products/img/", name + "-small", 120, 120, color)),
                    Json.obj("size", "480", "uri", Util.imageUrl(r.base, "products/img/", name + "-big", 480, 480, color)));
            products.add(Json.obj(
                    "id", id,
                    "title", p.get("title"),
                    "description_app", Json.str(p.get("description"), ""),
                    "category", Json.obj("id", cat.get("id"), "name", cat.get("name"),
                            "image", Json.obj("uri", Util.imageUrl(r.base, "products/img/", "category-" + cat.get("id"), 96, 96, color))),
                    "images", images,
                    "weight", p.get("weight"),
                    "related_groups", Json.copy(p.get("related_groups") == null ? Json.arr() : p.get("related_groups")),
                    "nutritionals", nutritionals(Json.map(p.get("nutrition")), Json.num(p.get("weight"), 0), refs),
                    "allergenes", Json.copy(p.get("allergenes") == null ? Json.arr() : p.get("allergenes"))));
        }
        return Reply.json(200, Json.obj("meta", meta, "allergenes", allergenes(), "products", products));
    }

    /**
     * One column per nutrient, rows: [name, % of the reference intake, per serving, per 100 g]
     * (InfoNutritional reads rows 1, 2 and 3 and adds the "%" and the units itself).
     */
    private static List<Object> nutritionals(Map<String, Object> nutrition, long weight, Map<String, Object> refs) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : nutrition.entrySet()) {
            Map<String, Object> ref = Json.map(refs.get(e.getKey()));
            double serving = Json.dbl(e.getValue(), 0);
            double ri = Json.dbl(ref.get("ri"), 0);
            String label = Json.str(ref.get("label"), e.getKey());
            out.add(Json.obj("code", e.getKey(), "label", label, "rows", Json.arr(
                    Json.obj("label", "Nutriente", "value", label),
                    Json.obj("label", "% RI", "value", ri > 0 ? String.valueOf(Math.round(serving * 100 / ri)) : "null"),
                    Json.obj("label", "Per porzione", "value", fmt(serving)),
                    Json.obj("label", "Per 100 g", "value", weight > 0 ? fmt(serving * 100 / weight) : "null"))));
        }
        return out;
    }

    private static String fmt(double d) {
        return d >= 10 ? String.valueOf(Math.round(d)) : String.format(java.util.Locale.ITALY, "%.1f", d);
    }

    /**
     * Products matching the finder's query: "what" (any of the kinds), "when" (the meal),
     * "allergene" (ids to avoid, traces included); the matches are sorted by how close their
     * hunger level (0-100) is to "hungry".
     */
    private Reply finder(Req r) {
        if (!r.method.equals("GET")) {
            return Reply.json(405, Json.obj("error", "method_not_allowed"));
        }
        Reply refused = Util.checkClient(r, "examplevendor", "v1");
        if (refused != null) {
            return refused;
        }
        Set<String> what = new HashSet<>();
        String when = "";
        long hungry = -1;
        Set<Long> avoid = new HashSet<>();
        for (String part : r.text("q").split(";")) {
            int c = part.indexOf(':');
            if (c < 0) {
                continue;
            }
            String key = part.substring(0, c).trim();
            String value = part.substring(c + 1).trim();
            if (value.isEmpty() || value.equals("null")) {
                continue;
            }
            switch (key) {
                case "what":
                    for (String w : value.split(",")) {
                        if (!w.isBlank()) {
                            what.add(w.trim().toLowerCase());
                        }
                    }
                    break;
                case "when":
                    when = value.toLowerCase();
                    break;
                case "hungry":
                    hungry = Math.max(0, Math.min(100, Json.num(value, -1)));
                    break;
                case "allergene":
                    for (String a : value.split(",")) {
                        long id = Json.num(a, -1);
                        if (id >= 0) {
                            avoid.add(id);
                        }
                    }
                    break;
                default:
            }
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Object o : Json.list(data.get("products"))) {
            Map<String, Object> p = Json.map(o);
            Map<String, Object> ctv = Json.map(p.get("ctv"));
            if (ctv.isEmpty()) {
                continue;
            }
            if (!what.isEmpty() && Json.list(ctv.get("what")).stream().noneMatch(w -> what.contains(String.valueOf(w)))) {
                continue;
            }
            if (!when.isEmpty() && !Json.list(ctv.get("when")).contains(when)) {
                continue;
            }
            if (Json.list(p.get("allergenes")).stream().anyMatch(a -> avoid.contains(Json.num(Json.map(a).get("id"), -1)))) {
                continue;
            }
            long distance = hungry < 0 ? 0 : Math.abs(Json.num(ctv.get("hunger"), 50) - hungry);
            hits.add(Json.obj("id", Json.num(p.get("id"), 0), "title", p.get("title"), "distance", distance));
        }
        hits.sort(Comparator.comparingLong((Map<String, Object> m) -> Json.num(m.get("distance"), 0))
                .thenComparingLong(m -> Json.num(m.get("id"), 0)));
        List<Object> products = new ArrayList<>();
        for (Map<String, Object> h : hits) {
            products.add(Json.obj("id", h.get("id"), "title", h.get("title"), "score", 100 - Json.num(h.get("distance"), 0)));
        }
        return Reply.json(200, Json.obj("count", products.size(), "products", products));
    }
}
