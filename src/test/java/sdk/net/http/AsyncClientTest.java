/*
 * Exercises AsyncClient.post against the feedback endpoint of the server StandInServer starts and
 * against a local socket that hangs up on every connection, and TlsSocketFactory on an already
 * connected socket. post collects success content, failure text with the cause's message and a
 * final "finish" into one list, and waits for "finish", so either outcome ends the wait. stored
 * reads a record back by the id in a reply to check what the server received, including each
 * multipart file's name, type and size.
 */
package sdk.net.http;

import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocket;

import standin.StandInServer;

/** The async client: posts on its pool, bodies form-encoded or multipart, retries, TLS over a given socket. */
@RunWith(RobolectricTestRunner.class)
public class AsyncClientTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    /**
     * The method query picks the named upload, which needs an email; params always supplies one.
     */
    private static final String FEEDBACK = System.getProperty("mcd.server") + "feedback?method=feedback.send";

    private static List<String> post(AsyncClient client, String url, RequestParams params) throws Exception {
        List<String> calls = new ArrayList<>();
        client.post(url, params, new ResponseHandler() {
            public void onSuccess(String content) { calls.add(content); }
            public void onFailure(Throwable error, String content) {
                // Each failure becomes "failure ", the content, a space and the cause's message or
                // nothing; with null content and a cause message starting "Exception in URL
                // Connection" this yields the prefix checked in the retry test.
                calls.add("failure " + content + " " + (error.getCause() == null ? "" : error.getCause().getMessage()));
            }
            public void onFinish() { calls.add("finish"); }
        });
        waitFor("the request to finish", () -> calls.contains("finish"));
        return calls;
    }

    private static RequestParams params(String text) {
        RequestParams params = new RequestParams();
        params.put("email", "me@example.com");
        params.put("text", text);
        return params;
    }

    @Test
    public void oneClientSendsEachBodyFormEncodedOrMultipart() throws Exception {
        // The same client sends all three bodies, so state left by one post must not break the
        // next.
        AsyncClient client = new AsyncClient();
        assertTrue(post(client, FEEDBACK, params("first")).get(0).contains("\"ok\""));
        JSONObject second = new JSONObject(post(client, FEEDBACK, params("second")).get(0));
        assertEquals("second", stored(second.getInt("id")).getString("text"));

        RequestParams withFiles = params("with files");
        byte[] log = "line 1\nline 2\n".getBytes(StandardCharsets.UTF_8);
        // Adding byte content switches the body to multipart; a null file name and type come back
        // stored as "nofilename" and application/octet-stream.
        withFiles.put("log", log, null, null);
        // These nine bytes include line breaks, a zero and dashes, and the stored size of 9 shows
        // they crossed the multipart body with their length intact.
        withFiles.put("screenshot", new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, '-', '-'}, "s.png", "image/png");
        JSONObject third = new JSONObject(post(client, FEEDBACK, withFiles).get(0));
        JSONObject stored = stored(third.getInt("id"));
        assertEquals("with files", stored.getString("text"));
        // The boundary is fixed, not random, so the whole content type can be compared as a
        // string.
        assertEquals("multipart/form-data; boundary=EZg2YAjpj1YPo2yp", stored.getString("content_type"));
        // Parts are stored in the order they were put: the log first, the screenshot second.
        JSONObject logPart = stored.getJSONArray("files").getJSONObject(0);
        assertEquals("nofilename", logPart.getString("filename"));
        assertEquals("application/octet-stream", logPart.getString("content_type"));
        assertEquals(log.length, logPart.getInt("size"));
        JSONObject png = stored.getJSONArray("files").getJSONObject(1);
        assertEquals("image/png", png.getString("content_type"));
        assertEquals(9, png.getInt("size"));
    }

    @Test
    public void brokenConnectionsAreRetriedThreeTimesThenReported() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back with getLocalPort for the request
        // URL.
        try (ServerSocket server = new ServerSocket(0)) {
            // For each connection: count it, read one byte of the request, then close the socket
            // with no reply. When the server socket closes at the end of the try, accept throws
            // and the loop exits.
            Thread hangUp = new Thread(() -> {
                while (true) {
                    try (Socket s = server.accept()) {
                        attempts.incrementAndGet();
                        s.getInputStream().read();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            hangUp.start();
            List<String> calls = post(new AsyncClient(), "http://127.0.0.1:" + server.getLocalPort() + "/", params("x"));
            // Four connections are one first attempt plus three retries; any other retry count
            // changes this number.
            assertEquals(4, attempts.get());
            // After the last retry fails, only onFailure and onFinish are recorded.
            assertEquals(2, calls.size());
            assertTrue(calls.get(0), calls.get(0).startsWith("failure null Exception in URL Connection"));
        }
    }

    @Test
    public void tlsIsLayeredOverTheSocketItIsGiven() throws Exception {
        URI server = URI.create(System.getProperty("mcd.server"));
        Socket plain = new Socket(server.getHost(), server.getPort());
        // The port named here is closed: only the given, connected socket can carry the handshake.
        try (SSLSocket tls = (SSLSocket) new TlsSocketFactory().createSocket(plain, server.getHost(), 1, true)) {
            tls.startHandshake();
            // The session must have negotiated TLS 1.2 over the plain connection.
            assertEquals("TLSv1.2", tls.getSession().getProtocol());
        }
        // autoClose was true, so closing the TLS socket also closed the plain one beneath it.
        assertTrue(plain.isClosed());
    }

    /**
     * Same lookup as in the feedback tests: the whole list from the endpoint, scanned by id,
     * failing with AssertionError when the id is absent.
     */
    private static JSONObject stored(int id) throws Exception {
        try (InputStream in = new URL(System.getProperty("mcd.server") + "feedback").openStream()) {
            JSONArray all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("feedback");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
            }
        }
        throw new AssertionError("feedback " + id + " not stored");
    }
}
