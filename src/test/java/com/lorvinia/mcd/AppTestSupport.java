/*
 * Helpers the Robolectric tests share: install grants the app's permissions before any activity is
 * built, waitFor drives the main looper while the app's background work finishes, and saveScreen
 * lays out a window, draws it and writes it to disk as a PNG.
 */
package com.lorvinia.mcd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** What the app's tests share: waiting on the app's threads, and saving a picture of a screen. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Grants the normal permissions that Android grants at install, as the manifest asks for them. */
    public static void install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Runs the main looper until the condition holds; fails after 60 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 60000 ms from the call. The condition is tested after each idle, so it
        // is always checked at least once, even on a slow start.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Runs every task posted to the main looper, so callbacks sent back from worker
            // threads take effect before the check. Such callbacks include results, dialogs and
            // started activities.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(25);
        }
    }

    /** Saves the activity's window, at the display's size, as target/screens/<name>.png. */
    public static File saveScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs make the window take the display's full size, for example 320 by 480,
        // whether or not it was laid out before.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the tests' working directory. mkdirs
        // creates target/screens when it is missing, and a file of the same name is overwritten.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
