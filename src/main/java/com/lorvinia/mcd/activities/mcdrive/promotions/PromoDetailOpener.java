/*
 * Opens the detail screen for one promotion tapped in the list, handing over its JSON and its
 * local image path.
 */
package com.lorvinia.mcd.activities.mcdrive.promotions;

import org.json.JSONObject;

import java.util.HashMap;

import app.network.Callback;

class PromoDetailOpener implements Callback<String> {
    final MCDrivePromotions promotions;
    final JSONObject promo;
    final String url;

    PromoDetailOpener(MCDrivePromotions promotions, JSONObject promo, String url) {
        this.promotions = promotions;
        this.promo = promo;
        this.url = url;
    }

    @Override
    public <T extends String> void onResult(T holder) {
        HashMap <String, String> extras = new HashMap<>();
        // toString serializes the promotion, and MCDrivePromoDetail parses it again with new
        // JSONObject and uses url as a file path for BitmapFactory.decodeFile.
        extras.put("json", promo.toString());
        extras.put("url", url);

        promotions.globalData.launchActivityWithExtras(promotions, MCDrivePromoDetail.class, extras);
    }
}
