/*
 * Keeps one shared in-memory product catalogue: product items and an allergen id-to-name map, both
 * parsed from a JSON document, plus a separate product-name map that callers fill through
 * putProductName. updateProducts merges the allergens on every call. It replaces the products only
 * when "meta:hash" differs from the hash last accepted. loadLocalData feeds it from an encrypted
 * local file.
 */
package app.product;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import app.content.ContentParser;
import app.content.model.JsonWrapper;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;

import java.util.ArrayList;

public class ProductManager {

    private static ProductManager instance;
    private SparseArray<String> productNames = new SparseArray<>();
    private SparseArray<String> allergens = new SparseArray<>();
    private ArrayList<JsonWrapper> products = null;
    private String hash = null ;

    public static ProductManager getInstance() {
        if(instance == null) {
            instance = new ProductManager();
        }
        return instance;
    }

    public SparseArray<String> getAllergens() {
        return allergens;
    }

    public JsonWrapper getProductById(Integer id) {
        // Before any product data has loaded there is nothing to find.
        if(id != null && products != null) {
            for(JsonWrapper product : products){
                try {
                    // Uses equals on the stored value, so the match holds only when the value is
                    // an Integer equal to the id. If reading one product throws, the trace is
                    // printed and the search moves on to the next product.
                    if(product.getValue("id").equals(id)){
                        return product;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    public Boolean updateProducts(JsonWrapper wrapper) {
        String hash =  wrapper.getValueOrNull("meta:hash").toString();

       // Runs before the hash check, so allergens are merged even when the products are left
       // unchanged. Ids are parsed as ints, and a later entry with the same id overwrites the
       // earlier name.
       ArrayList<JsonWrapper> allergenItems = ContentParser.parseItemsAt(wrapper.getJson(),"allergenes");
       for(JsonWrapper allergen : allergenItems) {
           allergens.put(Integer.parseInt(allergen.getValueOrNull("id").toString()),allergen.getValueOrNull("name").toString());
       }

        // Once a hash is held, the same hash returns false and keeps the current product list.
        if(this.hash != null && hash.equals(this.hash)){
            return false;
        }

        this.hash = hash;
        products = ContentParser.parseItemsAt(wrapper.getJson(),"products");
        return true;
    }

    public String getProductName(int id) {
        if(productNames != null) {
            return productNames.get(id);
        }
    return null;
    }

    /**
     * Any failure while reading or parsing is logged and the current state is kept. The returned
     * hash is the one now held, or null if no data has been accepted.
     */
    public String loadLocalData(Context context) {
        try {
            JsonWrapper wrapper = new JsonWrapper(FileStorage.readEncrypted("mcd_product.json",context));
            updateProducts(wrapper);
        } catch (Exception ex) {
            Log.e(AppConfig.TAG.getValue(),"Fetch Json locally has failed");
        }
        return hash;
    }

    public void putProductName(int id, String name){
        productNames.put(id,name);
    }

    public SparseArray<String> getProductNames() {
        return productNames;
    }

    public ArrayList<JsonWrapper> getProducts() {
        return products;
    }

    public static String getProductImageBySize(JsonWrapper product, String size) {
        if(!size.equals("small") && !size.equals("big")) {
            Log.e(AppConfig.TAG.getValue(),"getProductImageBySize can accept only valid sizes! ("+ size + ") passed!");
            return null;
        }

        // Stays "" when the product has no images; only "small" and "big" reach this point.
        String output = "";
        String runningValue = null;
        ArrayList<JsonWrapper> images = ContentParser.parseItemsAt(product.getJson(),"images");


        for(JsonWrapper image : images) {
            String imageSize = image.getValueOrNull("size").toString();
            if(size.equals("small")) {
                // Sizes are compared as text, character by character, not as numbers. "small"
                // keeps the URI of the image whose size text sorts first, and "big" keeps the one
                // that sorts last. On a tie the earlier image wins.
                if(runningValue == null || imageSize.compareTo(runningValue) < 0) {
                    runningValue = imageSize;
                    output = (String)image.getValueOrNull("uri");
                }
            } else {
                if(runningValue == null || imageSize.compareTo(runningValue) > 0) {
                    runningValue = imageSize;
                    output = (String)image.getValueOrNull("uri");
                }
            }
        }
        return output;
    }
}
