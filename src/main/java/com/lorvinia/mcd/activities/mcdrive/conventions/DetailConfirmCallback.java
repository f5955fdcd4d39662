/*
 * Runs when the detail screen's "Aderisci" item is chosen and opens the confirm screen. It
 * forwards the detail screen's JSON string and image path under the "json" and "url" keys that
 * MCDriveConvConfirm reads.
 */
package com.lorvinia.mcd.activities.mcdrive.conventions;

import app.network.Callback;

import java.util.HashMap;

class DetailConfirmCallback implements Callback<String> {

    final MCDriveConvDetail detailActivity; //The calling activity

    DetailConfirmCallback(MCDriveConvDetail detailActivity) {
        this.detailActivity = detailActivity;
    }

    /**
     Alla pressione sul bottone aderisci apre la conferma
     */
    @Override
    public <T extends String> void onResult(T result) {
        HashMap toSend = new HashMap();
        toSend.put("json", this.detailActivity.jsonData);
        toSend.put("url", this.detailActivity.imagePath);
        this.detailActivity.globalData.launchActivityWithExtras(this.detailActivity, MCDriveConvConfirm.class, toSend);
    }
}
