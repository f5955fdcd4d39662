// Stand-in server for the app's servers: shared helpers (data files, hashes, passwords, tokens,
// generated PNG/PDF files, image URLs, the MyMc reply envelope).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class Util {

    static final SecureRandom RANDOM = new SecureRandom();

    private Util() {
    }

    // ---- data files

    /** The bytes of the class path resource /standin/data/name. */
    static byte[] resource(String name) {
        try (InputStream in = Util.class.getResourceAsStream("/standin/data/" + name)) {
            if (in == null) {
                throw new IllegalStateException("stand-in data file missing: /standin/data/" + name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> data(String name) {
        return Json.map(Json.parse(new String(resource(name), StandardCharsets.UTF_8)));
    }

    // ---- hashes, tokens, passwords

    static String sha1Hex(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (byte[] p : parts) {
                md.update(p);
            }
            return HexFormat.of().formatHex(md.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha1Hex(String s) {
        return sha1Hex(s.getBytes(StandardCharsets.UTF_8));
    }

    /** A random token of n bytes, as hex. */
    static String token(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** A random string of n decimal digits. */
    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    /** A salted password hash: "pbkdf2$<salt hex>$<hash hex>". */
    static String hashPassword(String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return "pbkdf2$" + HexFormat.of().formatHex(salt) + "$" + pbkdf2(password, salt);
    }

    static boolean checkPassword(String password, String stored) {
        if (password == null || stored == null) {
            return false;
        }
        String[] p = stored.split("\\$");
        if (p.length != 3) {
            return false;
        }
        String h = pbkdf2(password, HexFormat.of().parseHex(p[1]));
        return MessageDigest.isEqual(h.getBytes(StandardCharsets.UTF_8), p[2].getBytes(StandardCharsets.UTF_8));
    }

    private static String pbkdf2(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return HexFormat.of().formatHex(h);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- dates and money

    static String date(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** Euro cents as the app shows them: 1050 -> "10,50". */
    static String euro(long cents) {
        String sign = cents < 0 ? "-" : "";
        long a = Math.abs(cents);
        return sign + (a / 100) + "," + String.format("%02d", a % 100);
    }

    /** "4,50", "4.5" or "4" -> cents; -1 when unreadable. */
    static long cents(String amount) {
        if (amount == null) {
            return -1;
        }
        try {
            double d = Double.parseDouble(amount.trim().replace(',', '.'));
            return d < 0 ? -1 : Math.round(d * 100);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- image URLs

    /**
     * The URL of a generated image: base + dir + name_WxH_RRGGBB.png. The server draws the file
     * from its name (see png()).
     */
    static String imageUrl(String base, String dir, String name, long w, long h, String color) {
        return base + dir + name + "_" + w + "x" + h + "_" + color + ".png";
    }

    /**
     * One image per density and language variant: {"a-mdpi": {...}, "a-it": {...}}. The variants
     * map gives each suffix its scale. With asObject the value is {uri, width, height}, else the
     * URL alone.
     */
    static Map<String, Object> imageSet(String base, String dir, Map<String, Object> image,
                                        Map<String, Object> variants, boolean asObject) {
        Map<String, Object> out = new LinkedHashMap<>();
        String name = Json.str(image.get("name"), "image");
        String color = Json.str(image.get("color"), "FFBC0D");
        long w = Json.num(image.get("width"), 320);
        long h = Json.num(image.get("height"), 160);
        for (Map.Entry<String, Object> v : variants.entrySet()) {
            double scale = Json.dbl(v.getValue(), 1);
            long sw = Math.max(1, Math.round(w * scale));
            long sh = Math.max(1, Math.round(h * scale));
            String uri = imageUrl(base, dir, name + "-" + v.getKey(), sw, sh, color);
            out.put("a-" + v.getKey(), asObject ? Json.obj("uri", uri, "width", sw, "height", sh) : uri);
        }
        return out;
    }

    // ---- generated files

    /**
     * A PNG of one solid colour, drawn from the file name: "..._WxH_RRGGBB.png" gives that size
     * and colour; without them the size is 64x64 and the colour comes from the name's hash.
     */
    static byte[] png(String fileName) {
        String stem = fileName.replaceAll("(?i)\\.png$", "");
        int w = 64;
        int h = 64;
        int rgb = Integer.parseInt(sha1Hex(stem).substring(0, 6), 16);
        for (String part : stem.split("_")) {
            if (part.matches("\\d{1,4}x\\d{1,4}")) {
                String[] wh = part.split("x");
                w = Math.max(1, Math.min(2048, Integer.parseInt(wh[0])));
                h = Math.max(1, Math.min(2048, Integer.parseInt(wh[1])));
            } else if (part.matches("[0-9A-Fa-f]{6}")) {
                rgb = Integer.parseInt(part, 16);
            }
        }
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater(9);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A one-page PDF showing the given lines of (ASCII) text. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL\n");
        for (String l : lines) {
            String safe = l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append('(').append(safe).append(") Tj T*\n");
        }
        text.append("ET");
        List<String> objs = new ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>");
        objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            pdf.append(String.format("%010d 00000 n \n", off));
        }
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body style=\"font-family:sans-serif\">" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- MyMc style replies: {"response": {"status_code": n, "data"|"error": ...}}

    static StandInServer.Reply mymc(Object data) {
        return StandInServer.Reply.json(200, Json.obj("response", Json.obj("status_code", 200, "data", data)));
    }

    /** An error reply; data may be null. The HTTP code equals status_code. */
    static StandInServer.Reply mymcError(int code, Map<String, Object> error, Map<String, Object> data) {
        Map<String, Object> r = Json.obj("status_code", code, "error", error);
        if (data != null) {
            r.put("data", data);
        }
        return StandInServer.Reply.json(code, Json.obj("response", r));
    }

    /** One ApiError entry: {group: {"name": name, "error": [codes]}} -> "group.name_code". */
    static Map<String, Object> err(String group, String name, String... codes) {
        return Json.obj(group, Json.obj("name", name, "error", Json.arr((Object[]) codes)));
    }

    /** Adds one ApiError entry to an error map, turning the group into a list when it repeats. */
    static void addErr(Map<String, Object> errors, String group, String name, String... codes) {
        Object entry = Json.obj("name", name, "error", Json.arr((Object[]) codes));
        Object old = errors.get(group);
        if (old == null) {
            errors.put(group, entry);
        } else if (old instanceof List) {
            Json.list(old).add(entry);
        } else {
            errors.put(group, Json.arr(old, entry));
        }
    }

    /**
     * Null when the request may be served; else a 406 reply. An Accept header naming a vendor type
     * must name this one: application/vnd.<vendor>.<version>+json. A "v" device param, when sent,
     * must be android or ios.
     */
    static StandInServer.Reply checkClient(StandInServer.Req r, String vendor, String version) {
        String accept = r.headers.getFirst("Accept");
        if (accept != null && accept.contains("application/vnd.")
                && !accept.contains("application/vnd." + vendor + "." + version + "+json")) {
            return StandInServer.Reply.json(406, Json.obj("error", "unsupported_version",
                    "supported", "application/vnd." + vendor + "." + version + "+json"));
        }
        String device = r.p("v") != null ? r.p("v") : r.p("device");
        if (device != null && !device.equals("android") && !device.equals("ios")) {
            return StandInServer.Reply.json(400, Json.obj("error", "unsupported_device"));
        }
        return null;
    }

    /** Null when the "vapi" header is absent or names the API version this server speaks (v1). */
    static StandInServer.Reply checkVapi(StandInServer.Req r, String api) {
        String vapi = r.headers.getFirst("vapi");
        if (vapi != null && !vapi.equals("v1")) {
            return mymcError(400, err("application", "application", "unsupported_version"), Json.obj("api", api, "supported", "v1"));
        }
        return null;
    }

    static Map<String, Object> invalidToken() {
        return err("application", "application", "invalid_token_error");
    }
}
