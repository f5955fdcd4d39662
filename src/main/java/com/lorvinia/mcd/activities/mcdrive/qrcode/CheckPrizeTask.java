/*
 * Checks a scanned code with the server and opens the promotion screen with the answer, on the
 * thread that handleResult starts. It builds the checkprize query from the stored encrypted token,
 * the encoded code and the device uuid, and fetches the reply text through CacheUtils. It then
 * passes that reply, the scanner's promotion JSON, title, url and the raw code to
 * MCDrivePromoMcDrive and finishes the scanner.
 */
package com.lorvinia.mcd.activities.mcdrive.qrcode;

import android.content.Intent;

import app.util.CacheUtils;

import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.mcdrive.promotions.MCDrivePromoMcDrive;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;

import java.net.URLEncoder;

class CheckPrizeTask implements Runnable {
    final QrCaptureActivity activity;
    final String code;

    CheckPrizeTask(QrCaptureActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        Intent mIntent = new Intent(activity.getApplicationContext(),
                MCDrivePromoMcDrive.class);

        CacheUtils cache = new CacheUtils(activity.getApplicationContext());

        String token = "";
        String uuid = "";
        // A failed read leaves the remaining values empty, and the query is still sent.
        try {
            token = FileStorage.readEncrypted(AppConfig.TOKEN.getValue(), BaseActivity.appContext);
            uuid = activity.globalData.getMcdriveUuid();
        } catch (Exception e) {
        }

        // il contenuto del QR va codificato prima di inserirlo nella query string
        String encodedCode = code;
        try {
            // Example: a b&c becomes a+b%26c; if encoding throws, the raw code goes into the
            // query.
            encodedCode = URLEncoder.encode(code, "UTF-8");
        } catch (Exception e) {
        }

        mIntent.putExtra("jsonres", cache.fetchText(AppConfig.BURL.getValue() + "checkprize?token=" + token + "&code=" + encodedCode + "&K=" + uuid));
        mIntent.putExtra("jsonpromo", activity.json);
        mIntent.putExtra("qrcode", code);
        mIntent.putExtra("title", activity.title);
        mIntent.putExtra("url", activity.url);

        activity.startActivity(mIntent);
        activity.finish();
    }
}
