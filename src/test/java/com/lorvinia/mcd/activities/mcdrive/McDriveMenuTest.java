/*
 * Drives the logged-in McDrive screens under Robolectric against the server StandInServer starts,
 * through the McDriveTests helpers that open activities, tap list rows and wait for started
 * screens and alerts. Each test begins with install() and then builds only the state it needs:
 * content loaded by the landing screen, a server login, or a simulated GPS fix. The tests share
 * the GlobalData fields basePath and data, so a test that wants a fresh load sets them to null
 * itself. The checks cover row texts, the extras of the next started intent, and the folders and
 * files in the app's files directory.
 */
package com.lorvinia.mcd.activities.mcdrive;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.mcdrive.conventions.MCDriveConventions;
import com.lorvinia.mcd.activities.mcdrive.promotions.MCDrivePromotions;
import com.lorvinia.mcd.activities.stores.RistorantiHomeActivity;
import com.lorvinia.mcd.core.system.FileStorage;
import com.lorvinia.mcd.gui.menu.DefaultMenuItem;
import com.lorvinia.mcd.gui.menu.MenuAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.util.CacheUtils;
import standin.StandInServer;

/** The McDrive screens of a logged-in user: landing, content update, main menu, info and browser, profile, share. */
@RunWith(RobolectricTestRunner.class)
public class McDriveMenuTest {

    /**
     * Name of the content folder the update is expected to create: a time stamp followed by the
     * "_v3" API suffix. basePath is compared to it plus a trailing slash, and the cached reply
     * must contain its first 19 characters, which are the stamp without the suffix.
     */
    private static final String FOLDER = "2024_06_01_09_00_00_v3";

    @BeforeClass
    public static void startServer() {
        // Runs once before the class's tests, so both the app's requests and McDriveTests.call
        // have a server to reach.
        StandInServer.ensureStarted();
    }

    @Test
    public void theLandingLeadsToTheMainMenuOrThePromotions() throws Exception {
        install();
        LandingActivity landing = open(LandingActivity.class);
        ListView list = landing.findViewById(R.id.landing_menu);
        // rows joins the row texts with "|", so this pins both the order and the count of the
        // landing entries.
        assertEquals("Vai alla Home Page|Vai alle promozioni", rows(list));
        // A row recycled for an item without a subtitle shows none.
        MenuAdapter<DefaultMenuItem> menu = new MenuAdapter<>(landing, R.layout.item, new DefaultMenuItem[] {
                new DefaultMenuItem("Promozioni/Nuove", R.drawable.icone_menu_promozioni_01, null),
                new DefaultMenuItem("Convenzioni", R.drawable.icone_menu_convenzioni_mcdrive, null) });
        // The view built for item 0 is passed back as convertView for item 1. A label the adapter
        // did not reset on reuse would still show here, and the assertion requires it to be empty.
        View recycled = menu.getView(1, menu.getView(0, null, list), list);
        assertEquals("", ((TextView) recycled.findViewById(R.id.text1)).getText().toString());
        tap(list, "Vai alle promozioni");
        // The promotions row starts MCDrivePromotions with the extra "ubiest" set to "geofan". The
        // landing is only checked as finishing after the Home Page row.
        assertEquals("geofan", next(landing, MCDrivePromotions.class).getStringExtra("ubiest"));
        tap(list, "Vai alla Home Page");
        next(landing, MCDriveMainMenu.class);
        assertTrue(landing.isFinishing());
    }

    @Test
    public void theContentUpdateFillsANewDatedFolderDropsTheOldOneAndAsksOnlyForNewsNextTime() throws Exception {
        install();
        File old = new File(app().getFilesDir(), "2020_01_01_00_00_00_v3");
        // mkdirs creates both the older dated folder and a file-named entry inside it, so the
        // update has a non-empty old folder to remove.
        assertTrue(new File(old, "stale.png").mkdirs());
        LandingActivity landing = loadContent();
        // loadContent returns once basePath is set, and it must name the new folder with a
        // trailing slash.
        assertEquals(FOLDER + "/", app().basePath);
        assertEquals(3, app().data.getJSONArray("services").length());
        File folder = new File(app().getFilesDir(), FOLDER);
        // The new folder must hold exactly 8 entries after the first full update.
        assertEquals(8, folder.list().length);
        assertFalse(old.exists());
        // Progress reaching 100 is taken as the sign that the reply has been saved, which makes
        // the next line's read of the encrypted cache reliable.
        waitFor("the cached reply", () -> ((ProgressBar) landing.findViewById(R.id.progressSplash)).getProgress() == 100);
        assertTrue(FileStorage.readEncrypted("mcdrive_data.json", app()).contains(FOLDER.substring(0, 19)));
        assertEquals(View.GONE, landing.findViewById(R.id.dw_progresscontainer).getVisibility());

        File image = folder.listFiles()[0];
        assertTrue(image.delete());
        // Clearing data and basePath forces the next landing screen to run the update again
        // instead of using the copies in memory.
        app().data = null;
        app().basePath = null;
        ProgressBar progress = open(LandingActivity.class).findViewById(R.id.progressSplash);
        // The second run is expected to stop at 40. The sleep and the main-looper idle give any
        // later step time to raise the progress, and the exact 40 check then proves that no later
        // step ran.
        waitFor("the update's answer", () -> progress.getProgress() >= 40);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, progress.getProgress());
        assertEquals(FOLDER + "/", app().basePath);
        // The deleted file is not downloaded again: the second run reuses the folder and fetches
        // only news.
        assertFalse(image.exists());
    }

    @Test
    public void aCorruptCacheKeepsTheScreenOpenAndIsReplacedByTheFullUpdate() throws Exception {
        install();
        logIn();
        // The content folder already exists, so only the broken cache, not a missing folder,
        // drives each screen's reaction.
        assertTrue(new File(app().getFilesDir(), FOLDER).mkdirs());
        for (Class<? extends Activity> screen : Arrays.asList(LandingActivity.class, MCDriveMainMenu.class)) {
            // Each screen in turn starts from an unreadable cached reply with no data in memory.
            FileStorage.saveEncrypted("mcdrive_data.json", "{broken", app());
            app().data = null;
            Activity shown = open(screen);
            // The wait ends only when the cache has been rewritten with a reply that contains
            // "services". Any read exception counts as not yet rewritten.
            waitFor("the update's cache", () -> {
                try {
                    return FileStorage.readEncrypted("mcdrive_data.json", app()).contains("services");
                } catch (Exception e) {
                    return false;
                }
            });
            // The corrupt cache must not close the screen, and the full update must refill data
            // and basePath.
            assertFalse(shown.isFinishing());
            assertEquals(3, app().data.getJSONArray("services").length());
            assertEquals(FOLDER + "/", app().basePath);
        }
    }

    @Test
    public void onlyDatedFoldersOfThisApiVersionAreTheContentsFolder() {
        CacheUtils cache = new CacheUtils(app());
        // Each name is created only after the lookup has been checked. With a name missing its
        // time part, one with another API suffix, one with a prefix and one with a suffix all
        // present, the lookup still returns null. Only FOLDER itself, created last, is found.
        for (String name : new String[] { "2024_06_01_v3", "2024_06_01_09_00_00_v2", "x" + FOLDER, FOLDER + ".tmp", FOLDER }) {
            assertNull(name, cache.findApiVersionDir(app()));
            assertTrue(new File(app().getFilesDir(), name).mkdir());
        }
        assertEquals(FOLDER, cache.findApiVersionDir(app()));
    }

    @Test
    public void cachedImagesAreLoadedWithoutKeepingTheirFilesOpen() throws Exception {
        // ensureCacheDir returns a path relative to the files directory that ends with a
        // separator, so a file name can be appended to it directly.
        String dir = CacheUtils.ensureCacheDir(app());
        try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), dir + "icon.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // /proc/self/fd lists the process's open descriptors on Linux, so its size before and
        // after measures leaked streams.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) assertNotNull(CacheUtils.loadBitmap(dir + "icon.png", app()));
        // Fifty loads may add fewer than 10 descriptors. A load that left its file open would add
        // about 50.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void theMainMenuGreetsTheUserAndOpensEachSectionTheNearestMcDriveAtThePosition() throws Exception {
        install();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.46);
        here.setLongitude(9.19);
        // The simulated fix, with the permission granted first, is what the main menu reads when
        // it fills the store search's "lat" and "lng" extras.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        logIn();
        MCDriveMainMenu menu = open(MCDriveMainMenu.class);
        // The greeting joins "Ciao " with the username of the account logIn() used.
        assertEquals("Ciao demo", text(menu, R.id.welcomeText));
        ListView list = menu.findViewById(R.id.list);
        tap(list, "Vai al McDrive più vicino");
        Intent stores = next(menu, RistorantiHomeActivity.class);
        assertEquals("45.46", stores.getStringExtra("lat"));
        assertEquals("9.19", stores.getStringExtra("lng"));
        // Each pair is a row text and the activity the tap must start. next consumes each intent,
        // so every tap is checked on its own.
        Object[][] sections = { { "Informazioni utili", MCDriveInfo.class }, { "Promozioni", MCDrivePromotions.class },
                { "Convenzioni", MCDriveConventions.class }, { "Il mio profilo", ProfileActivity.class }, { "Condividi", MCDriveShare.class } };
        for (Object[] section : sections) {
            tap(list, (String) section[0]);
            next(menu, (Class<?>) section[1]);
        }
        // With the client cleared, reopening the menu shows the authentication error alert.
        app().initClient(null);
        open(MCDriveMainMenu.class);
        alert("Errore inaspettato in fase di autentificazione.");
    }

    @Test
    public void infoListsTheServicesWithTheirIconsAndTheBrowserShowsTheirPages() throws Exception {
        install();
        // The content has to be loaded first, because the service list and its icons come from the
        // cached reply and its folder.
        loadContent();
        MCDriveInfo info = open(MCDriveInfo.class);
        ListView list = info.findViewById(R.id.list);
        assertEquals("McDrive vicini|Come funziona|Ordina dall'auto", rows(list));
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.ico);
        // A width of 72 shows that the icon was decoded from the cached image file rather than
        // taken from a placeholder.
        assertEquals(72, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        tap(list, "Come funziona");
        Intent page = next(info, MCDriveBrowser.class);
        // No location is simulated in this test, and the page URL carries 0.0 for both
        // coordinates.
        String url = System.getProperty("mcd.server") + "mcdrive/pages/howto?lat=0.0&lon=0.0";
        assertEquals(url, page.getStringExtra("url"));

        MCDriveBrowser browser = start(MCDriveBrowser.class, page);
        int views = browser.contentContainer.getChildCount();
        // The WebView is taken as the container's last child, and views keeps the child count
        // before any error.
        WebView web = (WebView) browser.contentContainer.getChildAt(views - 1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, url));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/comingsoon"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(browser).getNextStartedActivity().getAction());
        // After a load error the WebView is hidden and exactly one more child is added to the
        // container.
        client.onReceivedError(web, -2, "offline", url);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(views + 1, browser.contentContainer.getChildCount());
    }

    @Test
    public void theProfileShowsTheUserChangesThePasswordAndLogsOut() throws Exception {
        install();
        register("giorossi", "gio@example.com", "Gio12345");
        logIn("giorossi", "Gio12345");
        ProfileActivity profile = open(ProfileActivity.class);
        assertEquals("gio@example.com", text(profile, R.id.email));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.userdata).getVisibility());
        // Each row holds the old password, the new one, its confirmation and the expected alert:
        // first a mismatched confirmation, then a wrong old password, then a change that succeeds.
        String[][] tries = { { "Gio12345", "Nuova123", "Nuova124", "La nuova password non coincide." },
                { "Sbagliata", "Nuova123", "Nuova123", "Errore, i parametri inseriti non sono corretti." },
                { "Gio12345", "Nuova123", "Nuova123", "Grazie, la tua password è stata reimpostata." } };
        // alert accepts only a dialog it has not returned before, so each try waits for its own
        // alert even if an earlier one is still showing.
        AlertDialog shown = null;
        for (String[] t : tries) {
            ((EditText) profile.findViewById(R.id.old_password_input)).setText(t[0]);
            ((EditText) profile.findViewById(R.id.password_input)).setText(t[1]);
            ((EditText) profile.findViewById(R.id.password_input_confirm)).setText(t[2]);
            profile.findViewById(R.id.btnChangePsw).performClick();
            shown = alert(t[3]);
        }
        // Pressing OK on the success alert closes the profile screen, and the server then accepts
        // the new password.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
        assertEquals("success", call(false, "mcdrive/login", "username", "giorossi", "password", "Nuova123").getString("status"));

        ProfileActivity again = open(ProfileActivity.class);
        // The token is read before logout, so it can be sent to the server afterwards.
        String token = storedToken();
        again.findViewById(R.id.logout).performClick();
        next(again, McDriveWelcomeActivity.class);
        assertNull(storedToken());
        assertNull(app().getClient());
        // Logout clears the stored token and the client, and the server no longer accepts the old
        // token.
        assertEquals("error", call(false, "mcdrive/login", "token", token).getString("status"));

        // A session the server has already ended: the logout is refused, and the screen still moves on.
        call(false, "mcdrive/logout", "token", logIn("giorossi", "Nuova123"));
        ProfileActivity ended = open(ProfileActivity.class);
        ended.findViewById(R.id.logout).performClick();
        next(ended, McDriveWelcomeActivity.class);
    }

    @Test
    public void shareOffersFacebookTwitterGooglePlusSmsMailAndWhatsApp() throws Exception {
        install();
        MCDriveShare share = open(MCDriveShare.class);
        ListView list = share.findViewById(R.id.list);
        tap(list, "Facebook");
        assertFalse(share.isFinishing());
        String[][] channels = { { "Twitter", "com.twitter.android" }, { "Google+", "com.google.android.apps.plus" },
                { "Sms", "smsto" }, { "E-mail", "mailto" }, { "WhatsApp", "com.whatsapp" } };
        for (String[] c : channels) {
            tap(list, c[0]);
            // A chooser wraps the real intent in EXTRA_INTENT. The unwrap lets one check work for
            // both chooser and direct intents.
            Intent sent = shadowOf(share).getNextStartedActivity();
            Intent shared = sent.hasExtra(Intent.EXTRA_INTENT) ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
            // A channel matches either by target package or by the scheme of the intent's data.
            assertTrue(c[0], c[1].equals(shared.getPackage()) || shared.getData() != null && c[1].equals(shared.getData().getScheme()));
            // SMS carries the share message under "sms_body". Every other channel uses EXTRA_TEXT.
            assertEquals(c[0], share.getString(R.string.social_share_msg),
                    shared.getStringExtra(c[0].equals("Sms") ? "sms_body" : Intent.EXTRA_TEXT));
        }
    }
}
