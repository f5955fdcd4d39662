/*
 * Exercises the wallet card screen against the server. After a MyMc login the session holds a
 * wallet token, the card's data is loaded, and the card keeps a stock of payment and recharge
 * codes. The screen shows the first payment code as a QR, which qr decodes back to text. till
 * plays the shop's side by posting payments, top-ups and voids, so the tests can watch the status
 * poll drop a used code and change the balance. Each test clears the WalletManager singleton
 * first, so a card comes from the stored file or the server, never from an earlier test.
 */
package com.lorvinia.mcd.activities.wallet;

import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.mymc.MyMcSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.mymc.MyMcHome;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.TimerTask;

import app.api.request.MyMcAccount;
import app.network2.NetworkStatus;
import app.wallet.Voucher;
import app.wallet.WalletCard;
import app.wallet.WalletManager;
import standin.StandInServer;

/** The wallet card: token exchange, data, payment QR, code stock, status polling, flip, errors, offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletCardFlipperTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        freshStart();
        // A new process: the wallet holds no cards until it reads its stored file.
        ReflectionHelpers.setStaticField(WalletManager.class, "instance", null);
    }

    /**
     * The card the screen shows, read from the shared WalletManager; it is null before the first
     * card arrives and after a revoked session clears it.
     */
    static WalletCard card() {
        return WalletManager.getInstance().getActiveCard();
    }

    /** Logs in to MyMc, opens the card and waits for its data and a full stock of codes. */
    static WalletCardFlipper openCard(String email) throws Exception {
        View sessions = loggedIn(email).findViewById(R.id.sessiontext);
        // The profile's sessions reply comes as a MyMcResponse too: the card would take it for its login's.
        waitFor("the profile's sessions", () -> sessions.getVisibility() == View.VISIBLE);
        // Waits rather than sleeps, and returns once there are at least three codes of each kind
        // and a drawn QR. That can be short of the five requested, so a test needing the full
        // stock must wait again, as the first test does.
        WalletCardFlipper screen = start(WalletCardFlipper.class, new Intent());
        waitFor("the card and its codes", () -> card() != null && card().getPaymentVouchers().size() >= 3
                && card().getRechargeVouchers().size() >= 3 && screen.qrBitmap != null);
        return screen;
    }

    /**
     * Copies the bitmap's pixels into an int array and decodes them with ZXing. PURE_BARCODE tells
     * the reader the image holds only one unrotated code, which fits a generated QR. The method
     * throws when no code is found, and the wait in the polling test relies on that.
     */
    static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    static String text(WalletCardFlipper screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Acts as the till: posts a pay, topup or void for one code at store 101. Amounts use a comma
     * as the decimal mark, as the screen shows them, and a void passes an empty amount.
     */
    static JSONObject till(String what, String code, String amount) throws Exception {
        return server("POST", "wallet/till/" + what, "code=" + code + "&amount=" + amount + "&store=101", null).getJSONObject("response");
    }

    @Test
    public void cardShowsBalanceAndTheQrOfAPaymentCodeAndFlipsToItsInfo() throws Exception {
        WalletCardFlipper screen = openCard("gino@example.com");
        // The card came without codes: five of each kind were asked for.
        waitFor("the codes", () -> card().getPaymentVouchers().size() == 5 && card().getRechargeVouchers().size() == 5);
        // Fetches the card's data from the server with the same wallet token, so the screen is
        // compared with its source rather than with a fixed number.
        String walletToken = MyMcAccount.getInstance().getSession().getTokenFor("<wallet-app-id>");
        JSONObject served = server("POST", "wallet/data", "", walletToken).getJSONObject("response")
                .getJSONObject("data").getJSONArray("items").getJSONObject(0);
        assertEquals(served.getString("string_balance"), text(screen, R.id.priceValue));
        assertTrue(text(screen, R.id.cardUpdated).startsWith("Ultimo aggiornamento: "));
        // The QR must hold the first payment voucher's code, and that code must be one of the
        // server's payPins for this card.
        String shown = qr(screen.findViewById(R.id.qrCode_image));
        assertEquals(card().getPaymentVouchers().get(0).getCode(), shown);
        assertTrue(served.getJSONArray("payPins").toString().contains("\"code\":\"" + shown + "\""));

        // Flipping changes the title at once, but the back side's layout is only found after a
        // wait. Its download tab shows the recharge info and hides the payment info, and pressing
        // back turns the card to the front again.
        screen.flipCard(null);
        assertEquals("Informazioni", text(screen, R.id.wallet_title));
        waitFor("the info side", () -> screen.findViewById(R.id.cardBackLayout) != null);
        screen.TabSwitch(screen.findViewById(R.id.cardBackLayout).findViewWithTag("download_tab"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rechargeInfo).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.paymentInfo).getVisibility());
        screen.onBackPressed();
        assertEquals("McWallet", text(screen, R.id.wallet_title));
    }

    @Test
    public void aCodeUsedAtTheTillIsDroppedByTheStatusPoll() throws Exception {
        WalletCardFlipper screen = openCard("demo@example.com");
        String used = card().getPaymentVouchers().get(0).getCode();
        // Pays 2,50 with the shown code; the balance then reads 7,50, so this account starts from
        // 10,00.
        assertEquals(200, till("pay", used, "2,50").getInt("status_code"));
        // The poll started on this first visit; its next tick, as its timer runs it every 30 s.
        TimerTask poll = ReflectionHelpers.getField(screen, "pollingTask");
        // Running the task directly takes the place of the timer's next tick, so the test does not
        // wait 30 s.
        poll.run();
        // The current payment voucher changes only after the poll. The QR is then redrawn, and a
        // decoding failure in the wait counts as not yet done.
        waitFor("the used code to go", () -> !used.equals(WalletManager.getInstance().getVoucher(WalletManager.PinType.PAYMENT_PIN).getCode()));
        assertEquals("7,50", text(screen, R.id.priceValue));
        waitFor("the new QR", () -> {
            try {
                return !qr(screen.findViewById(R.id.qrCode_image)).equals(used);
            } catch (Exception e) {
                return false;
            }
        });
        // The used code is gone from the whole stock, not just moved away from the front.
        for (Voucher v : card().getPaymentVouchers()) assertNotEquals(used, v.getCode());
    }

    @Test
    public void codeDetailShowsTheBigQrOfEitherCode() throws Exception {
        WalletCardFlipper screen = openCard("demo@example.com");
        screen.gotoCardDetail(null);
        // The payment detail shows the first payment code. The recharge detail needs WALLET_MODE
        // set to RECHARGE and shows the first recharge code under the recharge title.
        WalletCardDetail pay = start(next(WalletCardDetail.class));
        assertEquals(card().getPaymentVouchers().get(0).getCode(), qr(pay.findViewById(R.id.qrCode_image)));
        screen.gotoCardRecharge(null);
        Intent recharge = next(WalletCardDetail.class);
        assertEquals("RECHARGE", recharge.getStringExtra("WALLET_MODE"));
        WalletCardDetail top = start(recharge);
        assertEquals(card().getRechargeVouchers().get(0).getCode(), qr(top.findViewById(R.id.qrCode_image)));
        assertEquals(top.getString(R.string.wallet_detail_ricarica), ((TextView) top.findViewById(R.id.wallet_title)).getText().toString());
        // Without the mode (no extras, or other extras only) the payment code is shown.
        assertEquals(card().getPaymentVouchers().get(0).getCode(), qr(start(WalletCardDetail.class, new Intent()).findViewById(R.id.qrCode_image)));
        assertEquals(card().getPaymentVouchers().get(0).getCode(),
                qr(start(WalletCardDetail.class, new Intent().putExtra("MYMC_REFERRAL", "x")).findViewById(R.id.qrCode_image)));

        // Once reset has emptied the wallet, asking for the payment detail gives the
        // no-valid-codes dialog instead of a QR.
        WalletManager.getInstance().reset(screen);
        start(WalletCardDetail.class, new Intent().putExtra("WALLET_MODE", "PAYMENT"));
        assertEquals("Non hai codici di pagamento validi", dialogText());
    }

    @Test
    public void storedCardShowsOfflineAndARevokedWalletTokenLeadsBackToMyMc() throws Exception {
        WalletCardFlipper online = openCard("vera@example.com");
        // Notes the balance and code while online, to compare with what the stored file yields
        // offline.
        String balance = text(online, R.id.priceValue);
        String code = qrCodeOf(online);

        // The process restarts offline: the card comes from the stored file.
        ReflectionHelpers.setStaticField(WalletManager.class, "instance", null);
        // NetworkStatus keeps its own ConnectivityManager, and its shadow is made to report no
        // active network; the old info is kept and put back afterwards.
        ConnectivityManager cm = ReflectionHelpers.getStaticField(NetworkStatus.class, "connectivityManager");
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Screens are started only after NetworkStatus has seen the change.
        waitFor("the app to see the network gone", () -> !NetworkStatus.isConnected());
        // Goes in through WalletHome, which starts the card screen itself.
        start(WalletHome.class, new Intent());
        WalletCardFlipper offline = start(next(WalletCardFlipper.class));
        waitFor("the stored card", () -> offline.qrBitmap != null);
        assertEquals(balance, text(offline, R.id.priceValue));
        assertEquals(code, qrCodeOf(offline));
        shadowOf(cm).setActiveNetworkInfo(network);
        online();

        // A new MyMc password ends the wallet's session on the server.
        String mymcToken = MyMcAccount.getInstance().getSession().getTokenFor("mymc-ans67123");
        server("POST", "mymc/password", "_method=patch&oldpassword=Demo12345&newpassword=Altra12345", mymcToken);
        // A forced update with the rejected token leads to MyMcHome with the mc_wallet_home
        // referral. It also finishes the card screen and clears both the card and the stored
        // wallet token.
        offline.forceUpdateWallet(null);
        assertEquals("mc_wallet_home", next(MyMcHome.class).getStringExtra("MYMC_REFERRAL"));
        assertTrue(offline.isFinishing());
        assertNull(card());
        assertNull(MyMcAccount.getInstance().getSession().getTokenFor("<wallet-app-id>"));
    }

    static String qrCodeOf(WalletCardFlipper screen) throws Exception {
        return qr(screen.findViewById(R.id.qrCode_image));
    }
}
