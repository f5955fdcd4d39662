// Stand-in server for the app's servers: one HTTPS server (JDK com.sun.net.httpserver only) that
// answers every address the app builds from the system property mcd.server, computing each reply
// from the request and its own state (accounts, tokens, wallet cards, PINs...). Content, products,
// stores and the other fixed data come from the files under /standin/data/ on the class path.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One request, already parsed: effective method (with the "_method" override), path, params. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;
        final Map<String, String> params;
        final Headers headers;
        /** The server's base URL as the client called it, ending in '/'. */
        final String base;

        Req(String method, String path, Map<String, String> query, Map<String, String> form, Headers headers, String base) {
            this.query = query;
            this.form = form;
            this.params = new LinkedHashMap<>(query);
            this.params.putAll(form);
            String override = params.get("_method");
            this.method = override != null && method.equals("POST") ? override.toUpperCase() : method;
            this.path = path;
            this.headers = headers;
            this.base = base;
        }

        String p(String key) {
            return params.get(key);
        }

        /** The parameter, or "" when missing; the literal "null" the app sends for nulls counts as missing. */
        String text(String key) {
            String v = params.get(key);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        String bearer() {
            String a = headers.getFirst("Authorization");
            if (a == null || !a.regionMatches(true, 0, "Bearer ", 0, 7)) {
                return null;
            }
            String t = a.substring(7).trim();
            return t.isEmpty() ? null : t;
        }

        /** Params whose key looks like prefix[i][field], grouped by i: privacies[0][name] ... */
        List<Map<String, String>> indexed(String prefix) {
            Map<String, Map<String, String>> groups = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                String k = e.getKey();
                if (k.startsWith(prefix + "[") && k.endsWith("]")) {
                    String[] p = k.substring(prefix.length() + 1, k.length() - 1).split("\\]\\[");
                    if (p.length == 2) {
                        groups.computeIfAbsent(p[0], x -> new LinkedHashMap<>()).put(p[1], e.getValue());
                    }
                }
            }
            return new ArrayList<>(groups.values());
        }

        /** Params written as prefix[key]: profile[newsletter_birthday]=1. */
        Map<String, String> keyed(String prefix) {
            Map<String, String> out = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                String k = e.getKey();
                if (k.startsWith(prefix + "[") && k.endsWith("]") && k.indexOf('[', prefix.length() + 1) < 0) {
                    out.put(k.substring(prefix.length() + 1, k.length() - 1), e.getValue());
                }
            }
            return out;
        }
    }

    /** One reply: HTTP status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Route {
        Reply handle(Req r) throws Exception;
    }

    private static StandInServer running;

    private final HttpsServer server;
    private final ExecutorService pool;
    private final String prefix;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Map<String, Object>> outbox = Collections.synchronizedList(new ArrayList<>());
    private final boolean log = Boolean.getBoolean("standin.log");

    final Stores stores;
    final MyMc mymc;

    /** A no-op handle (another server already answers on the port). */
    private StandInServer() {
        server = null;
        pool = null;
        prefix = "/";
        stores = null;
        mymc = null;
    }

    private StandInServer(URI address) throws Exception {
        String p = address.getPath() == null || address.getPath().isEmpty() ? "/" : address.getPath();
        prefix = p.endsWith("/") ? p : p + "/";
        int port = address.getPort() < 0 ? 443 : address.getPort();
        server = HttpsServer.create(new InetSocketAddress(port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.createContext(prefix + "feedback", new Feedback());

        stores = new Stores();
        mymc = new MyMc(this);
        new Content().routes(this);
        new Products().routes(this);
        stores.routes(this);
        mymc.routes(this);
        new Profiling(mymc).routes(this);
        new Wallet(mymc, stores).routes(this);
        new McDrive(this).routes(this);
        route("standin/outbox", r -> Reply.json(200, Json.obj("mails", mails(r.text("to")))));
    }

    // ---- API

    /** The base address the app uses: the system property mcd.server, default https://localhost:8443/. */
    static String serverUrl() {
        String s = System.getProperty("mcd.server", "https://localhost:8443/");
        return s.endsWith("/") ? s : s + "/";
    }

    /**
     * Starts the server on the port of mcd.server unless it already runs in this class loader.
     * When something else already listens on that port (for example this server started from
     * another class loader of the same JVM), nothing is started and a no-op handle is returned.
     */
    public static synchronized StandInServer ensureStarted() {
        if (running != null) {
            return running;
        }
        URI address = URI.create(serverUrl());
        int port = address.getPort() < 0 ? 443 : address.getPort();
        if (listening(port)) {
            return new StandInServer();
        }
        try {
            StandInServer s = new StandInServer(address);
            // Started from a daemon thread, so the server's dispatcher thread is a daemon too and
            // never keeps a test JVM alive.
            Thread t = new Thread(s.server::start, "standin-start");
            t.setDaemon(true);
            t.start();
            t.join();
            running = s;
            return s;
        } catch (BindException e) {
            return new StandInServer();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
    }

    /** True when this handle owns a running server (false for the no-op handle). */
    public boolean isRunning() {
        return server != null;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            if (server == null) {
                return;
            }
            server.stop(0);
            pool.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = ensureStarted();
        if (!s.isRunning()) {
            System.err.println("stand-in server: port of " + serverUrl() + " is already in use");
            System.exit(1);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in server listening on " + serverUrl());
        new CountDownLatch(1).await();
    }

    // ---- routing

    /** Registers a handler for a path relative to the server root, e.g. "mymc/login". */
    void route(String path, Route handler) {
        routes.put(path, handler);
    }

    /** Records a mail the server "sends"; GET standin/outbox?to=<address> lists them. */
    void mail(String to, String subject, String body, String link) {
        outbox.add(Json.obj("to", to, "subject", subject, "body", body, "link", link,
                "date", Util.date("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())));
    }

    private List<Object> mails(String to) {
        List<Object> out = new ArrayList<>();
        synchronized (outbox) {
            for (Map<String, Object> m : outbox) {
                if (to.isEmpty() || to.equalsIgnoreCase(Json.str(m.get("to"), ""))) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String path = "";
        try {
            String raw = ex.getRequestURI().getRawPath();
            path = URLDecoder.decode(raw, StandardCharsets.UTF_8);
            if (!path.startsWith(prefix)) {
                reply = Reply.json(404, Json.obj("error", "not_found"));
            } else {
                path = path.substring(prefix.length());
                Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
                Map<String, String> form = new LinkedHashMap<>();
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (!ex.getRequestMethod().equals("GET") && (ct == null || ct.startsWith("application/x-www-form-urlencoded"))) {
                    try (InputStream in = ex.getRequestBody()) {
                        form = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "localhost:" + server.getAddress().getPort();
                }
                Req req = new Req(ex.getRequestMethod(), path, query, form, ex.getRequestHeaders(), "https://" + host + prefix);
                reply = dispatch(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.obj("error", "internal_server_error"));
        }
        if (log) {
            System.err.println("[standin] " + ex.getRequestMethod() + " /" + path + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Req r) throws Exception {
        Route route = routes.get(r.path);
        if (route == null && r.path.endsWith("/")) {
            route = routes.get(r.path.substring(0, r.path.length() - 1));
        }
        if (route == null) {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (e.getKey().endsWith("/*") && r.path.startsWith(e.getKey().substring(0, e.getKey().length() - 1))) {
                    route = e.getValue();
                    break;
                }
            }
        }
        if (route != null) {
            return route.handle(r);
        }
        // Any image or attachment under the server is drawn from its file name.
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.method.equals("GET") && name.toLowerCase().endsWith(".png")) {
            return new Reply(200, "image/png", Util.png(name));
        }
        if (r.method.equals("GET") && name.toLowerCase().endsWith(".pdf")) {
            String title = name.substring(0, name.length() - 4).replace('-', ' ').replace('_', ' ');
            return new Reply(200, "application/pdf", Util.pdf(List.of(title, "Regolamento (documento di prova del server sostitutivo)")));
        }
        return Reply.json(404, Json.obj("error", "not_found", "path", r.path));
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                out.put(k, v);
            }
        }
        return out;
    }

    // ---- TLS

    private static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The key store from standin.keystore (PKCS12, password standin.keystore.password, default
     * "standin"); default target/standin.p12. A missing file is made with the JDK's keytool, the
     * same way the build makes it.
     */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore", "target/standin.p12");
        char[] pass = System.getProperty("standin.keystore.password", "standin").toCharArray();
        File file = new File(path);
        if (!file.exists()) {
            if (file.getAbsoluteFile().getParentFile() != null) {
                file.getAbsoluteFile().getParentFile().mkdirs();
            }
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(pass),
                    "-keypass", new String(pass)).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed to make " + path);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
