/*
 * Displays a wallet pin as a QR code. onCreate picks either the recharge or the payment voucher
 * from WalletManager, keeps its code in pinCode, sets the title texts and tracks the screen.
 * onResume then closes the screen when the session has no wallet token, or otherwise encodes
 * pinCode into a square QR bitmap. When no voucher exists, a dialog is shown and pinCode stays
 * null, so no QR image is drawn.
 */
package com.lorvinia.mcd.activities.wallet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.ImageLoaderView;
import com.lorvinia.mcd.components.SimpleDialog;

import app.api.request.MyMcAccount;
import app.events.FontCache;
import app.events.QrCodeEncoder;
import app.wallet.Voucher;
import app.wallet.WalletManager;

public class WalletCardDetail extends BaseActivity {

    private MyMcAccount myMcAccount = MyMcAccount.getInstance();
    private WalletManager pinRepository = WalletManager.getInstance();
    private String walletMode;
    /**
     * Set in onCreate only when a voucher is found. onResume draws the QR image only when this is
     * non-null.
     */
    private String pinCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WALLET_MODE "RECHARGE" selects the recharge pin; any other value, or none, selects the
        // payment pin.
        if (this.getIntent().getExtras() != null) {
            walletMode = this.getIntent().getExtras().getString("WALLET_MODE");
        }
        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);

        // contentContainer is inherited from the base activity, and the detail layout is added
        // into it filling both width and height.
        contentContainer.addView(getLayoutInflater().inflate(R.layout.wallet_card_detail, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        myMcAccount.addAppHeaders(appContext);

        Voucher currentPin;
        if ("RECHARGE".equals(walletMode)) {
            currentPin = pinRepository.getVoucher(WalletManager.PinType.RECHARGE_PIN);
            if(currentPin != null) {
                pinCode = currentPin.getCode();
                currentPin.getReservationCode();
            } else {
                new SimpleDialog(appContext).showDialog(new String[]{"McWallet", "Non hai codici di ricarica validi"});
            }
            // The recharge button is hidden in both modes, so only the titles and the chosen
            // voucher differ between them.
            findViewById(R.id.walletRechargeBtn).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.wallet_title)).setText(R.string.wallet_detail_ricarica);
            ((TextView) findViewById(R.id.wallet_sub)).setText(R.string.wallet_detail_ricarica_sub);

            session.trackScreen("McWallet  - CardRecharge");

        } else {
            currentPin = pinRepository.getVoucher(WalletManager.PinType.PAYMENT_PIN);
            if(currentPin != null) {
                pinCode = currentPin.getCode();
                currentPin.getReservationCode();
            } else {
                new SimpleDialog(appContext).showDialog(new String[]{"McWallet", "Non hai codici di pagamento validi"});
            }
            findViewById(R.id.walletRechargeBtn).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.wallet_title)).setText(R.string.walletcard);
            ((TextView) findViewById(R.id.wallet_sub)).setText("");
            session.trackScreen("McWallet  - CardPayment");
        }


        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacsb"), TextView.class);
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);

        bindBottomButtons();
        // Marks the restaurant tab of the bottom bar as selected once the bottom buttons have been
        // bound.
        restaurantButton.setSelected(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Senza l'id wallet in sessione chiudo la schermata
        if(myMcAccount.getSession().getTokenFor("<wallet-app-id>") == null)
            finish();
        else {
            // This runs on every resume, so the QR bitmap is rebuilt each time the screen returns
            // to the foreground.
            ImageLoaderView qrCodeImageView = (ImageLoaderView) findViewById(R.id.qrCode_image);
            if(qrCodeImageView != null && pinCode != null) {
                // The bitmap side is half the display width in pixels. For example, a 1080 px wide
                // display gives 540 px, and the int cast drops any fraction, so 1081 px gives 540.
                Bitmap bitmap = QrCodeEncoder.encodeQrCode(pinCode, (int) (displayMetrics.widthPixels * 0.5f));
                qrCodeImageView.setImageBitmap(bitmap);
            }
        }
    }
}
