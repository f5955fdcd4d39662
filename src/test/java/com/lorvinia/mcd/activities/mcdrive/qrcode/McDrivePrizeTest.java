package com.lorvinia.mcd.activities.mcdrive.qrcode;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.mcdrive.promotions.MCDrivePromoMcDrive;
import com.lorvinia.mcd.activities.mcdrive.promotions.MCDrivePromoMcDriveOK;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import standin.StandInServer;

/** The prize check of a McDrive promotion: the QR scan, the server's verdict and the redemption. */
@RunWith(RobolectricTestRunner.class)
public class McDrivePrizeTest {

    @BeforeClass
    public static void startServer() {
        // Runs before any test of the class, so every call() and every screen that reaches the
        // server finds it listening.
        StandInServer.ensureStarted();
    }

    /** A 640x480 NV21 camera frame, white, with the QR code of the text in the middle of its grey plane. */
    private static byte[] frame(String text) throws Exception {
        // Each pixel of the 300x300 matrix is one frame pixel, and get(x, y) is true for a dark
        // module.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 size is the 640*480 grey plane plus half as much interleaved chroma: 307200 +
        // 153600 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Every byte is set to 255, chroma included; the loop below writes only into the first
        // 640*480 bytes, the grey plane.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // The offsets centre the code: (640 - 300) / 2 = 170 across and (480 - 300) / 2 =
                // 90 down, so matrix pixel (0, 0) lands at 90 * 640 + 170 = 57770, and dark
                // modules become black (0).
                if (qr.get(x, y)) frame[(y + 90) * 640 + x + 170] = 0;
            }
        }
        return frame;
    }

    /** The intent CheckPrizeTask builds, with the server's verdict on the code. */
    private static Intent verdict(String token, String code) throws Exception {
        // The server is asked now with this token and code, and its JSON reply travels as the
        // "jsonres" string the prize screen parses.
        return new Intent(app(), MCDrivePromoMcDrive.class)
                .putExtra("jsonres", call(true, "mcdrive/checkprize", "token", token, "code", code).toString())
                .putExtra("qrcode", code).putExtra("title", "Gratta e vinci d'estate").putExtra("url", "");
    }

    @Test
    public void aScannedQrCodeAsksForTheCameraThenIsCheckedByTheServer() throws Exception {
        install();
        logIn();
        Intent intent = new Intent(app(), QrCaptureActivity.class).putExtra("title", "Gratta e vinci d'estate")
                .putExtra("json", "{}").putExtra("url", "/img.png");
        ActivityController<QrCaptureActivity> controller = Robolectric.buildActivity(QrCaptureActivity.class, intent).setup();
        QrCaptureActivity capture = controller.get();
        // Setup requests the camera permission; because it has not been granted yet, no camera is
        // opened.
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(capture.camera);
        // Drains whatever setup started, so the later next() finds the screen started by the scan.
        shadowOf(capture).getNextStartedActivity();

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // A pause and resume after the grant is what makes the screen open the camera and add its
        // preview.
        controller.pause().resume();
        assertNotNull(capture.camera);
        assertEquals(1, ((FrameLayout) capture.findViewById(R.id.cameraPreview)).getChildCount());
        // Leaving and coming back replaces the preview of the released camera.
        controller.pause().resume();
        // Still exactly one child: the old preview is removed, not stacked, when the camera is
        // reopened.
        assertEquals(1, ((FrameLayout) capture.findViewById(R.id.cameraPreview)).getChildCount());
        // Robolectric's SurfaceView has no surface, so the frame goes to the callback CameraPreview hands the camera.
        capture.previewCallback.onPreviewFrame(frame("MCD-PRZ-0001"), capture.camera);
        Intent result = next(capture, MCDrivePromoMcDrive.class);
        waitFor("the capture screen to finish", capture::isFinishing);
        assertEquals("MCD-PRZ-0001", result.getStringExtra("qrcode"));
        assertEquals("/img.png", result.getStringExtra("url"));
        JSONObject reply = new JSONObject(result.getStringExtra("jsonres"));
        // The raw reply keeps its HTML tags; the prize screen shows the same text without them.
        assertEquals("<b>Complimenti Mario!</b> Hai vinto: Un gelato in omaggio", reply.getJSONObject("data").getString("message"));
    }

    /** A camera that another app holds: opening it fails, as on a device. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Every open() under this shadow fails, so the screen's handling of an unavailable
            // camera is what the test exercises.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraGetsNoPreviewAndTheScreenStaysUp() throws Exception {
        install();
        // Granted before setup, so the failure comes from open() and not from a missing
        // permission.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QrCaptureActivity> controller = Robolectric.buildActivity(QrCaptureActivity.class,
                new Intent(app(), QrCaptureActivity.class).putExtra("title", "Gratta e vinci d'estate")).setup();
        QrCaptureActivity capture = controller.get();
        assertNull(capture.camera);
        assertEquals(0, ((FrameLayout) capture.findViewById(R.id.cameraPreview)).getChildCount());
        // Back after a scan, with the camera taken meanwhile.
        capture.scanPending = true;
        controller.pause().resume();
        assertNull(capture.camera);
    }

    @Test
    public void aWinningCodeIsShownAndRedeemedOnce() throws Exception {
        install();
        String token = logIn();
        MCDrivePromoMcDrive prize = start(MCDrivePromoMcDrive.class, verdict(token, "MCD-PRZ-0002"));
        // The same message as the server's, with the bold tags stripped for display.
        assertEquals("Complimenti Mario! Hai vinto: Un gelato in omaggio",
                text(prize, R.id.promoMainText));
        // Redemption is triggered by tapping the list row labelled "Accetta Offerta".
        tap(prize.findViewById(R.id.promoList), "Accetta Offerta");
        MCDrivePromoMcDriveOK ok = start(MCDrivePromoMcDriveOK.class, next(prize, MCDrivePromoMcDriveOK.class));
        assertEquals("Gratta e vinci d'estate", text(ok, R.id.promoTitleText));
        assertEquals("Offerta accettata: mostra questa schermata alla cassa.",
                text(ok, R.id.promoMainText));
    }

    @Test
    public void usedUnknownEndedOrUnauthorisedCodesShowTheServersReasonAndNoOffer() throws Exception {
        install();
        String token = logIn();
        // Order matters: the first case redeems MCD-PRZ-0003 (null means expect an offer), so the
        // second check of the same code must get the "already used" reason.
        String[][] cases = { { "MCD-PRZ-0003", null }, { "MCD-PRZ-0003", "Il codice è già stato utilizzato." },
                { "MCD-NOPE", "Il codice MCD-NOPE non è valido." }, { "MCD-OLD-0001", "La promozione è terminata." },
                { "success-1", "Il codice success-1 non è valido." } };
        for (String[] c : cases) {
            MCDrivePromoMcDrive prize = start(MCDrivePromoMcDrive.class, verdict(token, c[0]));
            if (c[1] == null) {
                tap(prize.findViewById(R.id.promoList), "Accetta Offerta");
                next(prize, MCDrivePromoMcDriveOK.class);
                continue;
            }
            assertEquals(c[1], text(prize, R.id.promoMainText));
            // A null adapter means the screen offered nothing to accept.
            assertNull(((ListView) prize.findViewById(R.id.promoList)).getAdapter());
        }
        // The token "expired" gets the session-expired reply instead of any verdict on the code.
        MCDrivePromoMcDrive expired = start(MCDrivePromoMcDrive.class, verdict("expired", "MCD-PRZ-0004"));
        assertEquals("Sessione scaduta: accedi di nuovo a McDrive.", text(expired, R.id.promoMainText));
    }
}
