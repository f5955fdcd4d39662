/*
 * Refreshes the main menu's content in the background: restores the saved encrypted reply into
 * globalData, asks mcdrive/update for anything newer, downloads the new images into a folder named
 * after the reply, then switches globalData.data and basePath, removes the previous folder and
 * stores the reply. The steps match LandingDataThread; only the 40% label differs.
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

class MainMenuDataThread extends Thread {
    final MCDriveMainMenu menu;

    MainMenuDataThread(MCDriveMainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        CacheUtils cu = new CacheUtils(BaseActivity.appContext);
        // Null when no folder exists; then no latest parameter is sent and nothing is deleted.
        String lastFolder = cu.findApiVersionDir(BaseActivity.appContext);
        // Any read or parse failure is logged or ignored, and the update still runs with whatever
        // globalData already held.
        try {
            String locRecoverStr = FileStorage.readEncrypted("mcdrive_data.json", BaseActivity.appContext);
            if (locRecoverStr != null) {
                try {
                    JSONObject locjsonData = new JSONObject(locRecoverStr);
                    this.menu.globalData.data = locjsonData.getJSONObject("data");
                    this.menu.globalData.basePath = lastFolder + "/";
                } catch (Exception e) {
                    Log.e(AppConstants.AppConfig.TAG.getValue(), "Error parsing data " + e.toString());
                    // An unparseable cache is replaced by the full content of the update below.
                }
            }
        } catch (Exception e) {
        }
        // The request below adds &latest=<folder> only when a folder and cached data both exist.
        this.menu.progressCallback.onResult("Download aggiornamenti*20");
        // Sync internet data
        String httpResult = cu.fetchText(AppConstants.AppConfig.BURL.getValue() + "mcdrive/update" + "?apiVersion=" + AppConstants.AppConfig.APIVERSION.getValue() + (lastFolder != null && this.menu.globalData.data != null ? "&latest=" + lastFolder : ""));
        this.menu.progressCallback.onResult("Download aggiornamenti*40");
        // Skipped for a null reply or one reporting latestNews":true; the restored cache stays and
        // no 80 or 100 progress follows.
        if (httpResult != null && !httpResult.contains("latestNews\":true")) {
            try {
                JSONObject jsonData = new JSONObject(httpResult);
                JSONObject newData = jsonData.getJSONObject("data");
                // For example, date D and API version V2 give folder D_v2.
                String baseObj = jsonData.getString("date") + "_" + AppConstants.AppConfig.APIVERSION.getValue().toLowerCase();
                ImageUtils.downloadAllImages(newData, lastFolder + "/", baseObj + "/", this.menu.globalData.densityDpi, BaseActivity.appContext, this.menu.progressCallback);
                // data and basePath move to the new folder only after its images are downloaded.
                this.menu.globalData.data = newData;
                this.menu.globalData.basePath = baseObj + "/";
                this.menu.progressCallback.onResult("Creazione Categorie prodotti*80");
                if (lastFolder != null) {
                    File folderToBeDeleted = new File(this.menu.getApplicationContext().getFilesDir() + "/" + lastFolder + "/");
                    // Deletion is skipped when the new name equals the old, because that folder
                    // now holds the new images.
                    if (baseObj.compareTo(lastFolder) != 0 && folderToBeDeleted.isDirectory()) {
                        CacheUtils.deleteRecursive(folderToBeDeleted);
                    }
                }
                try {
                    // A failed save finishes the menu activity; the in-memory data already point
                    // at the new folder.
                    FileStorage.saveEncrypted("mcdrive_data.json", httpResult, BaseActivity.appContext);
                    this.menu.progressCallback.onResult("Download aggiornamenti*100");
                } catch (Exception e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                    this.menu.finish();
                }
            } catch (Exception e) {
                // The cached data and their folder stay in use.
                Log.e(AppConstants.AppConfig.TAG.getValue(), "Error updating data " + e.toString());
            }
        }
    }
}
