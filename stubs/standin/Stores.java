// Stand-in server for the app's servers: the restaurant finder (GET stores/sites?q=..., GET
// stores/services). Sites are searched by position ("l:lat,lng", sorted by distance), by
// service ids ("s:1,2", all required) and by McDonald's id ("mcdid:<id>", one site at top level).
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

final class Stores {

    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    private final Map<String, Object> data = Util.data("stores.json");

    void routes(StandInServer s) {
        s.route("stores/sites", this::sites);
        s.route("stores/services", this::services);
    }

    /** The site with this id, or null (the wallet's till uses it for transaction places). */
    Map<String, Object> site(long id) {
        for (Object o : Json.list(data.get("sites"))) {
            if (Json.num(Json.map(o).get("id"), -1) == id) {
                return Json.map(o);
            }
        }
        return null;
    }

    /** The sites with the McDrive service (id 1). */
    List<Map<String, Object>> mcdriveSites() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.list(data.get("sites"))) {
            if (Json.list(Json.map(o).get("services")).stream().anyMatch(x -> Json.num(x, -1) == 1)) {
                out.add(Json.map(o));
            }
        }
        return out;
    }

    private List<Object> languages() {
        return Json.list(data.get("languages"));
    }

    /** {"it": [{"url": "media/..."}], "en": [...]}: one generated icon per language, relative to stores/. */
    private Map<String, Object> media(String name, long w, long h, String color) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Object lang : languages()) {
            m.put(lang.toString(), Json.arr(Json.obj("url", Util.imageUrl("", "media/", name + "-" + lang, w, h, color))));
        }
        return m;
    }

    private Reply services(Req r) {
        if (!r.method.equals("GET")) {
            return Reply.json(405, Json.obj("error", "method_not_allowed"));
        }
        List<Object> out = new ArrayList<>();
        for (Object o : Json.list(data.get("services"))) {
            Map<String, Object> s = Json.map(o);
            out.add(Json.obj("id", Json.num(s.get("id"), 0), "name", s.get("name"),
                    "media", media("service-" + s.get("id"), 48, 48, Json.str(s.get("color"), "DA291C"))));
        }
        return Reply.json(200, Json.obj("count", out.size(), "services", out));
    }

    private Reply sites(Req r) {
        if (!r.method.equals("GET")) {
            return Reply.json(405, Json.obj("error", "method_not_allowed"));
        }
        Double lat = null;
        Double lng = null;
        String mcdid = null;
        Set<Long> wanted = new LinkedHashSet<>();
        for (String part : r.text("q").split(";")) {
            int c = part.indexOf(':');
            if (c < 0) {
                continue; // "", "null"
            }
            String key = part.substring(0, c).trim();
            String value = part.substring(c + 1).trim();
            if (key.equals("l")) {
                String[] ll = value.split(",");
                if (ll.length != 2) {
                    return Reply.json(400, Json.obj("error", "bad_position", "q", r.text("q")));
                }
                lat = Json.dbl(ll[0], Double.NaN);
                lng = Json.dbl(ll[1], Double.NaN);
                if (lat.isNaN() || lng.isNaN() || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                    return Reply.json(400, Json.obj("error", "bad_position", "q", r.text("q")));
                }
            } else if (key.equals("s")) {
                for (String id : value.split(",")) {
                    long n = Json.num(id, -1);
                    if (n >= 0) {
                        wanted.add(n);
                    }
                }
            } else if (key.equals("mcdid")) {
                mcdid = value;
            }
        }

        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : Json.list(data.get("sites"))) {
            Map<String, Object> s = Json.map(o);
            if (mcdid != null && !mcdid.equals(Json.str(s.get("mcdid"), ""))) {
                continue;
            }
            List<Object> services = Json.list(s.get("services"));
            boolean all = true;
            for (long w : wanted) {
                all &= services.stream().anyMatch(x -> Json.num(x, -2) == w);
            }
            if (!all) {
                continue;
            }
            double distance = lat == null ? 0 : metres(lat, lng, Json.dbl(s.get("lat"), 0), Json.dbl(s.get("lng"), 0));
            found.add(site(s, distance));
        }
        if (mcdid != null) {
            return found.isEmpty() ? Reply.json(404, Json.obj("error", "site_not_found", "mcdid", mcdid)) : Reply.json(200, found.get(0));
        }
        if (lat != null) {
            found.sort(Comparator.comparingDouble(m -> Json.dbl(m.get("distance"), 0)));
            int max = (int) Json.num(data.get("max_results"), 20);
            if (found.size() > max) {
                found = found.subList(0, max);
            }
        }
        return Reply.json(200, Json.obj("count", found.size(), "sites", found));
    }

    /** The site as the app reads it, with its distance and its week of opening hours. */
    private Map<String, Object> site(Map<String, Object> s, double distance) {
        double lat = Json.dbl(s.get("lat"), 0);
        double lng = Json.dbl(s.get("lng"), 0);
        List<Object> hours = new ArrayList<>();
        for (Map.Entry<String, Object> e : Json.map(s.get("hours")).entrySet()) {
            Object h = e.getValue();
            String weekdays = h instanceof Map ? Json.str(Json.map(h).get("weekdays"), "") : Json.str(h, "");
            String weekend = h instanceof Map ? Json.str(Json.map(h).get("weekend"), weekdays) : weekdays;
            boolean all24h = weekdays.equals("24h") && weekend.equals("24h");
            List<Object> days = new ArrayList<>();
            for (int d = 0; d < DAYS.length; d++) {
                String t = d < 4 ? weekdays : weekend;
                days.add(Json.obj("name", DAYS[d], "times", t.equals("24h") ? "00:00,24:00" : t, "is24h", t.equals("24h")));
            }
            hours.add(Json.obj("name", e.getKey(), "all24h", all24h,
                    "media", media(e.getKey() + "-24h", 200, 80, "DA291C"), "days", days));
        }
        return Json.obj(
                "id", Json.num(s.get("id"), 0),
                "mcdid", Json.str(s.get("mcdid"), ""),
                "title", s.get("title"),
                "address", s.get("address"),
                "city", s.get("city"),
                "googlefaddress", s.get("address"),
                "google_url", "https://maps.google.com/?q=" + lat + "," + lng,
                "telephone", Json.str(s.get("telephone"), ""),
                "distance", Math.round(distance * 10) / 10.0,
                "geo", Json.obj("lat", lat, "lng", lng),
                "services", Json.copy(s.get("services")),
                "opening_hours", hours);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
