/*
 * Uploads feedback through FeedbackClient to the server StandInServer starts, then reads the
 * stored record back from the same endpoint to check what arrived. send fills RequestParams from
 * name/value pairs, points the client at a base URL, chooses the anonymous or named upload and
 * blocks in waitFor until the Recorder has logged "finish". stored fetches the whole feedback list
 * and picks the record by the id in the reply. Each test therefore asserts on a complete, ordered
 * sequence of callbacks.
 */
package sdk.net.feedback;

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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sdk.net.http.RequestParams;
import sdk.net.http.ResponseHandler;
import standin.StandInServer;

/** Feedback upload, form-encoded, to the stand-in's feedback endpoint, and the failures it reports. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackClientTest {

    /**
     * Runs once, before any test, so every upload below has a server to reach.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    /**
     * The path is appended with no separator, so the mcd.server property must end in a slash for
     * this to name the feedback endpoint.
     */
    private static final String BASE = System.getProperty("mcd.server") + "feedback";

    /** Records the callbacks in order, on the looper of the thread that made it. */
    static final class Recorder extends ResponseHandler {
        final List<String> calls = new ArrayList<>();
        /**
         * Captured when the Recorder is built; send builds it on the test thread, so every
         * callback must arrive on that thread.
         */
        final Thread thread = Thread.currentThread();

        public void onStart() { record("start"); }
        public void onSuccess(String content) { record("success " + content); }
        public void onFailure(Throwable error, String content) { record("failure " + content); }
        public void onFinish() { record("finish"); }

        private void record(String call) {
            // A callback on any other thread throws here before it is added, so a wrong-thread
            // "finish" never lands in the list and the wait in send does not end on it.
            assertTrue(Thread.currentThread() == thread);
            calls.add(call);
        }
    }

    private static Recorder send(String baseUrl, boolean anonymous, String... fields) throws Exception {
        FeedbackClient client = new FeedbackClient();
        client.baseUrl = baseUrl;
        RequestParams params = new RequestParams();
        // Fields are taken in pairs, name then value; an odd count reads past the end, e.g.
        // ("text", "hi", "email") asks for index 3 and throws.
        for (int i = 0; i < fields.length; i += 2) params.put(fields[i], fields[i + 1]);
        Recorder recorder = new Recorder();
        if (anonymous) client.sendAnonymousFeedback(params, recorder);
        else client.sendFeedback(params, recorder);
        // Uploads complete asynchronously and onFinish is the last callback, so waiting for
        // "finish" means the full sequence is recorded.
        waitFor("the upload to finish", () -> recorder.calls.contains("finish"));
        return recorder;
    }

    @Test
    public void anonymousFeedbackIsFormEncodedAndStoredWithoutEmail() throws Exception {
        // The text mixes a non-ASCII letter with '&', '%', '=' and '?', which survive only if each
        // is escaped in the form body; the email is sent although an anonymous upload must not
        // store it.
        Recorder r = send(BASE, true, "text", "Più caldo & 100% = ok?", "email", "me@example.com", "app", "2.1");
        assertEquals(3, r.calls.size());
        assertEquals("start", r.calls.get(0));
        assertEquals("finish", r.calls.get(2));
        // Cutting the "success " prefix leaves the server's JSON reply, whose method field shows
        // which endpoint method handled the upload.
        JSONObject reply = new JSONObject(r.calls.get(1).substring("success ".length()));
        assertEquals("feedback.sendAnonymous", reply.getString("method"));

        JSONObject stored = stored(reply.getInt("id"));
        assertEquals("Più caldo & 100% = ok?", stored.getString("text"));
        assertTrue(stored.getBoolean("anonymous"));
        assertTrue(stored.isNull("email"));
        // Fields other than text and email come back grouped under "fields", keyed by their names.
        assertEquals("2.1", stored.getJSONObject("fields").getString("app"));
        assertEquals("application/x-www-form-urlencoded", stored.getString("content_type"));
        assertEquals("LanviZa-Agent-20190923-fa83304", stored.getString("user_agent"));
    }

    @Test
    public void refusedUploadsAndUnreachableServersReportFailureThenFinish() throws Exception {
        Recorder noEmail = send(BASE, false, "text", "hello");
        // The named upload without an email is refused with 400, and the client still calls
        // onStart, onFailure and onFinish in that order.
        assertEquals(List.of("start", "failure Received response code 400", "finish"), noEmail.calls);

        Recorder noPage = send(System.getProperty("mcd.server") + "nothing-here", false, "text", "hello", "email", "a@b.it");
        assertEquals("failure Received response code 404", noPage.calls.get(1));

        // A host under the reserved .invalid domain never resolves, so the failure comes from the
        // lookup, before any request is sent.
        Recorder noHost = send("https://no-such-host.invalid/feedback", false, "text", "hello", "email", "a@b.it");
        assertEquals(List.of("start", "failure can't resolve host", "finish"), noHost.calls);
    }

    /**
     * Fetches the full feedback list from BASE and scans it for the id; an absent id fails with an
     * AssertionError rather than returning null.
     */
    private static JSONObject stored(int id) throws Exception {
        try (InputStream in = new URL(BASE).openStream()) {
            JSONArray all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("feedback");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
            }
        }
        throw new AssertionError("feedback " + id + " not stored");
    }
}
