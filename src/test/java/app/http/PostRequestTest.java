/*
 * Sends form POSTs through PostRequest to the test server whose base URL is the mcd.server system
 * property, and reads the replies with toJsonObject. It covers an accepted and a refused
 * submission, and a 404 whose body is still parsed as JSON. It also covers text that is not JSON
 * and a refused connection.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer;

/** A form POST through app.http, read back as text and as JSON. */
@RunWith(RobolectricTestRunner.class)
public class PostRequestTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    private static final String URL = System.getProperty("mcd.server") + "feedback?method=feedback.send";

    @Test
    public void postsFormParamsAndReadsTheReplyAsJsonOrNullWhenItIsNone() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("email", "me@example.com");
        params.put("text", "Più caldo & più veloce");
        // The values are Objects, so the number 5 goes in beside the strings, and the
        // LinkedHashMap keeps the fields in this order.
        params.put("rating", 5);
        JSONObject reply = new PostRequest().setParams(params).setUrl(URL).execute().toJsonObject();
        assertEquals("ok", reply.getString("status"));

        // The same map is reused, so only the email changes for the second request.
        params.put("email", "nobody");
        JSONObject refused = new PostRequest().setParams(params).setUrl(URL).execute().toJsonObject();
        assertEquals("invalid_email", refused.getString("error"));

        HttpResponse missing = new PostRequest().setParams(params).setUrl(System.getProperty("mcd.server") + "nothing-here").execute();
        assertEquals("not_found", missing.toJsonObject().getString("error"));
        assertNull(new HttpResponse("<html>not json</html>").toJsonObject());
    }

    @Test
    public void anUnreachableServerIsReportedWithItsCause() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("text", "hello");
        try {
            // Port 1 on the loopback address normally has no listener, so the connection is
            // refused and must surface as an IOException wrapping ConnectException.
            new PostRequest().setParams(params).setUrl("http://127.0.0.1:1/feedback").execute();
            fail();
        } catch (IOException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof ConnectException);
        }
    }
}
