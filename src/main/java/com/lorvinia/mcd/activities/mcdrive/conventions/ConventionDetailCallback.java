package com.lorvinia.mcd.activities.mcdrive.conventions;

import app.network.Callback;

import org.json.JSONObject;

import java.util.HashMap;

/**
 Apre il dettaglio della convenzione selezionata
 */
class ConventionDetailCallback implements Callback<String> {

    final MCDriveConventions conventions; // parent
    final JSONObject conventionJson; // dati Json della convenzione
    final String imagePath; // path dell'immagine

    ConventionDetailCallback(MCDriveConventions conventions, JSONObject conventionJson, String imagePath) {
        this.conventions = conventions;
        this.conventionJson = conventionJson;
        this.imagePath = imagePath;
    }

    @Override
    public <T extends String> void onResult(T result) {
        // The JSON goes as a string extra and is parsed back into a JSONObject by
        // MCDriveConvDetail.
        HashMap<String, String> toSend = new HashMap();
        toSend.put("json", this.conventionJson.toString());
        toSend.put("url", this.imagePath);
        this.conventions.globalData.launchActivityWithExtras(this.conventions, MCDriveConvDetail.class, toSend);
    }
}
