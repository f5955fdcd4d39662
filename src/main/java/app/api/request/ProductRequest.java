/*
 * Sends product-service requests through the base class. The constructor sets a versioned Accept
 * header, and fetchProducts() fills url and load_message before using the inherited dispatch(). A
 * response missing "status" is marked "500" before the base logAndStore(), and a success
 * dispatches "ProductCallResponse" with a null payload.
 */
package app.api.request;

import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import app.api.ApiException;
import app.events.ListenerRegistry;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * ProductRequest
 * Call that manage product data moved on product service API
 * - products
 */
public class ProductRequest extends BaseRequest {

    private static ProductRequest instance;
    public static ProductRequest getInstance() {
        if (instance == null) {
            instance = new ProductRequest();
        }
        return instance;
    }

    public ProductRequest() {
        // The *VERSION* placeholder is replaced with the configured version, so a value "v2" would
        // give "application/vnd.productplatform.v2+json". The header is put once, when the
        // instance is built.
        putHeader("Accept", "application/vnd.productplatform.*VERSION*+json".replace("*VERSION*", AppConfig.PRODUCT_API_VERSION.getValue()));
    }

    /**
     * Default response manager
     */
    @Override
    public void logAndStore(JSONObject rawData) {
        if (rawData != null) {
            // Here the key is "status" and the fallback is the string "500", not the integer
            // status_code used by the account requests.
            if (rawData.optString("status").isEmpty()) {
                try {
                    rawData.put("status", "500");
                } catch (JSONException e) {
                }
            }
        }
        super.logAndStore(rawData);
    }

    @Override
    protected void onSuccess() {
        ListenerRegistry.dispatch("ProductCallResponse", null);
    }

    public void fetchProducts(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.PRODUCT_PRODUCTS.getValue());
        params.put("load_message", "Aggiornamento prodotti");
        dispatch(params, mode);

    }

}
