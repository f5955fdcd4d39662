/*
 * Forwards a tapped promotion item to the QR capture screen, passing the promotion's image path,
 * its raw JSON and its name as string extras.
 */
package com.lorvinia.mcd.activities.mcdrive.promotions;

import com.lorvinia.mcd.activities.mcdrive.qrcode.QrCaptureActivity;

import java.util.HashMap;

import app.network.Callback;

class DetailQrListener implements Callback<String> {
    final MCDrivePromoDetail detail;
    final String title;

    DetailQrListener(MCDrivePromoDetail detail, String title) {
        this.detail = detail;
        this.title = title;
    }

    @Override
    public <T extends String> void onResult(T holder) {
        HashMap <String, String> extras = new HashMap<>();
        // promoUrl and promoJson are read from the detail activity's fields, so they hold whatever
        // its onCreate stored from its own extras.
        extras.put("url", detail.promoUrl);
        extras.put("json", detail.promoJson);
        extras.put("title", title);

        detail.globalData.launchActivityWithExtras(detail, QrCaptureActivity.class, extras);
    }
    
}
