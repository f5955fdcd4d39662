/*
 * Tests MyMc home's routing: while logged out it opens login or registration, while logged in it
 * forwards to the profile and finishes, and offline it shows a dialog instead. The test removes
 * the active network from the shadowed connectivity service and waits until the app's
 * NetworkStatus reports the loss.
 */
package com.lorvinia.mcd.activities.mymc;

import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.mymc.MyMcSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network2.NetworkStatus;
import standin.StandInServer;

/** MyMc home: login and register while logged out, straight to the profile when logged in, a dialog offline. */
@RunWith(RobolectricTestRunner.class)
public class MyMcHomeTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void homeOffersLoginAndRegisterThenForwardsALoggedInUser() throws Exception {
        freshStart();
        MyMcHome home = start(MyMcHome.class, new Intent().putExtra("MYMC_REFERRAL", "mc_wallet_home"));
        online();
        home.clickLogin(null);
        // The referral extra given to home is passed on to the login screen.
        assertEquals("mc_wallet_home", next(MyMcLogin.class).getStringExtra("MYMC_REFERRAL"));
        home.clickRegister(null);
        next(MyMcRegister.class);
        // Opening login or register leaves home running.
        assertTrue(!home.isFinishing());

        loggedIn("demo@example.com");
        MyMcHome again = start(MyMcHome.class, new Intent());
        next(MyMcUserProfile.class);
        assertTrue(again.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity service report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // NetworkStatus may see the change later, so the test waits for it before tapping.
        waitFor("the app to see the network gone", () -> !NetworkStatus.isConnected());
        home.clickRegister(null);
        assertTrue(dialogText().startsWith("Non sei connesso ad Internet!"));
    }
}
