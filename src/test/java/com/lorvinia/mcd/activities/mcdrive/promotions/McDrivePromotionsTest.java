/*
 * Covers the McDrive promotions against the server StandInServer starts. Once loadContent has
 * filled the cache, the list shows the active promotions with images from the cached folder. A QR
 * promotion's detail offers a row that starts QrCaptureActivity. A detail built by hand shows how
 * description HTML becomes text. Without content, the screen shows an alert and closes.
 */
package com.lorvinia.mcd.activities.mcdrive.promotions;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.mcdrive.qrcode.QrCaptureActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The McDrive promotions: the active ones of the content, their details and the way to the QR scan. */
@RunWith(RobolectricTestRunner.class)
public class McDrivePromotionsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    /** Native graphics, as the start command draws: the promotions' image files are decoded for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theActivePromotionsOpenTheirDetailAndTheQrOneLeadsToTheScan() throws Exception {
        install();
        loadContent();
        MCDrivePromotions promotions = open(MCDrivePromotions.class);
        ListView list = promotions.findViewById(R.id.list);
        // Only the two active promotions from the content are listed, in this order.
        assertEquals("Gratta e vinci d'estate|Caffè a 50 centesimi", rows(list));
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.ico);
        // A width of 240 shows that the real image file was decoded, which needs the native
        // graphics mode above.
        assertEquals(240, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        tap(list, "Gratta e vinci d'estate");
        Intent opened = next(promotions, MCDrivePromoDetail.class);
        MCDrivePromoDetail detail = start(MCDrivePromoDetail.class, opened);
        assertEquals("Inquadra il QR dello scontrino e scopri se hai vinto.",
                text(detail, R.id.promoMainText).trim());
        assertEquals(240, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.promoImage)).getDrawable()).getBitmap().getWidth());
        tap(detail.findViewById(R.id.promoList), "Inquadra QR CODE");
        Intent scan = next(detail, QrCaptureActivity.class);
        assertEquals("Gratta e vinci d'estate", scan.getStringExtra("title"));
        // The scan screen gets the promotion's name as title and the same "url" extra the detail
        // was opened with.
        assertEquals(opened.getStringExtra("url"), scan.getStringExtra("url"));

        tap(list, "Caffè a 50 centesimi");
        MCDrivePromoDetail plain = start(MCDrivePromoDetail.class, next(promotions, MCDrivePromoDetail.class));
        assertEquals("Caffè a 50 centesimi", text(plain, R.id.promoTitleText));
        // A promotion without QR scanning has no action list at all.
        assertNull(plain.findViewById(R.id.promoList));
    }

    @Test
    public void anImageInTheDescriptionIsLeftOutWithoutTheTextAfterIt() throws Exception {
        install();
        JSONObject promo = new JSONObject().put("name", "Caffè").put("qrcodeenabled", "0")
                .put("description", "<p><img src=\"a.png\"/>Valida fino a domenica.<br/>Solo al McDrive.</p>");
        MCDrivePromoDetail detail = start(MCDrivePromoDetail.class, new Intent(app(), MCDrivePromoDetail.class)
                .putExtra("json", promo.toString()).putExtra("url", ""));
        // The image tag is dropped while the text after it stays, and the br tag becomes a line
        // break.
        assertEquals("Valida fino a domenica.\nSolo al McDrive.", text(detail, R.id.promoMainText).trim());
    }

    @Test
    public void withoutTheContentThePromotionsSayItAndClose() throws Exception {
        install();
        MCDrivePromotions promotions = open(MCDrivePromotions.class);
        // Only install() has run, with no content loaded, so the promotions screen shows the data
        // error alert. Pressing OK closes the screen.
        alert("Errore inaspettato in fase di recupero dati.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(promotions.isFinishing());
    }
}
