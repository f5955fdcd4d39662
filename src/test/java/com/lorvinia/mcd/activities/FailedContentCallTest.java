/*
 * Builds the splash with no server started by this class and waits for its alert. It checks the
 * message and that no next screen was started, then presses the positive button and checks that
 * the splash is finishing.
 */
package com.lorvinia.mcd.activities;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** With no content server answering, the splash shows its alert and closes once it is dismissed. */
@RunWith(RobolectricTestRunner.class)
public class FailedContentCallTest {

    @Test
    public void aFailedContentCallShowsTheAlertThenClosesTheSplash() throws Exception {
        install();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Errore interno del servizio dei contenuti.", shadowOf(alert).getMessage().toString());
        // peek leaves the queue untouched; null means the splash started nothing while the alert
        // was showing.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so it is run before isFinishing is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
