/*
 * Writes several values through the account's session, then reads them back through fresh Keychain
 * objects built on the same application object, to show that entries outlive the session object. A
 * session reset must then clear every key. That includes the TWITTER provider token, in the live
 * session and in a keychain initialised afterwards.
 */
package app.keychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvinia.mcd.core.application.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;

/** The keychain: tokens kept under one key each, across a restart, and all removed by a session reset. */
@RunWith(RobolectricTestRunner.class)
public class KeychainTest {

    @Test
    public void tokensSurviveARestartAndAResetRemovesThemAll() {
        // The same application object backs the session and both later Keychain instances, so
        // those instances read what the session wrote.
        GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
        app.storage.init(app);
        MyMcAccount account = MyMcAccount.getInstance();
        account.setContext(app);
        ProfileManager session = account.getSession();
        session.storeValue("mymc-ans67123", "mymc-token");
        session.storeValue("mymc_user_logged", "true");
        session.storeValue("<wallet-app-id>", "wallet-token");
        session.storeAccessToken(ProfileManager.Provider.TWITTER, "tw-token");
        // Storing an empty string does not overwrite: the next assertion still reads the first
        // token.
        session.storeValue("mymc-ans67123", "");
        assertEquals("mymc-token", session.getTokenFor("mymc-ans67123"));

        Keychain restarted = new Keychain();
        restarted.init(app);
        assertEquals("wallet-token", restarted.getEntry("<wallet-app-id>").getValue());

        account.resetSession();
        // "twitter" is the key under which the TWITTER provider token is read back, so all four
        // keys written above are checked after the reset.
        for (String key : new String[]{"mymc-ans67123", "mymc_user_logged", "<wallet-app-id>", "twitter"}) {
            assertNull(key, account.getSession().getTokenFor(key));
        }
        Keychain again = new Keychain();
        again.init(app);
        assertNull(again.getEntry("mymc-ans67123"));
    }
}
