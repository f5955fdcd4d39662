package com.lorvinia.mcd.activities.mcdrive.promotions;

import android.app.Activity;
import android.widget.Toast;

import com.lorvinia.mcd.core.application.AppConstants;
import app.network.Callback;
import app.util.CacheUtils;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * "Accetta Offerta" action. It sends the token, scanned code and device id to the redeem endpoint
 * and opens the confirmation screen.
 */
class RedeemPromoListener implements Callback<String>, Runnable {
    final MCDrivePromoMcDrive drive;
    final Activity activity;
    final String token;
    final String code;
    final String title;

    RedeemPromoListener(MCDrivePromoMcDrive drive, Activity activity, String token, String code, String title) {
        this.drive = drive;
        this.activity = activity;
        this.token = token;
        this.code = code;
        this.title = title;
    }

    /** The redeem reply, fetched off the UI thread; null when the request failed. */
    String jsonres;

    @Override
    public <T extends String> void onResult(T holder) {
        // The network may not be used on the UI thread: the request runs on a thread of its own,
        // then run() opens the next screen on the UI thread. The code is URL-encoded, as
        // CheckPrizeTask sends it.
        new Thread() {
            @Override
            public void run() {
                String encodedCode = code;
                try {
                    encodedCode = URLEncoder.encode(code, "UTF-8");
                } catch (Exception e) {
                }
                jsonres = new CacheUtils(activity).fetchText(AppConstants.AppConfig.BURL.getValue() +
                        "redeem?token="+token+"&code="+encodedCode+"&K="+drive.globalData.getMcdriveUuid());
                drive.runOnUiThread(RedeemPromoListener.this);
            }
        }.start();
    }

    @Override
    public void run() {
        // The response is passed on whatever its outcome; MCDrivePromoMcDriveOK reads data.message
        // from it.
        try {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("json", jsonres);
            extras.put("title", title);
            
            drive.globalData.launchActivityWithExtras(drive, MCDrivePromoMcDriveOK.class, extras);
        }
        catch (Exception e) {
            Toast toast = Toast.makeText(drive.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }        
    }
}
