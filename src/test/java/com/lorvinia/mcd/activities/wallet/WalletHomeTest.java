/*
 * Walks the wallet entry screen: its three intro pages, the login button that hands over to
 * MyMcLogin with the wallet referral, and the way back through the profile to the card. A second
 * test marks the device as rooted and checks that both the entry screen and the card screen give
 * way to RootedAlert. Each test starts from freshStart, against the server started once for the
 * class.
 */
package com.lorvinia.mcd.activities.wallet;

import static com.lorvinia.mcd.activities.mymc.MyMcSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.AppTestSupport;
import com.lorvinia.mcd.activities.mymc.MyMcLogin;
import com.lorvinia.mcd.activities.mymc.MyMcUserProfile;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import app.api.request.MyMcAccount;
import standin.StandInServer;

/** Wallet home: the rooted-device check, the intro pages, the login through MyMc and on to the card. */
@RunWith(RobolectricTestRunner.class)
public class WalletHomeTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void introPagesThenMyMcLoginWithTheWalletReferralLeadToTheCard() throws Exception {
        WalletHome home = start(WalletHome.class, new Intent());
        online();
        ViewFlipper pages = home.findViewById(R.id.walletHomeFlipper);
        assertEquals(3, pages.getChildCount());
        // A swipe of 200 px to the left, down at x 300 and up at x 100 within 50 ms, moves the
        // flipper from page 0 to page 1.
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(1, pages.getDisplayedChild());

        // The login starts with the mc_wallet_home referral, and the wallet home finishes behind
        // it.
        home.clickLogin(null);
        Intent login = next(MyMcLogin.class);
        assertEquals("mc_wallet_home", login.getStringExtra("MYMC_REFERRAL"));
        assertTrue(home.isFinishing());
        MyMcLogin screen = start(login);
        // Typing waits until the account holds its privacy data from the server.
        AppTestSupport.waitFor("the app info", () -> MyMcAccount.getInstance().getPrivacies() != null);
        type(screen, R.id.login_username_input, "demo@example.com");
        type(screen, R.id.login_password_input, "Demo12345");
        screen.clickLogin(null);
        // After the login the profile finishes at once and WalletHome follows. Now logged in,
        // WalletHome starts WalletCardFlipper and finishes too.
        MyMcUserProfile profile = start(next(MyMcUserProfile.class));
        assertTrue(profile.isFinishing());
        WalletHome again = start(next(WalletHome.class));
        next(WalletCardFlipper.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aRootedDeviceOnlyGetsTheAlert() throws Exception {
        // Build tags of test-keys are what the check takes as rooted: WalletHome finishes and
        // starts RootedAlert, and WalletCardFlipper does the same when started directly.
        ShadowBuild.setTags("test-keys");
        WalletHome home = start(WalletHome.class, new Intent());
        RootedAlert alert = start(next(RootedAlert.class));
        assertTrue(home.isFinishing());
        assertNotNull(alert.findViewById(R.id.alertDialogRoot));
        WalletCardFlipper card = start(WalletCardFlipper.class, new Intent());
        next(RootedAlert.class);
        assertTrue(card.isFinishing());
    }
}
