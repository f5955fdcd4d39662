/*
 * Drives the request classes without a server by calling their reply handler, onResult, directly,
 * then reads what reached ListenerRegistry and each request's response holder. It covers a failed
 * call and the unwrapping of replies that carry a "response" object. It also covers the checks on
 * the context given to addAppHeaders and the Authorization header after a session reset.
 */
package app.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import app.api.ApiException;
import com.lorvinia.mcd.core.application.GlobalData;
import app.events.ListenerRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** How the request base hands each reply to its listener. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    private final List<String> heard = new ArrayList<>();

    @Test
    public void aFailedCallReachesTheListenerAsAnErrorStatus() {
        ListenerRegistry.register("ContentsCallResponse", (key, value) -> heard.add(key));
        // A null reply is how a failed call arrives: the listener still hears it once, and the
        // holder gets the status as the string "500".
        ContentRequest.getInstance().onResult(null);
        assertEquals(1, heard.size());
        assertEquals("500", ContentRequest.getInstance().getResponseHolder().getValue("status"));
    }

    @Test
    public void myMcRepliesAreUnwrappedAndGetAStatusCode() throws Exception {
        ListenerRegistry.register("MyMcResponse", (key, value) -> heard.add(key));
        MyMcAccount account = MyMcAccount.getInstance();
        // The fields inside "response" are lifted to the top of the holder while "call" stays, so
        // "data:token" reads through the nested data object.
        account.onResult(new JSONObject("{\"call\":\"mymc/login\",\"response\":{\"status_code\":200,\"data\":{\"token\":\"t\"}}}"));
        assertEquals(200, account.getResponseHolder().getValue("status_code"));
        assertEquals("t", account.getResponseHolder().getValue("data:token"));
        assertEquals("mymc/login", account.getResponseHolder().getValue("call"));
        account.onResult(new JSONObject("{\"error\":\"internal_server_error\"}"));
        // An error reply with no response object gets the number 500, unlike the string status of
        // the content request above.
        assertEquals(500, account.getResponseHolder().getValue("status_code"));
        assertEquals(2, heard.size());
    }

    @Test
    public void requestsNeedAnActivityContext() {
        ContentRequest content = new ContentRequest();
        // With no app headers the call fails with messageContext, and with the application instead
        // of an activity it fails with errorContext; only an activity lets fetchContent run.
        assertContextError(content, ApiException.messageContext);
        content.addAppHeaders(RuntimeEnvironment.getApplication());
        assertContextError(content, ApiException.errorContext);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        content.addAppHeaders(activity);
        try {
            content.fetchContent(null, "mode-none");
        } catch (ApiException e) {
            fail(e.getMessage());
        }
        assertTrue(content.getResponseHolder().getResponse().getJson().has("status"));
    }

    @Test
    public void aWalletCallAfterASessionResetSendsNoEarlierBearer() throws Exception {
        GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
        app.storage.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MyMcAccount account = MyMcAccount.getInstance();
        account.setContext(activity);
        account.getSession().storeValue("<wallet-app-id>", "earlier-user");
        WalletRequest wallet = WalletRequest.getInstance();
        wallet.addAppHeaders(activity);
        wallet.fetchWalletStatus(null, "mode-none");
        // headers is read once, so the later assertFalse on this same map shows that the reset
        // removes the entry from it rather than leaving it behind in an old map.
        Map<String, String> headers = ReflectionHelpers.getField(wallet, "headers");
        assertEquals("Bearer earlier-user", headers.get("Authorization"));
        // After the account's session is replaced with a reset one, the next call has to send no
        // Authorization header at all.
        account.setSession(account.resetSession());
        wallet.fetchWalletStatus(null, "mode-none");
        assertFalse(headers.containsKey("Authorization"));
    }

    private static void assertContextError(ContentRequest content, String key) {
        try {
            content.fetchContent(null, "mode-get-nomodal");
            fail("no error for " + key);
        } catch (ApiException e) {
            assertEquals(key, e.getMessage());
        }
    }
}
