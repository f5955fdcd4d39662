// Stand-in server for the app's servers: the contents (news, categories, home menu labels, promos)
// read by SplashScreenActivity, MainActivity and the news/promo screens (GET content?v=&h=), the
// pages those link to, and the customer-service page (contatti) that CustomerServiceActivity shows.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

final class Content {

    private final byte[] raw = Util.resource("content.json");
    private final Map<String, Object> data = Util.data("content.json");

    void routes(StandInServer s) {
        s.route("content", this::content);
        s.route("pages/*", r -> page(r.path.substring("pages/".length())));
        s.route("contatti", r -> page("contatti"));
    }

    /** Pages the content links to (routes written "/pages/<name>" in the data file). */
    private Reply page(String name) {
        Object body = Json.map(data.get("pages")).get(name);
        return body == null ? Reply.html(404, Util.html("Pagina non trovata", "<h1>Pagina non trovata</h1>"))
                : Reply.html(200, Util.html(name, body.toString()));
    }

    /** A route starting with '/' is a page of this server: it becomes an absolute address. */
    private static String route(Req r, Object route) {
        String s = Json.str(route, "");
        return s.startsWith("/") ? r.base + s.substring(1) : s;
    }

    /**
     * The hash is the SHA-1 of the data file and of the base URL the image addresses are built
     * from, so it changes whenever the reply would. A client whose h equals it gets only the hash
     * back (MenuData.updateData then keeps its lists); others get the whole content.
     */
    private Reply content(Req r) {
        if (!r.method.equals("GET")) {
            return Reply.json(405, Json.obj("error", "method_not_allowed"));
        }
        Reply refused = Util.checkClient(r, "content", "v1");
        if (refused != null) {
            return refused;
        }
        String hash = Util.sha1Hex(raw, r.base.getBytes(StandardCharsets.UTF_8));
        if (hash.equals(r.p("h"))) {
            return Reply.json(200, Json.obj("hash", hash, "modified", false));
        }
        Map<String, Object> variants = Json.map(data.get("variants"));
        String img = "content/img/";

        List<Object> categories = Json.list(Json.copy(data.get("categories")));

        List<Object> news = new ArrayList<>();
        for (Object o : Json.list(data.get("news"))) {
            Map<String, Object> n = Json.map(o);
            Map<String, Object> image = Json.map(n.get("image"));
            Map<String, Object> menuImage = Json.obj("name", Json.str(image.get("name"), "news") + "-menu",
                    "width", image.get("width"), "height", Json.num(image.get("width"), 360) * 6 / 10, "color", image.get("color"));
            news.add(Json.obj("id", n.get("id"), "category", n.get("category"), "title", n.get("title"),
                    "abstract", n.get("abstract"), "color", Json.str(n.get("color"), ""), "content", n.get("content"),
                    "images", Util.imageSet(r.base, img, image, variants, false),
                    "menu_images", Util.imageSet(r.base, img, menuImage, variants, false)));
        }

        List<Object> promos = new ArrayList<>();
        for (Object o : Json.list(data.get("promos"))) {
            Map<String, Object> p = Json.map(o);
            String attachment = Json.str(p.get("attachment"), "");
            promos.add(Json.obj("id", p.get("id"), "title", p.get("title"), "color", Json.str(p.get("color"), ""),
                    "images", Util.imageSet(r.base, img, Json.map(p.get("image")), variants, false),
                    "attachment", attachment.isEmpty() ? "" : r.base + "content/files/" + attachment,
                    "link", Json.obj("url", route(r, p.get("route")), "external", Json.num(p.get("external"), 0))));
        }

        List<Object> labels = new ArrayList<>();
        for (Object o : Json.list(data.get("labels"))) {
            Map<String, Object> l = Json.map(o);
            labels.add(Json.obj("id", l.get("id"), "title", l.get("title"), "color", Json.str(l.get("color"), ""),
                    "link", Json.obj("url", route(r, l.get("route")), "external", Json.num(l.get("external"), 0)),
                    "images", Util.imageSet(r.base, img, Json.map(l.get("image")), variants, true)));
        }

        return Reply.json(200, Json.obj("hash", hash, "modified", true, "categories", categories, "news", news,
                "labels", labels, "promos", promos));
    }
}
