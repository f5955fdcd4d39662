// Stand-in server for the feedback upload of the embedded feedback SDK (sdk.net.feedback.
// FeedbackClient over sdk.net.http.AsyncClient): POST feedback?method=feedback.send or
// feedback.sendAnonymous, form-encoded or multipart (string fields first, then file parts such as
// a screenshot). It keeps each accepted upload in memory; GET feedback lists them for tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Registered as its own context (the shared router only reads form bodies). Fields: {@code text}
 * (required, not blank); {@code email} (required and with an '@' for feedback.send; dropped for
 * feedback.sendAnonymous); any other field and every file part are kept as sent. Replies are JSON,
 * gzipped when the client accepts gzip: 200 {@code {"status":"ok","id":n,...}}, 400
 * {@code {"status":"fail","error":...}} for a wrong method, body or field, 405 for other verbs.
 */
final class Feedback implements HttpHandler {

    static final String SEND = "feedback.send";
    static final String SEND_ANONYMOUS = "feedback.sendAnonymous";

    private final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status;
        Map<String, Object> reply;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            Map<String, String> query = StandInServer.parse(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("GET")) {
                status = 200;
                synchronized (received) {
                    reply = Json.obj("status", "ok", "feedback", new ArrayList<Object>(received));
                }
            } else if (!ex.getRequestMethod().equals("POST")) {
                status = 405;
                reply = Json.obj("status", "fail", "error", "method_not_allowed");
            } else {
                Object[] result = upload(query.get("method"), ex.getRequestHeaders().getFirst("Content-Type"), body,
                        ex.getRequestHeaders().getFirst("User-Agent"));
                status = (Integer) result[0];
                reply = Json.map(result[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = Json.obj("status", "fail", "error", "internal_server_error");
        }
        if (Boolean.getBoolean("standin.log")) {
            System.err.println("[standin] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        }
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.toLowerCase().contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(out);
            }
            out = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Checks and stores one upload; gives {status, reply}. */
    private Object[] upload(String method, String contentType, byte[] body, String userAgent) {
        if (!SEND.equals(method) && !SEND_ANONYMOUS.equals(method)) {
            return fail("unknown_method");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        List<Object> files = new ArrayList<>();
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            fields.putAll(StandInServer.parse(new String(body, StandardCharsets.UTF_8)));
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = param(contentType, "boundary");
            if (boundary == null || !multipart(body, boundary, fields, files)) {
                return fail("bad_multipart");
            }
        } else {
            return fail("unsupported_content_type");
        }

        String text = fields.remove("text");
        if (text == null || text.trim().isEmpty()) {
            return fail("missing_text");
        }
        String email = fields.remove("email");
        if (SEND.equals(method)) {
            if (email == null || email.indexOf('@') <= 0 || email.indexOf('@') == email.length() - 1) {
                return fail("invalid_email");
            }
        } else {
            email = null;
        }
        Map<String, Object> item;
        synchronized (received) {
            item = Json.obj("id", (long) received.size() + 1, "method", method, "anonymous", SEND_ANONYMOUS.equals(method),
                    "email", email, "text", text, "fields", new LinkedHashMap<String, Object>(fields), "files", files,
                    "user_agent", userAgent, "content_type", contentType,
                    "date", Util.date("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
            received.add(item);
        }
        List<Object> names = new ArrayList<>();
        for (Object f : files) {
            names.add(Json.map(f).get("name"));
        }
        return new Object[]{200, Json.obj("status", "ok", "id", item.get("id"), "method", method, "files", names)};
    }

    private static Object[] fail(String error) {
        return new Object[]{400, Json.obj("status", "fail", "error", error)};
    }

    /**
     * Splits a multipart body: fields go to fields, file parts (those with a filename) to files as
     * {name, filename, content_type, size, sha1}. False when the body is not made of such parts.
     */
    private static boolean multipart(byte[] body, String boundary, Map<String, String> fields, List<Object> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos != 0) {
            return false;
        }
        while (true) {
            int after = pos + delimiter.length;
            if (after + 2 > body.length) {
                return false;
            }
            if (body[after] == '-' && body[after + 1] == '-') {
                return true;
            }
            if (body[after] != '\r' || body[after + 1] != '\n') {
                return false;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), after + 2);
            if (headersEnd < 0) {
                return false;
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
            if (next < 0) {
                return false;
            }
            String headers = new String(body, after + 2, headersEnd - after - 2, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    fileName = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            if (name == null) {
                return false;
            }
            if (fileName == null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                files.add(Json.obj("name", name, "filename", fileName, "content_type", partType,
                        "size", (long) content.length, "sha1", Util.sha1Hex(content)));
            }
            pos = next + 2;
        }
    }

    /** A parameter of a header value: boundary=..., name="...". */
    private static String param(String header, String key) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
