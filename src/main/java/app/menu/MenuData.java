/*
 * Keeps one shared in-memory copy of menu content: news, categories, labels and promos parsed from
 * a JSON document. updateData replaces all four lists only when the document's "hash" differs from
 * the one last accepted. loadLocalData feeds it from an encrypted local file. The lookups search
 * the lists in memory.
 */
package app.menu;

import android.content.Context;
import android.util.Log;

import app.content.ContentParser;
import app.content.model.JsonWrapper;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;

import java.util.ArrayList;

public class MenuData {
    private static MenuData instance;

    private String hash = null;
    private ArrayList<JsonWrapper> categories;
    private ArrayList<JsonWrapper> news;
    private ArrayList<JsonWrapper> promos;
    private ArrayList<JsonWrapper> labels;

    public static MenuData getInstance() {
        if(instance == null) {
            instance = new MenuData();
        }
        return instance;
    }

    /**
     * Compares ids by their string form, so id 7 matches a stored value of 7 or "7". Returns the
     * first match, or null if there is none.
     */
    public JsonWrapper getCategoryById(Integer id) {
        for(JsonWrapper item : categories) {
            String valueItem = item.getValueOrNull("id").toString();
            if(valueItem.equals(id.toString())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Any failure while reading or parsing is logged and the current lists are kept. The returned
     * hash is the one now held, which is the previous one or null if nothing has been accepted
     * yet.
     */
    public String loadLocalData(Context context) {
        try {
            JsonWrapper wrapper = new JsonWrapper(FileStorage.readEncrypted("mcd_data.json",context));
            updateData(wrapper);
        } catch (Exception ex) {
            Log.e(AppConfig.TAG.getValue(),"Fetch Json locally has failed");
        }
        return hash;
    }

    public ArrayList<JsonWrapper> getCategories() {
        return categories;
    }

    /**
     * The first call always accepts the data because no hash is held yet. A later call with the
     * same hash text returns false and leaves every list untouched.
     */
    public boolean updateData(JsonWrapper data) {
        String hash =  data.getText("hash");
        if(this.hash != null && this.hash.equals(hash)){
            return false;
        }
        this.hash = hash;
        news = ContentParser.parseItemsAt(data.getJson(),"news");
        categories = ContentParser.parseItemsAt(data.getJson(),"categories");
        labels = ContentParser.parseItemsAt(data.getJson(),"labels");
        promos = ContentParser.parseItemsAt(data.getJson(),"promos");
        return true;
    }

    public JsonWrapper getNewsById(Integer id) {
        for(JsonWrapper item : news) {
            String valueItem = item.getValueOrNull("id").toString();
            if(valueItem.equals(id.toString())) {
                return item;
            }
        }
        return null;
    }

    public JsonWrapper getPromoById(Integer id) {
        for(JsonWrapper item : promos) {
            String valueItem = item.getValueOrNull("id").toString();
            if(valueItem.equals(id.toString())) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<JsonWrapper> getLabels() {
        return labels;
    }

    public ArrayList<JsonWrapper> getNews() {
        return news;
    }

    public ArrayList<JsonWrapper> getPromos() {
        return promos;
    }
}
