/*
 * Sends store-service requests. fetchSites() and fetchServices() target configured URLs, and
 * geocodeAddress() targets the Google Geocoding endpoint; each runs checkContext() and then the
 * inherited dispatch() with a load message. A response missing "status" gets the string "500"
 * before the base logAndStore(), and a success dispatches "StoresCallResponse" with a null
 * payload. This class sets no Authorization header.
 */
package app.api.request;

import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import app.api.ApiException;
import app.events.ListenerRegistry;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * StoresRequest
 * Call that manage store data moved on store service API
 * - sites
 * - service
 */
public class StoresRequest extends BaseRequest {

    private static StoresRequest instance;
    public static StoresRequest getInstance() {
        if (instance == null) {
            instance = new StoresRequest();
        }
        return instance;
    }

    /**
     * Default response manager
     */
    @Override
    public void logAndStore(JSONObject rawData) {
        if (rawData != null) {
            // optString() gives "" for both a missing and an empty status, so either one becomes
            // "500"; a null rawData is passed on unchanged.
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
        ListenerRegistry.dispatch("StoresCallResponse", null);
    }


    /* AppConfig::STORES_SITES */
    public void fetchSites(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.STORES_SITES.getValue());
        params.put("load_message", "Aggiornamento ristoranti");
        dispatch(params, mode);

    }

    /* AppConfig::STORES_SERVICE */
    public void fetchServices(HashMap<String, String> params, String mode) throws ApiException {

        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("url", AppConfig.STORES_SERVICE.getValue());
        params.put("load_message", "Aggiornamento lista servizi");
        dispatch(params, mode);

    }

    /* Google geocoding API */
    public void geocodeAddress(HashMap<String, String> params, String mode) throws ApiException {

        // checkContext() still runs even though this request goes to a fixed external URL rather
        // than an AppConfig one.
        checkContext();
        if (params == null) {
            params = new HashMap<>();
        }
        // Only url and load_message are written here, so the Geocoding query fields, such as
        // address and key, must already be in the caller's params.
        params.put("url", "https://maps.googleapis.com/maps/api/geocode/json");
        params.put("load_message", "Controllo indirizzo inserito");
        dispatch(params, mode);

    }

}
