/*
 * Shows stores on a Google map with a sliding list sheet over it, listing only the stores whose
 * coordinates lie inside the map's visible region. Loading is tracked in loadProgress and reported
 * to progressCallback as "CaricamentoMappa*" plus the value: onResume adds 10 or 40, onMapReady
 * adds 30, onMapLoaded adds 30 while below 100, and the stores response sets it to 100. The map
 * and the stores response can come in either order. Whichever arrives second (onMessage with
 * googleMap set, or onMapReady with loadProgress at 100) registers the camera and marker
 * listeners, adds markers and fills the list. Camera moves refill the list, and a tap on a marker
 * or a row opens the details screen with that store's id.
 */
package com.lorvinia.mcd.activities.stores;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.base.DirectionsActivity;
import com.lorvinia.mcd.components.SimpleDialog;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.gui.DragHandler;
import com.lorvinia.mcd.gui.FastScrollView;
import com.lorvinia.mcd.gui.InterceptorScrollView;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;
import com.lorvinia.mcd.gui.adapter.SimpleBindingAdapter;
import com.lorvinia.mcd.gui.adapter.SimpleBindingAdapter.SimpleViewType;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.events.ListenerRegistry;
import app.api.ApiException;
import app.api.ResponseData;
import app.ui.ScrollViewAccessor;

import java.util.ArrayList;
import java.util.HashMap;

public class RistorantiResultsActivity extends DirectionsActivity implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {


    /**
     * Zoom used each time the camera is centered on the user position.
     */
    private final float zoom = 11.0f;

    private GoogleMap googleMap;
    private FastScrollView resultsScrollView;
    private SimpleBindingAdapter resultsAdapter;
    private LinearLayout noResultsView;
    /**
     * Runs resizeTask after each sheet move. sheetAnimation is the TweenManager that every sheet
     * tween is started on.
     */
    Handler handler = new Handler();
    TweenManager sheetAnimation = new TweenManager();

    /**
     * Posted to handler by setSheetExpanded, which removes it first so at most one run is pending.
     */
    Runnable resizeTask = new ScrollRunnable(
            this);

    /**
     * Reaching 100 means the stores response has been handled, and onMapReady checks for that to
     * know it must place the stores itself.
     */
    protected int loadProgress = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets Tween animate SCROLL_Y on InterceptorScrollView through ScrollViewAccessor.
        // setSheetExpanded depends on this being registered before any of its tweens.
        Tween
                .registerAccessor(InterceptorScrollView.class, new ScrollViewAccessor());

        loadProgress = 0;
        if (savedInstanceState == null) {
            // On a fresh launch the user position comes from the USER_LOCATION extra. On a
            // recreate it is not read again here.
            userLatLng = (LatLng) getIntent().getExtras().get("USER_LOCATION");
        }
        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        // The findViewById lookups below only find their views once stores_results has been
        // inflated into the container.
        contentContainer.addView(getLayoutInflater().inflate(R.layout.stores_results, null),
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        progressCallback.onResult("CaricamentoMappa*" + loadProgress);

        resultsAdapter = new SimpleBindingAdapter(BaseActivity.appContext);

        resultsScrollView = (FastScrollView) findViewById(R.id.filterResults);
        noResultsView = (LinearLayout) findViewById(R.id.noResults);
        // The list stays fixed until the sheet is fully expanded; setSheetExpanded turns scrolling
        // on only in that state.
        resultsScrollView.setScrollingEnabled(false);
        resultsScrollView.setAdapter(resultsAdapter);


        if (locationHelper.isPlayServicesAvailable()) {
            // initialize google map
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.googlemapFragment);
            // onMapReady is called later, asynchronously, with this activity as the callback.
            mapFragment.getMapAsync(this);

        } else {
            // create Alert dialog notifying Play Services
            SimpleDialog dialog = new SimpleDialog(BaseActivity.appContext);
            // Dismissing this dialog reaches onDismiss, which finishes the screen because it is
            // not a ProgressDialog.
            dialog.getDialog().setOnDismissListener(this);
            dialog.showDialog(new String[]{"ATTENZIONE!",
                    "Il tuo device non supporta google maps, oppure la localizzazione GPS è disabilitata"});
        }

        bindBottomButtons();

        applyTypefaceByClass(contentContainer, typefaceFlama, Button.class);

        restaurantButton.setSelected(true);
        session.trackScreen("Ristoranti Results Screen");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onMessage tells these four channels apart by name. Any other channel is treated as a
        // stores response.
        ListenerRegistry.register("StoresCallResponse", this);
        ListenerRegistry.register("USER_POSITION_AVAILABLE", this);

        ListenerRegistry.register("TAB_OPEN", this);
        ListenerRegistry.register("TAB_CLOSE", this);


        // With SITES_QUERY the full store list is requested and progress completes from the
        // response. Otherwise the 40 stands in for the data step, and the stores around the
        // position handed in (the "geocode" way back from a store) are requested.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("SITES_QUERY", false)) {

            // request all data
            requestSitesQuery();

        } else {

            loadProgress += 40;
            progressCallback.onResult("CaricamentoMappa*" + loadProgress);
            // Without a position the nearby request waits until USER_POSITION_AVAILABLE reaches
            // onMessage.
            if (userLatLng != null) {
                requestNearbyStores();
            }
        }

        ((InterceptorScrollView) findViewById(R.id.mapScrollView)).interceptEnabled = false;
        ((InterceptorScrollView) findViewById(R.id.mapScrollView)).setVerticalScrollBarEnabled(false);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop whenever the screen is no longer visible.
        locationHelper.stopUpdates();
    }

    /**
     * A row is a flat list of (group, key, value) entries. The "payload" group carries the row
     * layout and the store_id that onItem reads back, and each other group binds one text view by
     * its target name.
     */
    private BindingItem buildStoreRow(final Integer id, String name, String address, String distance) {

        ArrayList<BindingValue> fields = new ArrayList<BindingValue>();

        fields.add(new BindingValue("payload", "layout_id", R.layout.stores_results_item));
        fields.add(new BindingValue("payload", "store_id", id));

        fields.add(new BindingValue("store_name", "type", SimpleViewType.TEXTVIEW));
        fields.add(new BindingValue("store_name", "target", "storeName"));
        fields.add(new BindingValue("store_name", "style", typefaceMuseo900));
        fields.add(new BindingValue("store_name", "text", name));

        fields.add(new BindingValue("store_address", "type", SimpleViewType.TEXTVIEW));
        fields.add(new BindingValue("store_address", "target", "storeAddress"));
        fields.add(new BindingValue("store_address", "text", address));

        fields.add(new BindingValue("store_distance", "type", SimpleViewType.TEXTVIEW));
        fields.add(new BindingValue("store_distance", "target", "storeDistance"));
        fields.add(new BindingValue("store_distance", "style", typefaceMuseo900));
        fields.add(new BindingValue("store_distance", "text", distance));

        return new BindingItem(fields);

    }

    /**
     * Before onMapReady there is no map to move; onMapReady then centers it on userLatLng.
     */
    private void moveToLocation(LatLng ll, float zoom) {
        if (locationHelper.isPlayServicesAvailable() && googleMap != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ll, zoom);
            googleMap.moveCamera(update);
        }
    }

    private void refreshStoreList(final LatLngBounds bounds) {


        // Only when old rows exist does a refresh clear them, close the sheet without preview and
        // call animateOpen(false) on the drag handle.
        if (resultsAdapter.getCount() > 0) {
            // clear old content
            resultsAdapter.clear();

            setSheetExpanded(false, false);
            DragHandler dh = (DragHandler) findViewById(R.id.dracombra);
            dh.animateOpen(false);
        }


        // iterate all stores
        for (JsonWrapper wrapper : siteStore.getSites()) {

            // Each site in siteStore is tested against the bounds using its geo:lat and geo:lng
            // values, parsed from their string form.
            if (bounds.contains(new LatLng(
                    Double.parseDouble(wrapper.getValueOrNull("geo:lat").toString()),
                    Double.parseDouble(wrapper.getValueOrNull("geo:lng").toString())))) {

                Double distance = Double
                        .parseDouble(wrapper.getValueOrNull("distance").toString());

                resultsAdapter
                        .addItem(buildStoreRow(
                                (Integer) wrapper.getValueOrNull("id"),
                                (String) wrapper.getValueOrNull("title"),
                                (String) wrapper.getValueOrNull("address"),
                                (distance >= 1000 ? Math.ceil(distance * .01) / 10.0 + " km" : Math.round(distance) + " m")));
            }

        }

        // An empty result, including bounds that hold no store, shows noResultsView in place of
        // the list.
        if (resultsAdapter.getCount() <= 0) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
        }

        resultsAdapter.notifyDataSetChanged();

    }

    /**
     * One marker is added per loaded site, with the site id as the marker title that onMarkerClick
     * parses back. Afterwards the sheet opens in preview height.
     */
    private void addMarkers() {
        for (JsonWrapper wrapper : siteStore.getSites()) {

            LatLng storeLatLng = new LatLng(
                    Double.parseDouble(wrapper.getValueOrNull("geo:lat").toString()),
                    Double.parseDouble(wrapper.getValueOrNull("geo:lng").toString()));

            googleMap.addMarker(new MarkerOptions()
                    .title(wrapper.getValueOrNull("id").toString())
                    .icon(siteStore.getIcon())
                    .position(storeLatLng));

        }

        setSheetExpanded(true, true);

    }

    private LatLngBounds getVisibleBounds() {
        // Needs googleMap to be set. Callers reach this only after onMapReady.
        VisibleRegion region = googleMap.getProjection().getVisibleRegion();
        return region.latLngBounds;
    }

    /**
     * The full store list is fetched with the settings siteStore already holds. A failed call is
     * only printed, so progress stays below 100.
     */
    private void requestSitesQuery() {
        loadProgress += 10;
        progressCallback.onResult("CaricamentoMappa*" + loadProgress);

        try {
            storesRequest.fetchSites(siteStore.getSettings(), "mode-get-nomodal");
        } catch (ApiException ae) {
            ae.printStackTrace();
        }
    }

    /**
     * Builds the q parameter from the user position plus any selected filter ids. For example,
     * position 45.1,9.2 with selected ids "3,7" gives q = "l:45.1,9.2;s:3,7", and with no ids it
     * gives just "l:45.1,9.2". userLatLng must not be null.
     */
    private void requestNearbyStores() {

        HashMap<String, String> params = new HashMap<String, String>();

        // The array has exactly as many slots as entries, so the join never meets an empty slot.
        String[] data = new String[siteStore.joinSelectedIds(",").equals("") ? 1 : 2];

        data[0] = "l:" + userLatLng.latitude + "," + userLatLng.longitude;

        // The "s:" entry is added only when filters are selected.
        if (!siteStore.joinSelectedIds(",").equals("")) {
            data[1] = "s:" + siteStore.joinSelectedIds(",");
        }

        params.put("q", TextUtils.join(";", data));

        siteStore.setSettings(params);

        // ready is set before the fetch, so a failed fetch still blocks a repeat request from
        // USER_POSITION_AVAILABLE.
        siteStore.ready = true;


        try {
            storesRequest.fetchSites(siteStore.getSettings(), "mode-get");
        } catch (ApiException ae) {
            ae.printStackTrace();
        }

    }

    @Override
    public void onMessage(String channel, String message) {


        if (channel.equals("USER_POSITION_AVAILABLE")) {

            // The nearby request goes out once per siteStore.ready. The camera still moves on
            // every position update.
            if (!siteStore.ready) {
                requestNearbyStores();
            }

            moveToLocation(userLatLng, zoom);

        } else if (channel.equals("TAB_OPEN")) {

            // TAB_OPEN expands fully rather than to preview, which also turns on list scrolling.
            setSheetExpanded(true, false);

        } else if (channel.equals("TAB_CLOSE")) {

            setSheetExpanded(false, false);

        } else {

            // get the response data entry on bus
            ResponseData rdata = storesRequest.getResponseHolder();

            // The response is routed by whether its "call" value contains the configured sites or
            // services path.
            if (rdata.getValue("call").toString()
                    .contains(AppConstants.AppConfig.STORES_SITES.getValue())) {

                try {

                    // A save failure is only logged. Markers and list are still built from
                    // whatever siteStore holds.
                    siteStore.loadSites(rdata.getResponse());

                } catch (Exception e) {

                    e.printStackTrace();
                }

                // Progress reaches 100 even when loading the sites failed.
                loadProgress = 100;
                progressCallback.onResult("CaricamentoMappa*" + loadProgress);

                // Before onMapReady there is no map yet: onMapReady places the stores on it.
                if (locationHelper.isPlayServicesAvailable() && googleMap != null) {

                    // The listeners are set only once stores exist, so camera moves made earlier
                    // do not rebuild an empty list.
                    googleMap.setOnCameraChangeListener(this);
                    googleMap.setOnMarkerClickListener(this);
                    addMarkers();

                    refreshStoreList(getVisibleBounds());

                }
            } else if (rdata.getValue("call").toString()
                    .contains(AppConstants.AppConfig.STORES_SERVICE.getValue())) {

                // The search screen's services request can answer after this screen took over the
                // responses (the nearest-store start opens it at once); the store page needs them.
                siteStore.loadServices(rdata.getResponse());
            }
        }
    }

    public void goBackwards(View v) {
        Intent intent = new Intent(BaseActivity.appContext, RistorantiHomeActivity.class);
        globalData.launchIntent(BaseActivity.appContext, intent);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        Log.d(AppConstants.AppConfig.TAG.getValue(), "ONCAMERA CHANGE");
        // Every pan or zoom rebuilds the list from the new visible bounds.
        refreshStoreList(getVisibleBounds());
    }

    @Override
    public void onMapLoaded() {

        // Once the stores response has set 100, this callback leaves the counter alone.
        if (loadProgress < 100) {
            loadProgress += 30;
            progressCallback.onResult("CaricamentoMappa*" + loadProgress);
        }

        // retrieve the map scrollview and calculate a new height offsetted by
        // the visible part of text
        Rect mapRect = new Rect();
        ((InterceptorScrollView) findViewById(R.id.mapScrollView)).getDrawingRect(mapRect);

        // mapList takes the scroll view's visible height. resultList is shorter by the drag
        // handle's measured height, e.g. 1200 − 100 = 1100 px.
        findViewById(R.id.mapList).setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mapRect.height()));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.resultList)
                .getLayoutParams();

        lp.height = mapRect.height()
                - (findViewById(R.id.dracombra)).getMeasuredHeight();

        findViewById(R.id.resultList).setLayoutParams(lp);


    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Only the Play Services warning ends the screen; the position wait's dialog does not.
        if (!(dialog instanceof ProgressDialog)) {
            finish();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // The map is stored before moveToLocation runs, since that method does nothing while
        // googleMap is null.
        this.googleMap = map;
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // onMapLoaded sizes the list views once the map has rendered.
        googleMap.setOnMapLoadedCallback(this);

        if (userLatLng != null && googleMap != null) {
            moveToLocation(userLatLng, zoom);
        }

        // The stores response came first (it sets 100): its stores go on the map now.
        if (loadProgress >= 100) {
            googleMap.setOnCameraChangeListener(this);
            googleMap.setOnMarkerClickListener(this);
            addMarkers();
            refreshStoreList(getVisibleBounds());
        }

        // The map being ready adds 30 to the counter.
        loadProgress += 30;
        progressCallback.onResult("CaricamentoMappa*" + loadProgress);

    }

    @Override
    public boolean onMarkerClick(Marker marker) {


        Intent intent = new Intent(BaseActivity.appContext, RistorantiResultsDetailsActivity.class);
        // The marker title holds the store id set in addMarkers. Returning true consumes the
        // click, so the map's default marker behaviour does not run.
        intent.putExtra("STORE_ID", Integer.parseInt(marker.getTitle()));

        globalData.launchIntent(BaseActivity.appContext, intent);

        return true;
    }


    /**
     * expanded opens or closes the sheet; preview picks the partial height when opening.
     */
    protected void setSheetExpanded(Boolean expanded, Boolean preview) {


        if (expanded) {

            Rect mapRect = new Rect();
            ((InterceptorScrollView) findViewById(R.id.mapScrollView)).getDrawingRect(mapRect);


            int realHeight;
            if (preview) {
                // Preview scrolls to 30% of the visible map height, e.g. 1000 → 300 px. A full
                // open scrolls to the height minus the drag handle plus 2 dp in pixels, e.g. 1000
                // − 120 + 4 = 884 at density 2.
                realHeight = Math.round(mapRect.height() * 0.3f);
            } else {
                realHeight = mapRect.height()
                        - (findViewById(R.id.dracombra)).getMeasuredHeight()
                        + (int) (displayMetrics.density * 2);
            }


            // Scrolls the map view over 0.45 s through the registered accessor. The tween runs on
            // sheetAnimation.
            Tween binder = Tween.to(findViewById(R.id.mapScrollView), ScrollViewAccessor.SCROLL_Y, 0.45f);

            binder.target(realHeight);
            binder.start(sheetAnimation);

        } else {


            Tween binder = Tween.to(findViewById(R.id.mapScrollView), ScrollViewAccessor.SCROLL_Y, 0.45f);

            // Closing scrolls back to 0, whatever preview says.
            binder.target(0);
            binder.start(sheetAnimation);

        }

        handler.removeCallbacks(resizeTask);
        handler.post(resizeTask);


        // The list can be scrolled only when the sheet is fully open. Both preview and closed
        // states keep it fixed.
        if (preview) {
            resultsScrollView.setScrollingEnabled(false);
        } else {
            resultsScrollView.setScrollingEnabled(expanded);
        }


    }

    @Override
    public void onItem(BindingItem item) {

        Intent intent = new Intent(BaseActivity.appContext, RistorantiResultsDetailsActivity.class);
        // store_id is read back from the "payload" group that buildStoreRow wrote, through its
        // string form.
        intent.putExtra("STORE_ID", Integer.parseInt(ContentParser.findValue("store_id", item.getValuesFor("payload")).toString()));

        globalData.launchIntent(BaseActivity.appContext, intent);

    }
}
