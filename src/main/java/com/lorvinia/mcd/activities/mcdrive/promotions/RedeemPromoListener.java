package com.lorvinia.mcd.activities.mcdrive.promotions;

import android.app.Activity;
import android.widget.Toast;

import com.lorvinia.mcd.core.application.AppConstants;
import app.network.Callback;
import app.util.CacheUtils;

import java.util.HashMap;

/**
 * "Accetta Offerta" action. It sends the token, scanned code and device id to the redeem endpoint
 * and opens the confirmation screen.
 */
class RedeemPromoListener implements Callback<String> {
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

    @Override
    public <T extends String> void onResult(T holder) {
        // The response is passed on whatever its outcome; MCDrivePromoMcDriveOK reads data.message
        // from it.
        String jsonres = new CacheUtils(this.activity).fetchText(AppConstants.AppConfig.BURL.getValue() +
                "redeem?token="+token+"&code="+code+"&K="+drive.globalData.getMcdriveUuid());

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
