/*
 * Loads the landing screen's data off the main thread: it restores the last saved reply from the
 * encrypted mcdrive_data.json into globalData, fetches mcdrive/update, downloads the new reply's
 * images into a fresh folder, points globalData.data and basePath at them, deletes the old folder
 * and saves the reply. globalData and progressCallback are shared with LandingActivity, and each
 * progress message is a label and a percentage joined by '*'.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.util.Log;

import app.content.model.ImageUtils;
import app.util.CacheUtils;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.core.system.FileStorage;
import org.json.JSONObject;

import java.io.File;

class LandingDataThread extends Thread {
    final LandingActivity activity;

    LandingDataThread(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CacheUtils cu = new CacheUtils(BaseActivity.appContext);
        // The current image folder; when null, no latest parameter is sent and no folder is
        // deleted.
        String lastFolder = cu.findApiVersionDir(BaseActivity.appContext);
        try {
            String locRecoverStr = FileStorage.readEncrypted("mcdrive_data.json", BaseActivity.appContext);
            if (locRecoverStr != null) {
                try {
                    JSONObject locjsonData = new JSONObject(locRecoverStr);
                    this.activity.globalData.data = locjsonData.getJSONObject("data");
                    this.activity.globalData.basePath = lastFolder + "/";
                } catch (Exception e) {
                    Log.e(AppConstants.AppConfig.TAG.getValue(), "Error parsing data " + e.toString());
                    // An unparseable cache is replaced by the full content of the update below.
                }
            }
        } catch (Exception e) {
        }
        // Reports 20% before the request, which carries &latest=<folder> only when both a folder
        // and cached data exist.
        this.activity.progressCallback.onResult("Download aggiornamenti*20");
        // Sync internet data
        String httpResult = cu.fetchText(AppConstants.AppConfig.BURL.getValue() + "mcdrive/update" + "?apiVersion=" + AppConstants.AppConfig.APIVERSION.getValue() + (lastFolder != null && this.activity.globalData.data != null ? "&latest=" + lastFolder : ""));
        this.activity.progressCallback.onResult("Creazione Categorie prodotti*40");
        // A null reply or one containing latestNews":true leaves the restored cache in use, and
        // progress stops at 40.
        if (httpResult != null && !httpResult.contains("latestNews\":true")) {
            try {
                JSONObject jsonData = new JSONObject(httpResult);
                JSONObject newData = jsonData.getJSONObject("data");
                // The new folder is the reply's date, '_' and the lowercased API version, e.g.
                // date D with version V2 gives D_v2.
                String baseObj = jsonData.getString("date") + "_" + AppConstants.AppConfig.APIVERSION.getValue().toLowerCase();
                // Gets the old and new folder paths, the screen density and the shared progress
                // callback.
                ImageUtils.downloadAllImages(newData, lastFolder + "/", baseObj + "/", this.activity.globalData.densityDpi, BaseActivity.appContext, this.activity.progressCallback);
                // data and basePath switch only after the images are downloaded, so views never
                // point at a folder still being filled.
                this.activity.globalData.data = newData;
                this.activity.globalData.basePath = baseObj + "/";
                this.activity.progressCallback.onResult("Creazione Categorie prodotti*80");
                if (lastFolder != null) {
                    File folderToBeDeleted = new File(this.activity.getApplicationContext().getFilesDir() + "/" + lastFolder + "/");
                    // Removed only when its name differs from the new one, since an equal name is
                    // the folder just filled, and only if it exists as a directory.
                    if (baseObj.compareTo(lastFolder) != 0 && folderToBeDeleted.isDirectory()) {
                        CacheUtils.deleteRecursive(folderToBeDeleted);
                    }
                }
                try {
                    // The file is replaced only after the images and the switch succeeded; if
                    // saving fails, the activity is finished instead of reporting 100%.
                    FileStorage.saveEncrypted("mcdrive_data.json", httpResult, BaseActivity.appContext);
                    this.activity.progressCallback.onResult("Download aggiornamenti*100");
                } catch (Exception e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                    this.activity.finish();
                }
            } catch (Exception e) {
                // The cached data and their folder stay in use.
                Log.e(AppConstants.AppConfig.TAG.getValue(), "Error updating data " + e.toString());
            }
        }
    }
}
