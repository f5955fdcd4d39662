/*
 * Shows a wallet card screen whose front face holds the balance, the last update time and a QR
 * code of the payment pin, and whose back face has payment and recharge information tabs the user
 * flips to. onCreate loads stored cards and inflates the layout, then fetches wallet data, logs in
 * with an app token, or, when offline, draws the stored card. onResume registers this activity for
 * the WalletResponse, MyMcResponse and TIMER_POLLING events and starts a 30 second polling timer,
 * which onPause cancels. Server replies go through onMessage, which updates the cards held by
 * WalletManager, saves them and redraws through refreshCards, or clears session tokens and leaves
 * on account errors. The flipped flag and the fragment back stack change together, and flipCard
 * and onBackPressed both go through the same toggle.
 */
package com.lorvinia.mcd.activities.wallet;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.base.BaseFragment;
import com.lorvinia.mcd.activities.mymc.MyMcHome;
import com.lorvinia.mcd.components.ImageLoaderView;
import com.lorvinia.mcd.components.SimpleDialog;
import com.lorvinia.mcd.core.application.AppConstants;

import app.api.ApiError;
import app.api.ApiException;
import app.api.ResponseData;
import app.api.request.MyMcAccount;
import app.api.request.WalletRequest;
import app.api.session.ProfileManager;
import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.QrCodeEncoder;
import app.events.StringListener;
import app.wallet.Voucher;
import app.wallet.WalletCard;
import app.wallet.WalletManager;
import app.network2.NetworkStatus;
import org.json.JSONArray;
import app.log.RootChecker;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WalletCardFlipper extends BaseActivity implements StringListener {
    /**
     * Front face of the card; it must be hosted in a WalletCardFlipper, because onCreateView casts
     * the container's context to that type to read its display metrics.
     */
    public static class CardFrontFragment extends BaseFragment {
        WalletCardFlipper flipper = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            flipper = (WalletCardFlipper) container.getContext();

            int screenLayout = R.layout.wallet_fragment_card_front;
            int height = flipper.displayMetrics.heightPixels;

            // The layout is picked by screen height in pixels: 800 or less gives the small layout,
            // 801 to 1280 gives the medium one, and anything taller, such as 1920, keeps the
            // default layout.
            if (height <= 1280) {
                if (height <= 800)
                    screenLayout = R.layout.wallet_fragment_card_front_small;
                else
                    screenLayout = R.layout.wallet_fragment_card_front_medium;
            }

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself. The camera distance set next scales with the container width; a
            // 1080 px wide container gives 27000.
            View view = inflater.inflate(screenLayout, container, false);

            // Set the camera distance used by the flip animation
            view.setCameraDistance(container.getWidth() * 25);

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            ViewGroup containerView = (ViewGroup) view;
            applyTypefaceByClass(containerView, FontCache.getInstance().getTypeface("arial"), TextView.class);

            // Queued with post, so CardViewUpdater runs on the main thread after this callback
            // returns.
            view.post(new CardViewUpdater(this));
        }
    }

    /**
     * Back face that flipCard shows when the sunset layout is off; its payment tab starts
     * selected, in the same state TabSwitch gives the payment tab.
     */
    public static class CardBackFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int screenLayout = R.layout.wallet_fragment_card_back;

            View view = inflater.inflate(screenLayout, container, false);

            // Set the camera distance used by the flip animation
            view.setCameraDistance(container.getWidth() * 25);

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            ((Button) view.findViewWithTag("payment_tab")).setSelected(true);
            ((Button) view.findViewWithTag("payment_tab")).setTextColor(0xffec572d);

            ViewGroup containerView = (ViewGroup) view;
            applyTypefaceByClass(containerView, FontCache.getInstance().getTypeface("flamacb"), Button.class);
            applyTypefaceByClass(containerView, FontCache.getInstance().getTypeface("arial"), TextView.class);
            // Runs after the arial pass, so the views tagged "bold" end with the arialB face.
            applyTypefaceByTag(containerView, FontCache.getInstance().getTypeface("arialB"), TextView.class, "bold");
        }
    }

    /**
     * Works like CardBackFragment but inflates the sunset back layout; flipCard picks it only when
     * useSunsetLayout is true.
     */
    public static class CardBackSunsetFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int screenLayout = R.layout.wallet_fragment_card_back_sunset;

            View view = inflater.inflate(screenLayout, container, false);

            // Set the camera distance used by the flip animation
            view.setCameraDistance(container.getWidth() * 25);

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            ((Button) view.findViewWithTag("payment_tab")).setSelected(true);
            ((Button) view.findViewWithTag("payment_tab")).setTextColor(0xffec572d);

            ViewGroup containerView = (ViewGroup) view;
            applyTypefaceByClass(containerView, FontCache.getInstance().getTypeface("flamacb"), Button.class);
            applyTypefaceByClass(containerView, FontCache.getInstance().getTypeface("arial"), TextView.class);
            applyTypefaceByTag(containerView, FontCache.getInstance().getTypeface("arialB"), TextView.class, "bold");
        }
    }

    /**
     * Shared singletons; onMessage reads the two ResponseData holders when the matching response
     * event arrives.
     */
    private MyMcAccount myMcAccount = MyMcAccount.getInstance();
    private WalletRequest walletRequest = WalletRequest.getInstance();
    private WalletManager walletManager = WalletManager.getInstance();
    private ResponseData walletResponse = walletRequest.getResponseHolder();
    private ResponseData myMcResponse = myMcAccount.getResponseHolder();

    private FrameLayout cardContainer;
    private LinearLayout buttonContainer;

    /**
     * True while the back face is shown; flipCard toggles it, and onBackPressed reads it to decide
     * whether Back flips the card or leaves.
     */
    private Boolean flipped = false;

    /**
     * One Timer lives as long as the activity, and only the task is replaced. pollingTask is null
     * whenever no poll is scheduled; startPolling checks this and onPause restores it.
     */
    private Timer timer = new Timer();
    private TimerTask pollingTask;

    private AlphaAnimation flipOutAnimation;
    private AlphaAnimation flipInAnimation;

    /**
     * Read in onCreate and flipCard to choose between the sunset and regular card and back
     * layouts.
     */
    private boolean useSunsetLayout = false;

    /**
     * Last balance, update date, payment code and QR bitmap written by refreshCards; they are
     * package-visible, so other classes in the same package can read them.
     */
    String price;
    String updatedDate;
    String qrValue;
    Bitmap qrBitmap;

    /**
     * While loading, the reload button becomes INVISIBLE rather than GONE, so it keeps its space;
     * afterwards the loader becomes GONE and frees its space.
     */
    private void setLoading(Boolean isLoading) {
        if (isLoading) {
            findViewById(R.id.loaderReload).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonReload).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.loaderReload).setVisibility(View.GONE);
            findViewById(R.id.buttonReload).setVisibility(View.VISIBLE);
        }
    }

    /**
     * CLEAR_TOP brings an existing MyMcHome to the top instead of stacking a new one, and the
     * referral extra names the wallet section. finish removes this screen.
     */
    private void goToMyMc() {
        Intent intent = new Intent(appContext, MyMcHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MYMC_REFERRAL", MyMcAccount.Section.MCWALLET.toString());
        globalData.launchIntent(appContext, intent);
        finish();
    }

    /**
     * Returns to WalletHome with the WALLET_ERROR flag set. It is package-visible, unlike
     * goToMyMc.
     */
    final void goToWalletHomeWithError() {
        Intent intent = new Intent(appContext, WalletHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WALLET_ERROR", true);

        globalData.launchIntent(appContext, intent);
        finish();
    }

    /**
     * Redraws the front face from WalletManager and, when online, asks for fresh pins. It runs
     * after every successful wallet response and once in onCreate when offline. The front views
     * may be absent, either because the back fragment has replaced them or because the front is
     * not attached yet, so each lookup is null-checked.
     */
    private void refreshCards() {
        WalletCard currentCard = walletManager.getActiveCard();
        Voucher paymentPin = walletManager.getVoucher(WalletManager.PinType.PAYMENT_PIN);

        // A card without a balance counts as not loaded, so neither the texts nor the pin requests
        // are touched.
        if (currentCard != null && currentCard.getBalance() != null) {
            price = currentCard.getBalance();
            updatedDate = currentCard.getTimestamp();

            // Before the front fragment is attached (offline start in onCreate) only the fields are
            // set; CardViewUpdater shows them once the fragment's views exist.
            TextView priceTextView = (TextView) this.findViewById(R.id.priceValue);
            if (priceTextView != null)
                priceTextView.setText(price);

            TextView updatedDateTextView = (TextView) this.findViewById(R.id.cardUpdated);

            if (updatedDateTextView != null) {
                updatedDateTextView.setText("Ultimo aggiornamento: " + updatedDate);
                updatedDateTextView.setTypeface(FontCache.getInstance().getTypeface("flamacsb"));

                // Hide animated loader for reload button
                setLoading(false);
            }

            if (NetworkStatus.isConnected()) {
                // One pin request is sent for each pin type present in the card's pin-count map,
                // whatever its count, so a card with both keys sends two. A failing request is
                // only logged, and the other type is still tried. onMessage adds the vouchers from
                // the pin-call replies to the active card.
                for (final Map.Entry<WalletManager.PinType, Integer> entry : currentCard.getPinCounts().entrySet()) {
                    try {
                        switch (entry.getKey()) {
                            case PAYMENT_PIN:
                                walletRequest.requestPin(currentCard.getClean(), "mode-ajax");
                                break;
                            case RECHARGE_PIN:
                                walletRequest.requestTopupPin(currentCard.getClean(), "mode-ajax");
                                break;
                        }
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (paymentPin != null && paymentPin.getCode() != null) {
            ImageLoaderView qrImageView = (ImageLoaderView) this.findViewById(R.id.qrCode_image);

            qrValue = paymentPin.getCode();

            // The QR bitmap is sized to the image view's width, so it is drawn only once the view
            // has been measured; while the width is 0, only qrValue is stored.
            if (qrImageView != null && qrImageView.getWidth() > 0) {
                qrBitmap = QrCodeEncoder.encodeQrCode(qrValue, qrImageView.getWidth());
                qrImageView.setImageBitmap(qrBitmap);
            }
        } else if (!NetworkStatus.isConnected()) {
            SimpleDialog dialog = new SimpleDialog(appContext);

            dialog.getDialog().setOnDismissListener(new CardDismissListener(this));
            dialog.showDialog(new String[]{"McWallet", "Non hai codici di pagamento validi"});
        }
    }

    /**
     * delay is the time in milliseconds before the first poll. When offline, nothing is scheduled
     * and a toast asks the user to check the connection.
     */
    private void startPolling(long delay) {
        if (NetworkStatus.isConnected()) {
            // The null check keeps a second resume from scheduling a second task on the same
            // timer. A cancelled TimerTask cannot be scheduled again, so a new one is built each
            // time. A delay of 0 polls at once; either way it then polls every 30000 ms (30 s).
            if (pollingTask == null) {
                pollingTask = new PollingTimerTask(this);
                //                                        delay    period
                //                                        millis   millis
                timer.scheduleAtFixedRate(pollingTask, delay, 30000L);
            }
        } else {
            Toast.makeText(appContext, "Non sei connesso ad Internet!\nVerifica la connettivit\u00e0 e riprova.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onClick handler for the back-face tabs, keyed by the clicked view's tag. "payment_tab" shows
     * paymentInfo and "download_tab" shows rechargeInfo, and each swaps the selection and text
     * colour of the two buttons. Any other tag changes nothing. Views are found through
     * cardBackLayout, so this needs a back fragment on screen.
     */
    public void TabSwitch(View v) {
        String buttonClicked = v.getTag().toString();
        View cardBack = this.findViewById(R.id.cardBackLayout);
        Button paymentButton = (Button) cardBack.findViewWithTag("payment_tab");
        Button rechargeButton = (Button) cardBack.findViewWithTag("download_tab");

        if (buttonClicked.equals("payment_tab")) {
            paymentButton.setSelected(true);
            paymentButton.setTextColor(0xffec572d);
            rechargeButton.setSelected(false);
            rechargeButton.setTextColor(0xffa5a5a5);
            cardBack.findViewById(R.id.rechargeInfo).setVisibility(View.GONE);
            cardBack.findViewById(R.id.paymentInfo).setVisibility(View.VISIBLE);
        } else if (buttonClicked.equals("download_tab")) {
            paymentButton.setSelected(false);
            paymentButton.setTextColor(0xffa5a5a5);
            rechargeButton.setSelected(true);
            rechargeButton.setTextColor(0xffec572d);
            cardBack.findViewById(R.id.rechargeInfo).setVisibility(View.VISIBLE);
            cardBack.findViewById(R.id.paymentInfo).setVisibility(View.GONE);
        }
    }

    /**
     * Single handler for the three events registered in onResume. A poll builds a status request,
     * MyMcResponse finishes the app-token login, and WalletResponse merges wallet data into
     * WalletManager.
     */
    @Override
    public void onMessage(String event, String message) {
        // forceUpdateWallet also dispatches this event. The reservation codes of the current
        // recharge and payment vouchers become topup_pin and pay_pin. With at least one code, a
        // status request is sent; for example, only a payment reservation code gives
        // {pay_pin=code} and a status call. With none, the full wallet data is fetched again.
        if (event.equals("TIMER_POLLING")) {
            Log.d(AppConstants.AppConfig.TAG.getValue(), "POLLING - PONG!");
            HashMap<String, String> params = new HashMap<String, String>();
            Voucher rechargePin = walletManager.getVoucher(WalletManager.PinType.RECHARGE_PIN);
            Voucher paymentPin = walletManager.getVoucher(WalletManager.PinType.PAYMENT_PIN);

            if (rechargePin != null && rechargePin.getReservationCode() != null) {
                params.put("topup_pin", rechargePin.getReservationCode());
            }

            if (paymentPin != null && paymentPin.getReservationCode() != null) {
                params.put("pay_pin", paymentPin.getReservationCode());
            }

            if (NetworkStatus.isConnected()) {
                try {
                    if (params.size() > 0) {
                        walletRequest.fetchWalletStatus(params, "mode-ajax");
                    } else {
                        walletRequest.fetchWalletData(null, "mode-post");
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        } else if (event.equals("MyMcResponse")) {
            // A non-empty data:token is stored in the session under the wallet app id, the key
            // that onCreate and onResume check. The session is then written back, and the full
            // wallet data is fetched even when no token came back.
            if (myMcResponse.getValue("status_code").equals(200)) {
                ProfileManager session = myMcAccount.getSession();

                if (myMcResponse.getValue("data:token") != null && !myMcResponse.getText("data:token", true).isEmpty()) {
                    session.storeValue("<wallet-app-id>", myMcResponse.getText("data:token", true));
                    // The wallet data is fetched just below, so the first poll waits one period.
                    if (NetworkStatus.isConnected()) {
                        startPolling(30000L);
                    }
                }

                myMcAccount.setSession(session);

                try {
                    walletRequest.fetchWalletData(null, "mode-post");
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            } else {
                // Only an invalid-token or internal-server error in the application group clears
                // both stored tokens and sends the user to MyMcHome; any other login error leaves
                // the screen as it is.
                ApiError myMcApiError = new ApiError(myMcResponse.getValue("error").toString());

                if (myMcApiError.contains("application", "application_invalid_token_error") ||
                        myMcApiError.contains("application", "server_internal_error")) {
                    ProfileManager session = myMcAccount.getSession();

                    session.removeValue("mymc-ans67123");
                    session.removeValue("<wallet-app-id>");

                    myMcAccount.setSession(session);
                    goToMyMc();
                }
            }
        } else if (event.equals("WalletResponse")) {
            if (walletResponse.getResponse() != null) {
                Log.w("-MCD-", "wallet response received");
            }

            // Successful replies are told apart by their call field: card status, pin requests, or
            // anything else, which is taken as a full wallet load. Each branch returns early when
            // data:items is missing or empty, which skips the save and refresh below.
            if (walletResponse.getValue("status_code").equals(200)) {
                if (walletResponse.getValue("call").equals(AppConstants.AppConfig.WALLET_CARD_STATUS.getValue())) {
                    if (walletResponse.getValue("data:items") == null || walletResponse.getValue("data:items").equals("")) {
                        return;
                    }

                    for (JsonWrapper card : ContentParser.parseItems((JSONArray) walletResponse.getValue("data:items"))) {
                        String cardClean = card.getText("clean");
                        String cardBalance = card.getText("string_balance");
                        String reservationCode;
                        WalletCard walletCard = walletManager.getActiveCard();

                        // Only the active card is updated, and only when its clean value equals
                        // the item's; other items are ignored. A pay or topup status flagged
                        // must_remove then drops the voucher with that reservation code.
                        if (walletCard != null && walletCard.getClean().equals(cardClean)) {
                            walletCard.setBalance(cardBalance);
                            walletCard.updateTimestamp();

                            // Manage payment voucher
                            if (walletResponse.getValue("data:pay_status") != null) {
                                reservationCode = (String) walletResponse.getValue("data:pay_status:reservationCode");

                                if ((Boolean) walletResponse.getValue("data:pay_status:must_remove")) {
                                    walletCard.removePaymentVoucher(reservationCode);
                                }
                            }

                            // Manage topup voucher
                            if (walletResponse.getValue("data:topup_status") != null) {
                                reservationCode = (String) walletResponse.getValue("data:topup_status:reservationCode");

                                if ((Boolean) walletResponse.getValue("data:topup_status:must_remove")) {
                                    walletCard.removeRechargeVoucher(reservationCode);
                                }
                            }
                        }
                    }
                } else if (walletResponse.getValue("call").equals(AppConstants.AppConfig.WALLET_CARD_TOPUP_PIN.getValue()) ||
                           walletResponse.getValue("call").equals(AppConstants.AppConfig.WALLET_CARD_PAY_PIN.getValue())) {
                    // Pins from every item are added to the active card, whichever card the item
                    // names: payPins become payment vouchers and topupPins become recharge
                    // vouchers.
                    if (walletResponse.getValue("data:items") == null || walletResponse.getValue("data:items").equals("")) {
                        return;
                    }

                    for (JsonWrapper card : ContentParser.parseItems((JSONArray) walletResponse.getValue("data:items"))) {
                        // add the received pins to the active card
                        if (card != null) {
                            WalletCard walletCard = walletManager.getActiveCard();

                            if (card.getValueOrNull("payPins") != null) {
                                for (final JsonWrapper model : ContentParser.parseItems((JSONArray) card.getValueOrNull("payPins"))) {
                                    walletCard.addPaymentVoucher(new Voucher(model));
                                }
                            }

                            if (card.getValueOrNull("topupPins") != null) {
                                for (final JsonWrapper model : ContentParser.parseItems((JSONArray) card.getValueOrNull("topupPins"))) {
                                    walletCard.addRechargeVoucher(new Voucher(model));
                                }
                            }
                        }
                    }
                } else {
                    if (walletResponse.getValue("data:items") == null || walletResponse.getValue("data:items").equals("")) {
                        return;
                    }

                    // A full load replaces the stored cards: the manager is reset, then each item
                    // is rebuilt as a WalletCard with its vouchers and added.
                    walletManager.reset(appContext);

                    for (JsonWrapper card : ContentParser.parseItems((JSONArray) walletResponse.getValue("data:items"))) {
                        if (card != null) {
                            WalletCard walletCard = new WalletCard(card);

                            if (card.getValueOrNull("payPins") != null) {
                                for (final JsonWrapper model : ContentParser.parseItems((JSONArray) card.getValueOrNull("payPins"))) {
                                    walletCard.addPaymentVoucher(new Voucher(model));
                                }
                            }

                            if (card.getValueOrNull("topupPins") != null) {
                                for (final JsonWrapper model : ContentParser.parseItems((JSONArray) card.getValueOrNull("topupPins"))) {
                                    walletCard.addRechargeVoucher(new Voucher(model));
                                }
                            }

                            walletManager.addCard(walletCard);
                        }
                    }
                }

                // Runs after any branch that did not return early, so the merged state is saved
                // before refreshCards redraws from it.
                walletManager.saveCards(appContext);
                refreshCards();
            } else {
                // Wallet-service errors clear the wallet token and the cards, then show a
                // localized dialog whose dismissal PinDismissListener handles. Errors in the
                // application group clear the same data but go straight to MyMcHome. Any other
                // error only shows the localized message and keeps the stored cards.
                ApiError walletApiError = new ApiError(walletResponse.getValue("error").toString());

                if (walletApiError.contains("wallet", "wallet_unavailable_service") ||
                    walletApiError.contains("wallet", "wallet_wallet_error")) {
                    ProfileManager session = myMcAccount.getSession();

                    session.removeValue("<wallet-app-id>");
                    myMcAccount.setSession(session);

                    walletManager.reset(appContext);

                    SimpleDialog dialog = new SimpleDialog(appContext);

                    dialog.getDialog().setOnDismissListener(new PinDismissListener(this));
                    dialog.showDialog(new String[] {
                        "McWallet",
                        walletApiError.toLocalizedString(appContext)
                    });
                } else if (walletApiError.hasPrefix("application")) {
                    ProfileManager session = myMcAccount.getSession();

                    session.removeValue("<wallet-app-id>");
                    myMcAccount.setSession(session);

                    walletManager.reset(appContext);
                    goToMyMc();
                } else {
                    SimpleDialog dialog = new SimpleDialog(appContext);

                    dialog.showDialog(new String[]{"McWallet", walletApiError.toLocalizedString(appContext)});
                }
            }
        }
    }

    /**
     * Going from front to back replaces the container's fragment with a back face, using the
     * right-flip animators for enter and exit and the left-flip animators for the reverse, and
     * records the transaction on the back stack. Going from back to front pops that entry, which
     * plays the left-flip pair, and fades the buttons in again. The view argument is not read, so
     * onBackPressed passes null.
     */
    public void flipCard(View view) {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTx;

        if (flipped) {
            ((TextView) this.findViewById(R.id.wallet_title)).setText("McWallet");

            flipped = false;
            buttonContainer.startAnimation(flipInAnimation);
            fragmentManager = getFragmentManager();
            fragmentManager.popBackStack();
        } else {
            ((TextView) this.findViewById(R.id.wallet_title)).setText("Informazioni");

            flipped = true;
            fragmentManager = getFragmentManager();

            fragmentTx = fragmentManager.beginTransaction();
            fragmentTx.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
            fragmentTx.replace(R.id.flipCardContainer, useSunsetLayout ? new CardBackSunsetFragment() : new CardBackFragment());
            fragmentTx.addToBackStack(null).commit();

            buttonContainer.startAnimation(flipOutAnimation);
        }
    }

    /**
     * Shows the loader and dispatches TIMER_POLLING, so a manual reload takes the same path
     * through onMessage as a scheduled poll. refreshCards hides the loader once a reply updates
     * the date view; when offline, it is hidden at once.
     */
    public void forceUpdateWallet(View view) {
        setLoading(true);

        if (NetworkStatus.isConnected()) {
            ListenerRegistry.dispatch("TIMER_POLLING", null);
        } else {
            setLoading(false);
            Toast.makeText(appContext, "Non sei connesso ad Internet!\nVerifica la connettivit\u00e0 e riprova.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A payment code of "00000" shows a string-resource alert instead of opening the detail
     * screen; any other code opens WalletCardDetail in PAYMENT mode.
     */
    public void gotoCardDetail(View view) {
        if (walletManager.getVoucher(WalletManager.PinType.PAYMENT_PIN).getCode().equals("00000")) {
            new SimpleDialog(appContext).showDialog(new String[]{"McWallet", getString(R.string.shutdown_mcwallet_alert_msg)});
        } else {
            Intent intent = new Intent(appContext, WalletCardDetail.class);
            intent.putExtra("WALLET_MODE", "PAYMENT");
            globalData.launchIntent(appContext, intent);
        }
    }

    /**
     * Same check on the recharge code; any other code opens WalletCardDetail in RECHARGE mode.
     */
    public void gotoCardRecharge(View view) {
        if (walletManager.getVoucher(WalletManager.PinType.RECHARGE_PIN).getCode().equals("00000")) {
            new SimpleDialog(appContext).showDialog(new String[]{"McWallet", getString(R.string.shutdown_mcwallet_alert_msg)});
        } else {
            Intent intent = new Intent(appContext, WalletCardDetail.class);
            intent.putExtra("WALLET_MODE", "RECHARGE");
            globalData.launchIntent(appContext, intent);
        }
    }

    public void gotoTransactions(View view) {
        globalData.launchActivity(appContext, WalletTransactions.class);
    }

    /**
     * While the back face is shown, Back flips to the front by popping the flip transaction
     * instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (flipped) {
            flipCard(null);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);

        // On a rooted device, the alert screen opens and this activity finishes before any wallet
        // data or views are set up.
        if (RootChecker.isRooted()) {
            globalData.launchActivity(appContext, RootedAlert.class);
            finish();
        } else {
            // Stored cards and request headers are set up first, so the offline refreshCards below
            // has cards to draw and the online requests carry the headers.
            walletManager.loadCards(appContext);

            walletRequest.addAppHeaders(appContext);
            myMcAccount.addAppHeaders(appContext);

            if (useSunsetLayout) {
                contentContainer.addView(getLayoutInflater().inflate(R.layout.wallet_card_sunset, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                contentContainer.addView(getLayoutInflater().inflate(R.layout.wallet_card, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            buttonContainer = (LinearLayout) findViewById(R.id.walletButtonContainer);
            cardContainer = (FrameLayout) findViewById(R.id.flipCardContainer);
            // FragmentAdder is posted, so it runs on the main thread after onCreate returns.
            cardContainer.post(new FragmentAdder(this));

            // Fades for the bottom buttons on each flip; fillAfter keeps the final alpha, so the
            // buttons stay transparent while the back face is shown.
            flipOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            flipOutAnimation.setDuration(500L);
            flipOutAnimation.setFillAfter(true);

            flipInAnimation = new AlphaAnimation(0.0f, 1.0f);
            flipInAnimation.setDuration(500L);
            flipInAnimation.setFillAfter(true);

            // When online with a wallet token, data is fetched here only if no card is stored,
            // because onResume starts polling at once in either case. Without the token, an
            // app-token login is sent, and the MyMcResponse handling in onMessage stores the
            // token. When offline, the stored card is drawn directly.
            if (NetworkStatus.isConnected()) {
                if (myMcAccount.getSession().getTokenFor("<wallet-app-id>") != null) {
                    if (walletManager.getActiveCard() == null) {
                        try {
                            walletRequest.fetchWalletData(null, "mode-post");
                        } catch (ApiException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("app_id", "<wallet-app-id>");

                    try {
                        myMcAccount.loginWithAppToken(params, "mode-get-nomodal");
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                refreshCards();
            }

            applyTypefaceByClass(buttonContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);
            ((TextView) this.findViewById(R.id.wallet_title)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));

            // track view
            session.trackScreen("Wallet - Home");

            // activate bottom nav
            bindBottomButtons();

            // set the selected state for the nav button
            restaurantButton.setSelected(true);
        }
    }


    /**
     * Cancels and drops the task so no poll runs while paused. purge removes the cancelled task
     * from the timer queue, and the null lets the next startPolling build a new task.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (pollingTask != null) {
            pollingTask.cancel();
            pollingTask = null;
            timer.purge();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        walletManager.loadCards(appContext);
        walletRequest.addAppHeaders(appContext);
        myMcAccount.addAppHeaders(appContext);

        // Listeners are registered before polling starts, so the events from the first, immediate
        // poll reach onMessage.
        ListenerRegistry.register("WalletResponse", this);
        ListenerRegistry.register("MyMcResponse", this);
        ListenerRegistry.register("TIMER_POLLING", this);

        if (myMcAccount.getSession().getTokenFor("<wallet-app-id>") != null) {
            if (NetworkStatus.isConnected()) {
                startPolling(0L);
            }
        } else {
            // With neither the wallet token nor the mymc-ans67123 token, the activity closes. With
            // only the latter, nothing is scheduled here until a login reply stores the wallet
            // token.
            if (myMcAccount.getSession().getTokenFor("mymc-ans67123") == null) {
                finish();
            }
        }
    }
}
