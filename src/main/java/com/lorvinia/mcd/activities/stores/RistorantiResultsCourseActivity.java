/*
 * Shows one store on a map with its title, address and distance, plus a start/end address form for
 * opening a route to it. The store id comes from the STORE_ID extra. The store is looked up in
 * siteStore in onCreate to fill the form, and again in onMapReady to place the marker, fill the
 * header and center the camera. A route opens from typed addresses in submitForm, or from the user
 * position when USER_POSITION_AVAILABLE arrives, using the travel mode picked by the three mode
 * buttons. goBackwards with the "geocode" tag stores a pending results intent and asks for the
 * position. onMessage launches that intent with USER_LOCATION in place of opening a route.
 */
package com.lorvinia.mcd.activities.stores;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.base.DirectionsActivity;
import com.lorvinia.mcd.components.SimpleDialog;
import com.lorvinia.mcd.gui.InterceptorScrollView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.content.model.JsonWrapper;
import app.events.ListenerRegistry;

public class RistorantiResultsCourseActivity extends DirectionsActivity implements GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {

    /**
     * Closer than the results screen's 11, because the camera centers on a single store.
     */
    private final float zoom = 15.0f;
    private GoogleMap googleMap;
    private View mapView;
    private LatLng storeLocation;
    private JsonWrapper store;
    private Intent nextIntent;
    private Integer storeId;

    private EditText startAddressField;
    private EditText endAddressField;

    /**
     * Starts as 'd', the car button's value. The bus button sets 'r' and the walking button sets
     * 'w', and this value is handed to both route calls.
     */
    private Character travelMode = 'd';

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // The value is parsed from its string form, so the extra can be either a number or a
            // string.
            storeId = Integer.parseInt(getIntent().getExtras().get("STORE_ID").toString());
        }

        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.addView(getLayoutInflater().inflate(R.layout.stores_results_detail_course, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Progress starts at 0. onMapReady and onMapLoaded each report 100.
        progressCallback.onResult("CaricamentoMappa*0");

        if (locationHelper.isPlayServicesAvailable()) {
            // initialize google map
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.googlemapFragment);
            mapFragment.getMapAsync(this);
        } else {
            // create Alert dialog notifying Play Services
            SimpleDialog dialog = new SimpleDialog(BaseActivity.appContext);
            // Dismissing this dialog reaches onDismiss, which finishes the screen because it is
            // not a ProgressDialog.
            dialog.getDialog().setOnDismissListener(this);
            dialog.showDialog(new String[]{"ATTENZIONE!", "Il tuo device non supporta google maps, oppure la localizzazione GPS è disabilitata"});
        }

        startAddressField = (EditText) findViewById(R.id.startAddress);
        endAddressField = (EditText) findViewById(R.id.endAddress);

        // The form and the route from the user's position read the store, so it is looked up
        // before the map is ready.
        store = siteStore.findSiteById(storeId);
        storeLocation = new LatLng(Double.parseDouble(store.getValueOrNull("geo:lat").toString()),
                Double.parseDouble(store.getValueOrNull("geo:lng").toString()));
        // clearForm reads store, so it must run after the lookup above.
        clearForm(null);

        bindBottomButtons();

        applyTypefaceByClass(contentContainer, typefaceMuseo900, TextView.class);
        applyTypefaceByClass(contentContainer, typefaceFlama, Button.class);
        // EditText fields get a null typeface rather than one of the custom fonts.
        applyTypefaceByClass(contentContainer, null, EditText.class);

        ((TextView) findViewById(R.id.HeaderRowStoreAddress)).setTypeface(null, Typeface.ITALIC);
        ((TextView) findViewById(R.id.reachRestaurantLabel)).setTypeface(null, Typeface.BOLD);

        restaurantButton.setSelected(true);
        session.trackScreen("Ristoranti Navigation Screen");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent() != null) {
            // STORE_ID is read again on every resume as an int, defaulting to 0 when missing.
            // showStoreDetails looks up this value once the map is ready.
            storeId = getIntent().getExtras().getInt("STORE_ID", 0);
        }

        ListenerRegistry.register("USER_POSITION_AVAILABLE", this);
        // onMessage acts only on USER_POSITION_AVAILABLE, so responses on the other channel are
        // ignored here.
        ListenerRegistry.register("StoresCallResponse", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationHelper.stopUpdates();
    }

    /**
     * Has no null check on googleMap. It is called only from showStoreDetails, which runs inside
     * onMapReady.
     */
    private void moveToLocation(LatLng ll, float zoom) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, zoom);
        googleMap.moveCamera(update);
    }

    private void showStoreDetails() {
        store = siteStore.findSiteById(storeId);

        storeLocation = new LatLng(
                Double.parseDouble(store.getValueOrNull("geo:lat").toString()),
                Double.parseDouble(store.getValueOrNull("geo:lng").toString())
        );

        googleMap.addMarker(new MarkerOptions()
                .icon(siteStore.getIcon())
                .position(storeLocation));

        ((TextView) findViewById(R.id.HeaderRowStoreTitle)).setText(store.getValueOrNull("title").toString());
        ((TextView) findViewById(R.id.HeaderRowStoreAddress)).setText(store.getValueOrNull("address").toString());

        // Formatted the same way as the results list: 1234 → "1.3 km", 999.6 → "1000 m".
        Double distance = Double.parseDouble(store.getValueOrNull("distance").toString());

        ((TextView) findViewById(R.id.HeaderRowStoreDistance)).setText(distance >= 1000 ? Math.ceil(distance * .01) / 10.0 + " km" : Math.round(distance) + " m");

        // center the camera on the store
        moveToLocation(new LatLng(storeLocation.latitude, storeLocation.longitude), zoom);

    }

    @Override
    public void onMessage(String channel, String message) {

        // A pending nextIntent, set by goBackwards, takes precedence over opening the route; it is
        // launched once.
        if (channel.equals("USER_POSITION_AVAILABLE")) {
            // launch the pending activity with the user location
            if (nextIntent != null) {
                // The results screen reads USER_LOCATION in its onCreate. The intent is cleared
                // after launch so that later position updates open the route instead.
                nextIntent.putExtra("USER_LOCATION", userLatLng);
                globalData.launchIntent(BaseActivity.appContext, nextIntent);
                nextIntent = null;
            } else {
                // open directions
                openRouteByCoordinates(userLatLng, storeLocation, travelMode);
            }

        }
    }

    /**
     * Empties and enables the start field, and fixes the end field to the store. It uses
     * "googlefaddress, city" when googlefaddress is present and the plain address otherwise, and
     * then disables the end field.
     */
    public void clearForm(View v) {
        startAddressField.setText("");
        startAddressField.setEnabled(true);

        endAddressField.setText(store.getValueOrNull("googlefaddress") == null ? store.getValueOrNull("address").toString() : store.getValueOrNull("googlefaddress").toString() + ", " + store.getValueOrNull("city").toString());
        endAddressField.setEnabled(false);
    }

    public void goBackwards(View view) {

        // The "geocode" path cannot launch yet. It waits for a position, and onMessage launches
        // nextIntent once one arrives.
        if (view.getTag() != null && view.getTag().equals("geocode")) {

            nextIntent = new Intent(this, RistorantiResultsActivity.class);
            nextIntent.putExtra("STORE_ID", storeId);

            getMyPosition(null);

        } else {
            // Any other view returns home at once, so nextIntent is launched and cleared straight
            // away.
            nextIntent = new Intent(this, RistorantiHomeActivity.class);
            nextIntent.putExtra("STORE_ID", storeId);
            globalData.launchIntent(BaseActivity.appContext, nextIntent);
            nextIntent = null;
        }
    }

    public void onBusButtonClicked(View v) {

        travelMode = 'r';

        // Each mode button highlights itself with the green colour and resets the other two to the
        // default drawable.
        findViewById(R.id.carButton).setBackgroundResource(R.drawable.button_pressed_store_locator);
        findViewById(R.id.busButton).setBackgroundResource(R.color.button_pressed_green_store);
        findViewById(R.id.manButton).setBackgroundResource(R.drawable.button_pressed_store_locator);
    }

    public void onCarButtonClicked(View v) {

        travelMode = 'd';

        findViewById(R.id.carButton).setBackgroundResource(R.color.button_pressed_green_store);
        findViewById(R.id.busButton).setBackgroundResource(R.drawable.button_pressed_store_locator);
        findViewById(R.id.manButton).setBackgroundResource(R.drawable.button_pressed_store_locator);
    }

    public void onManButtonClicked(View v) {

        travelMode = 'w';

        findViewById(R.id.carButton).setBackgroundResource(R.drawable.button_pressed_store_locator);
        findViewById(R.id.busButton).setBackgroundResource(R.drawable.button_pressed_store_locator);
        findViewById(R.id.manButton).setBackgroundResource(R.color.button_pressed_green_store);
    }

    public void submitForm(View v) {

        // Both fields need more than 2 characters: "ab" fails and "Via" passes. Start is checked
        // first, so its alert wins when both are too short.
        if (startAddressField.getText().length() > 2) {

            if (endAddressField.getText().length() > 2) {
                openRouteByAddress(startAddressField.getText().toString(), endAddressField.getText().toString(), travelMode);
            } else {
                showAlert("Burger House", "Attenzione! controlla il campo 'Arrivo'.");
            }
        } else {
            showAlert("Burger House", "Attenzione! controlla il campo 'Partenza'.");
        }


    }

    /**
     * Swaps both the texts and the enabled flags, so the fixed store address keeps its read-only
     * state in whichever field it moves to.
     */
    public void swappyForm(View v) {
        String startAddress = startAddressField.getText().toString();

        startAddressField.setText(endAddressField.getText().toString());
        endAddressField.setText(startAddress);

        Boolean startEnabled;

        startEnabled = startAddressField.isEnabled();
        startAddressField.setEnabled(endAddressField.isEnabled());
        endAddressField.setEnabled(startEnabled);

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Only the Play Services warning ends the screen; the position wait's dialog does not.
        if (!(dialog instanceof ProgressDialog)) {
            finish();
        }
    }

    @Override
    public void onMapLoaded() {
        // Reports 100 again after rendering. onMapReady has already reported it.
        progressCallback.onResult("CaricamentoMappa*100");
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // showStoreDetails moves the camera and adds the marker, so it runs only after googleMap
        // is set.
        showStoreDetails();
        googleMap.setOnMapLoadedCallback(this);

        // The map fragment's view is passed to addInterceptView on the detail scroll view.
        mapView = ((MapFragment) getFragmentManager().findFragmentById(R.id.googlemapFragment)).getView();
        ((InterceptorScrollView) findViewById(R.id.scrollViewCourseDetail)).addInterceptView(mapView);

        progressCallback.onResult("CaricamentoMappa*100");

    }
}
