/*
 * Drives the Summer Days activity from the home screen and from a deep link, then calls its
 * WebView's AndroidBridge object the way the page's script would. Each bridge call names a
 * callback and an id. The answer is read back as the last script evaluated in the WebView, so a
 * call that sends nothing leaves the previous answer in place. The first test follows a logged-out
 * contest request through the login screen and back again. The second checks that answers reach
 * only the page's own origin.
 */
package com.lorvinia.mcd.activities.summercalendar;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.HomeStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.HomeStart;
import com.lorvinia.mcd.activities.SplashScreenActivity;
import com.lorvinia.mcd.activities.mymc.MyMcLogin;
import com.lorvinia.mcd.activities.mymc.MyMcUserProfile;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.api.request.MyMcAccount;
import standin.StandInServer;

/** The Summer Days page and its bridge: the page asks the app for the MyMc token, answers go only to the page's origin. */
@RunWith(RobolectricTestRunner.class)
public class SummerdaysActivityTest {

    @BeforeClass
    public static void startServer() {
        // Runs once for the class, before any test, because the page, its script and the contest
        // endpoint are all read from this server.
        StandInServer.ensureStarted();
    }

    @Test
    public void loggedOutTheContestOpensLoginAndAfterLoginThePageGetsTheToken() throws Exception {
        // Reaches the page the way a user does, from the home screen.
        SummerdaysActivity summer = HomeStart.open(tap(HomeStart.home(), "summerdays"));
        WebView page = webView(summer);
        String url = AppConfig.SUMMERDAY_WEBURL.getValue();
        // The activity loads the configured address itself and turns JavaScript on; without
        // JavaScript the page's calls to AndroidBridge could not run.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // The served page must really call all three bridge methods, so a method renamed on either
        // side fails here.
        String html = read(url);
        assertTrue(html.contains("AndroidBridge.checkToken") && html.contains("AndroidBridge.accessContest")
                && html.contains("AndroidBridge.ocrScanRequest"));

        // Logged out, checkToken still answers: the callback gets id 1 and the string "null" in
        // place of a token.
        bridge(page).checkToken("{\"_callback\":\"onToken\",\"_id\":1}");
        assertEquals("onToken(1,\"null\")", shadowOf(page).getLastEvaluatedJavascript());
        // ocrScanRequest answers with an empty string, here for id 3.
        bridge(page).ocrScanRequest("{\"_callback\":\"onScan\",\"_id\":3}");
        assertEquals("onScan(3,\"\")", shadowOf(page).getLastEvaluatedJavascript());
        // Input that is not JSON carries no callback name, so neither method answers, and the last
        // script is still the scan answer for id 3.
        bridge(page).checkToken("not json");
        bridge(page).ocrScanRequest("not json");
        assertEquals("onScan(3,\"\")", shadowOf(page).getLastEvaluatedJavascript());

        // This check must come before accessContest, because that call finishes the activity.
        onlyAFailedMainPageHidesIt(page, summer.findViewById(R.id.rowMainContent));

        // Logged out, accessContest sends no answer: it starts the login with the mymc_summerdays
        // referral and FLAG_ACTIVITY_CLEAR_TOP, and finishes this activity.
        bridge(page).accessContest("{\"_callback\":\"onToken\",\"_id\":2}");
        Intent login = shadowOf(summer).getNextStartedActivity();
        assertEquals(MyMcLogin.class.getName(), login.getComponent().getClassName());
        assertEquals("mymc_summerdays", login.getStringExtra("MYMC_REFERRAL"));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(summer.isFinishing());

        // Logs in through the real form; the profile screen is started only after the server
        // replies, hence the wait.
        MyMcLogin form = HomeStart.open(login);
        ((EditText) form.findViewById(R.id.login_username_input)).setText("demo@example.com");
        ((EditText) form.findViewById(R.id.login_password_input)).setText("Demo12345");
        form.clickLogin(null);
        waitFor("the login", () -> shadowOf(form).peekNextStartedActivity() != null);
        MyMcUserProfile profile = HomeStart.open(shadowOf(form).getNextStartedActivity());
        // The profile's first started activity is Summer Days again, which is where the referral
        // leads.
        Intent back = shadowOf(profile).getNextStartedActivity();
        assertEquals(SummerdaysActivity.class.getName(), back.getComponent().getClassName());

        WebView again = webView(HomeStart.open(back));
        // Now logged in, the same request is answered with id 2 and the session's token for
        // mymc-ans67123, and that token is also stored under mymc-summerdays.
        bridge(again).accessContest("{\"_callback\":\"onToken\",\"_id\":2}");
        String token = MyMcAccount.getInstance().getSession().getTokenFor("mymc-ans67123");
        assertNotNull(token);
        assertEquals("onToken(2,\"" + token + "\")", shadowOf(again).getLastEvaluatedJavascript());
        assertEquals(token, MyMcAccount.getInstance().getSession().getTokenFor("mymc-summerdays"));
        // The server accepts that token for the contest, with status 200 and the logged-in user's
        // first name.
        JSONObject contest = new JSONObject(read(url + "contest?token=" + token)).getJSONObject("response");
        assertEquals(200, contest.getInt("status_code"));
        assertEquals("Mario", contest.getJSONObject("data").getString("first_name"));
    }

    @Test
    public void theDeepLinkOpensThePageAndAnswersGoOnlyToItsOrigin() throws Exception {
        install();
        // Here the page is reached through the splash screen handling a VIEW intent for the deep
        // link, not from the home screen.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.brand.example/applicazioni-mobile?summer"))).setup().get();
        waitFor("the summer page", () -> shadowOf(splash).peekNextStartedActivity() != null);
        WebView page = webView(HomeStart.open(shadowOf(splash).getNextStartedActivity()));
        String url = AppConfig.SUMMERDAY_WEBURL.getValue();

        // A query string keeps the same origin, so checkToken still answers; that answer is the
        // reference the loop below compares against.
        page.loadUrl(url + "?giorno=2");
        bridge(page).checkToken("{\"_callback\":\"onToken\",\"_id\":1}");
        String answer = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(answer.startsWith("onToken(1,\""));

        Uri home = Uri.parse(url);
        // Each address differs from the page's origin in one part only: another host, http with
        // the same authority, or the same host on port 1.
        for (String other : new String[] {"https://elsewhere.example/summerdays/", "http://" + home.getAuthority() + "/summerdays/",
                "https://" + home.getHost() + ":1/summerdays/"}) {
            page.loadUrl(other);
            bridge(page).checkToken("{\"_callback\":\"leak\",\"_id\":9}");
            // The URL serves as the failure message; an unchanged last script means nothing was
            // sent to that origin, not even under the new callback name leak.
            assertEquals(other, answer, shadowOf(page).getLastEvaluatedJavascript());
        }
    }

    /**
     * One fixed error is used for both main-frame and sub-resource failures, so only
     * isForMainFrame decides the outcome.
     */
    public static final WebResourceError ERROR = new WebResourceError() {
        @Override public int getErrorCode() { return -2; }
        @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
    };

    /** A failed image or script leaves the page as it is; a failed main page hides it behind one fallback image. */
    public static void onlyAFailedMainPageHidesIt(WebView page, ViewGroup content) {
        // The child count is taken first so the check holds for any layout. After the main-frame
        // error exactly one view is added, and the WebView stays in the container, only GONE.
        int children = content.getChildCount();
        shadowOf(page).getWebViewClient().onReceivedError(page, request(false), ERROR);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(children, content.getChildCount());
        shadowOf(page).getWebViewClient().onReceivedError(page, request(true), ERROR);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(children + 1, content.getChildCount());
    }

    /** A request for the main page, or else for one of its images or scripts. */
    public static WebResourceRequest request(boolean mainFrame) {
        // A dynamic proxy: isForMainFrame returns the flag and every other method returns null.
        // Code under test that calls a method with a primitive result, such as hasGesture, would
        // get a NullPointerException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    /**
     * Scans only the direct children of rowMainContent and takes the first WebView, so it still
     * finds the page after the fallback image has been added.
     */
    private static WebView webView(SummerdaysActivity summer) {
        ViewGroup content = summer.findViewById(R.id.rowMainContent);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) return (WebView) content.getChildAt(i);
        }
        throw new AssertionError("no web view");
    }

    private static SummerJsBridge bridge(WebView page) {
        // Looks up the interface under the name the page's script uses; the cast fails if the
        // activity registers a different bridge class.
        return (SummerJsBridge) shadowOf(page).getJavascriptInterface("AndroidBridge");
    }

    private static String read(String url) throws Exception {
        // Fetches the body straight from the server, outside the WebView, decodes it as UTF-8 and
        // closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
