/*
 * Builds the mandatory, optional and progress dialogs from UpdateDialogs on a Robolectric activity
 * and drives them with outside touches, back keys and button clicks, logging each callback in
 * calls. idle runs what the main looper has queued, so a click's effects are in place before the
 * assertions after it. A clicked button dismisses its dialog, so the tests call show again before
 * each later click.
 */
package sdk.update.ui;

import static com.lorvinia.mcd.AppTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The update prompts: mandatory, optional (in-app install or browser) and the download's progress. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogsTest {

    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    private Activity activity() {
        install();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper; without it, work the dialogs post after a
        // click may not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mandatoryDialogStaysUntilInstallOrExitIsChosen() {
        Activity activity = activity();
        AlertDialog dialog = UpdateDialogs.createMandatoryDialog(activity, new UpdateDialogs.MandatoryUpdateCallback() {
            public void onInstall() { calls.add("install"); }
            public void onExit() { calls.add("exit"); }
        });
        dialog.show();
        // An outside touch and a full back press would close a cancelable dialog; the dialog still
        // showing, with nothing logged, proves neither cancels it.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());

        // Install is the positive button; the click calls onInstall and dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("install"), calls);
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("install", "exit"), calls);
    }

    @Test
    public void optionalDialogInstallsInAppWhenAllowedElseOpensTheDownloadInTheBrowser() {
        Activity activity = activity();
        // A one-element array, so the anonymous callback can read a flag the test flips later.
        boolean[] noInstaller = {false};
        UpdateDialogs.UpdateCallback callback = new BrowserUpdater() {
            public void onDismiss() { calls.add("dismiss"); }
            public void launchNative(Activity a) {
                calls.add("native");
                // Throwing here plays an activity that cannot start, as when no installer answers
                // the request.
                if (noInstaller[0]) throw new ActivityNotFoundException();
            }
            public void openBrowser(Activity a) {
                calls.add("browser");
                openDownloadUrl(a, "https://localhost/app-2.0.apk");
            }
        };
        AlertDialog dialog = UpdateDialogs.createOptionalDialog(activity, "2.0", callback);
        dialog.show();
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertTrue(dialog.isShowing());
        assertEquals("Would you like to download and install version \"2.0\" ?", shadowOf(dialog).getMessage().toString());

        // Installs cannot be requested yet, so this first confirm opens the browser, which starts
        // an ACTION_VIEW of the download address.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://localhost/app-2.0.apk", download.getDataString());

        // Once package installs may be requested, confirming goes to launchNative instead.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With launchNative now throwing, the dialog falls back to the browser, so this click logs
        // "native" then "browser".
        noInstaller[0] = true;
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Trace: confirm without permission gives browser; with permission, native; with the
        // throwing installer, native then browser; the negative button gives dismiss.
        assertEquals(List.of("browser", "native", "native", "browser", "dismiss"), calls);
    }

    @Test
    public void progressDialogCountsKilobytesAndLeavesKeysToTheCaller() {
        Activity activity = activity();
        // The key listener returns true, consuming every key, so the back press below never
        // reaches the dialog's own cancel handling.
        ProgressDialog progress = UpdateDialogs.createProgressDialog(activity, "McDonald's", "2.0", (d, keyCode, event) -> {
            calls.add("key " + keyCode);
            return true;
        });
        progress.show();
        assertTrue(progress.isIndeterminate());
        progress.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(progress.isShowing());
        // Only the back key's down event was dispatched, so the listener ran once.
        assertEquals(List.of("key " + KeyEvent.KEYCODE_BACK), calls);

        // Progress and max are shown as given, with no scaling into kilobytes.
        progress.setIndeterminate(false);
        progress.setMax(2048);
        progress.setProgress(512);
        idle();
        assertEquals(512, progress.getProgress());
        // The message is "Downloading" followed by the app name and version passed in.
        assertTrue(shadowOf(progress).getMessage().toString().equals("Downloading McDonald's 2.0"));
        // The figures come out unchanged, 512 of 2048 shown as "512 KB/2048 KB" in the platform's
        // progress_number view.
        assertEquals("512 KB/2048 KB", ((android.widget.TextView) progress.findViewById(
                activity.getResources().getIdentifier("progress_number", "id", "android"))).getText().toString());
    }
}
