/*
 * Shows the details of one store. Once the map is ready, it loads the store by id, places a
 * marker, centres the camera and fills the header, the distance, the service icons and an
 * opening-hours table. Three hour buttons each rebuild that table through fillOpeningHours and
 * recolour the buttons. Only showStore sets store, so updateHoursButtons and the load handlers
 * work only after onMapReady has run. The intent field is shared by the navigation actions:
 * onMessage launches it when a user position arrives, or opens a route when it is null.
 */
package com.lorvinia.mcd.activities.stores;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.base.DirectionsActivity;
import com.lorvinia.mcd.components.ImageLoaderView;
import com.lorvinia.mcd.components.SimpleDialog;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.gui.InterceptorScrollView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.content.model.LanguageCode;
import app.events.ListenerRegistry;
import org.json.JSONArray;

/**
 * Acts as its own map callback: onMapReady drives the whole content load, and onMapLoaded only
 * reports progress.
 */
public class RistorantiResultsDetailsActivity extends DirectionsActivity  implements GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {

    private GoogleMap map;
    /**
     * Camera zoom used by showStore when it centres on the marker.
     */
    private final float zoomLevel = 15.0f;
    /**
     * Null until showStore runs; onMessage uses it as the route destination.
     */
    private LatLng storePosition;
    /**
     * Null until showStore runs; onResume checks it to tell a first start from a return to the
     * screen.
     */
    private JsonWrapper store;
    /**
     * The pending navigation intent; when it is null, a position message opens a route instead of
     * launching an activity.
     */
    private Intent intent;
    /**
     * Read from the launching intent's extras with a default of 0, so a missing extra gives id 0,
     * not null.
     */
    private Integer storeId = null;
    private View mapView;

    /**
     * Highlighted text is red; other text is opaque dark grey. The width matches the parent
     * column.
     */
    private TextView createTextView(String text, Boolean highlighted) {
        TextView textView = new TextView(BaseActivity.appContext); 
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        textView.setTextColor(highlighted ? Color.RED : 0xFF5C5C5C);
       
        return textView;
    }

    private ImageLoaderView createImageView(String url) { 
        ImageLoaderView imageLoaderView = new ImageLoaderView(BaseActivity.appContext); 
        imageLoaderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The bottom padding is 30 dp in pixels, e.g. density 2.0 gives 60 + 0.5 = 60.5, which
        // rounds to 61 px.
        imageLoaderView.setPadding(0, 0, 0, Math.round((30*displayMetrics.density)+0.5f));
        imageLoaderView.setImageURL(url);
        return imageLoaderView; 
    }

    /**
     * Scans the "opening_hours" items in order and returns the first whose name equals the code,
     * or null; the callers first check hasOpeningHour, so null does not reach fillOpeningHours
     * from them.
     */
    private JsonWrapper findOpeningHour(JsonWrapper store, String code) {
        for ( JsonWrapper openingHour : ContentParser.parseItemsAt(store.getJson(), "opening_hours")) {
            if (openingHour.getValueOrNull("name").equals(code)) {
                return openingHour;
            }
        }

        return null;

    }

    /**
     * Moves the camera at once, with no animation; map must already be set by onMapReady.
     */
    private void moveCamera(LatLng location, float zoomLevel) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
    }

    /**
     * Treats the children of levelGroup as five columns by index. The first step clears and shows
     * every LinearLayout child, so rows from the previously selected button are dropped and
     * columns hidden by the 24h branch come back.
     */
    private void fillOpeningHours (JsonWrapper openingHours) {

        LinearLayout rowsParent = (LinearLayout) findViewById(R.id.levelGroup);

        for ( int i = 0; i < rowsParent.getChildCount(); i++) {
            if ( LinearLayout.class.isInstance(rowsParent.getChildAt(i))) {
                ((LinearLayout) rowsParent.getChildAt(i)).removeAllViews();
                rowsParent.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }

        try {

            // parseBoolean is true only for the text "true", in any case, so any other value takes
            // the per-day branch.
            if (Boolean.parseBoolean(openingHours.getValue("all24h").toString())) {

                // Picks the media list for the normalised app language and uses the url of its
                // first entry.
                JSONArray imagesArray = (JSONArray) openingHours.getValueOrNull( "media:" + LanguageCode.normalize(globalData.language));

                String imageSrc = imagesArray.getJSONObject(0).getString("url");

                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                layoutParam.gravity = Gravity.RIGHT;

                // Relative paths get the stores base URL in front; any value starting with "http",
                // including "https", is kept as is.
                if (!imageSrc.startsWith("http")) imageSrc = AppConfig.STORES_BURL.getValue() + imageSrc;

                ((LinearLayout) rowsParent.getChildAt(0)).addView(createImageView(imageSrc), layoutParam);

                ((LinearLayout) rowsParent.getChildAt(1)).addView(
                        createTextView(
                                getResources().getString(R.string.h247su7text),
                                true
                                ),
                        new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
                        );

                // In the 24h case only the image column and the red 24h text stay visible.
                rowsParent.getChildAt(2).setVisibility(View.GONE);
                rowsParent.getChildAt(3).setVisibility(View.GONE);
                rowsParent.getChildAt(4).setVisibility(View.GONE);

            } else {
                
                // Monday to Thursday go into columns 0 and 1; every other name, including unknown
                // ones, goes into columns 3 and 4. Column 2 is cleared but gets nothing here.
                for (JsonWrapper day : ContentParser.parseItemsAt(openingHours.getJson(), "days")) {
                    
                    String name = day.getValueOrNull("name").toString();
                    // The day is highlighted in red when its is24h value parses as true.
                    Boolean highlight = Boolean.parseBoolean(day.getValueOrNull("is24h").toString());

                    if (name.equals("monday") || name.equals("tuesday") || name.equals("wednesday") || name.equals("thursday")){

                        ((LinearLayout) rowsParent.getChildAt(0)).addView(
                                createTextView(siteStore.localizeDay(name), highlight));

                        ((LinearLayout) rowsParent.getChildAt(1)).addView(
                                createTextView( siteStore.localizeDay(day.getValueOrNull("times").toString().replace(",", " - ")), highlight));

                    } else {

                        ((LinearLayout) rowsParent.getChildAt(3)).addView( createTextView(siteStore.localizeDay(name), highlight));

                        ((LinearLayout) rowsParent.getChildAt(4)).addView(
                                createTextView( siteStore.localizeDay(day.getValueOrNull("times").toString().replace(",", " - ")), highlight));

                    }
                }

            }

        } catch (Exception e) {
            // Any failure, such as a missing key, a wrong cast or a JSON error, is only printed.
            // The table keeps the rows added before the failure.
            e.printStackTrace();
        }
    }

    /**
     * The icon is 40 dp wide, e.g. 60 px at density 1.5. The URL always gets the base prefix,
     * unlike the absolute-URL check in fillOpeningHours.
     */
    private ImageLoaderView createServiceIcon(String iconSrc) {

        ImageLoaderView serviceLoaderView = new ImageLoaderView(BaseActivity.appContext); 
        int width = Math.round(40*displayMetrics.density);
        
        LayoutParams layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        serviceLoaderView.setLayoutParams(layoutParams); 
        serviceLoaderView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        serviceLoaderView.setImageURL(AppConfig.STORES_BURL.getValue() + iconSrc);
        
        return serviceLoaderView; 
    }

    /**
     * Same scan as findOpeningHour, but it returns only whether a match exists.
     */
    private Boolean hasOpeningHour(JsonWrapper store, String name) {

        for (JsonWrapper openingHour : ContentParser.parseItemsAt(store.getJson(), "opening_hours")) {

            if (openingHour.getValueOrNull("name").equals(name)){
                return true;
            }

        }

        return false;

    }

    /**
     * Called only from onMapReady, because it adds a marker to map and moves its camera.
     */
    private void showStore () {

        store = siteStore.findSiteById(storeId);

        storePosition = new LatLng(
                Double.parseDouble(store.getValueOrNull("geo:lat").toString()),
                Double.parseDouble(store.getValueOrNull("geo:lng").toString())
                );

        map.addMarker(new MarkerOptions().icon(siteStore.getIcon()).position(storePosition));

        // The camera target is a new LatLng with the same coordinates as storePosition.
        moveCamera( new LatLng( storePosition.latitude, storePosition.longitude), zoomLevel);

        TextView storeNameText = (TextView) findViewById(R.id.HeaderRowStoreTitle);
        storeNameText.setText(store.getValueOrNull("title").toString());

        TextView storeAddressText = (TextView) findViewById(R.id.HeaderRowStoreAddress);
        storeAddressText.setText( store.getValueOrNull("address").toString());

        TextView storePhoneText = (TextView) findViewById(R.id.CallmeText);
        storePhoneText.setText(store.getValueOrNull("telephone").toString());

        // INVISIBLE keeps the row's space in the layout. openLocalPage reads the same key, so the
        // hidden row is the guard against a missing URL.
        if ( store.getValueOrNull("google_url") == null) {
            findViewById(R.id.LocalPageRow).setVisibility(View.INVISIBLE);
        }

        /* distance calculation */

        Double distance = Double.parseDouble(store.getValueOrNull("distance").toString());

        TextView storeDistanceText = (TextView) findViewById(R.id.HeaderRowStoreDistance);

        // From 1000 up, the value is rounded up to the next hundred and shown in km, e.g. 1234
        // becomes ceil(12.34) = 13, then 1.3 km. Below that it is rounded, so 999.6 shows as "1000
        // m".
        if (distance >= 1000) {
            storeDistanceText.setText((Math.ceil(distance*0.01)/10)+" km");
        } else {
            storeDistanceText.setText(Math.round(distance)+" m");
        }

        /* Building services icons */

        JSONArray servicesArray = (JSONArray) store.getValueOrNull("services");
        LinearLayout servicesIconList = (LinearLayout) findViewById(R.id.ServicesList);
        LinearLayout servicesIconList2 = (LinearLayout) findViewById(R.id.ServicesListRow2);

        // Only the first row is emptied before icons are added.
        servicesIconList.removeAllViews();

        // Rows are split by the service's index, not by the icons added: services 0 to 6 go to the
        // first row and later ones to the second, even when an earlier service adds no icon.
        for (int i = 0; i < servicesArray.length(); i++) {

            int serviceId = servicesArray.optInt(i);
            JSONArray iconArray = (JSONArray) siteStore.findServiceById(serviceId).getValueOrNull("media:" + LanguageCode.normalize(globalData.language));

            for (JsonWrapper icon : ContentParser.parseItems(iconArray)) {
                String url = (String) icon.getValueOrNull("url");

                if (url == null) continue;

                if (i < 7) {
                    servicesIconList.addView(createServiceIcon(url));
                } else {
                    servicesIconList2.addView(createServiceIcon(url));
                }

                // Only the first icon with a url is used for each service.
                break;
            }
        }
    }

    /**
     * Greys out and disables the button of each hour code the store lacks. The local flag makes
     * sure only the first code found, in the order restaurant, drive, café, is loaded and shown as
     * pressed.
     */
    private void updateHoursButtons() {

        Boolean selectRistorante = true;

        if ( ! hasOpeningHour(store, "restaurant")) {
            Button ristoranti = (Button) findViewById(R.id.ristoranteHoursButton);
            ristoranti.setBackgroundColor(getResources().getColor(R.color.alpha_20_grey));
            ristoranti.setEnabled(false);
        } else {
            if (selectRistorante) {
                loadRistoranti(null);
                selectRistorante = false;
            }
        }

        if ( ! hasOpeningHour(store, "mcdrive")) {
            Button buttonDrive = (Button) findViewById(R.id.mcDriveHoursButton);
            buttonDrive.setBackgroundColor(getResources().getColor(R.color.alpha_20_grey));
            buttonDrive.setEnabled(false);
        } else {
            if (selectRistorante) {
                loadMcDrive(null);
                selectRistorante = false;
            }
        }

        if ( ! hasOpeningHour(store, "mccafe")) {
            Button buttonCafe = (Button) findViewById(R.id.colazioneHoursButton);
            buttonCafe.setBackgroundColor(getResources().getColor(R.color.alpha_20_grey));
            buttonCafe.setEnabled(false);
        } else {
            if (selectRistorante) {
                loadColazioni(null);
                selectRistorante = false;
            }
        }

    }

    /**
     * Reacts only to "USER_POSITION_AVAILABLE"; other messages are ignored.
     */
    @Override
    public void onMessage( String what, String msg) {

        if ( what.equals("USER_POSITION_AVAILABLE") ) {

            // goBackwards and openCourseAddress leave an intent here, and openCourseLocalPosition
            // clears it. With null, a route opens from the user's position to the store with mode
            // 'd'.
            if (intent != null ) {
                intent.putExtra("USER_LOCATION", userLatLng);
                globalData.launchIntent(BaseActivity.appContext, intent);
            } else {
                openRouteByCoordinates(userLatLng, storePosition, 'd');
            }

        }

    }

    /**
     * The number is the text of the clicked view, so v must be a TextView. ACTION_CALL places the
     * call directly instead of opening the dialer.
     */
    public void callRestaurant (View v) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + (((TextView) v).getText() ))); 
        globalData.launchIntent(BaseActivity.appContext, intent);
    }


    public void goBackwards (View v) {

        // A view tagged "geocode" stores the intent and waits for the position message; any other
        // view goes home at once.
        if ( v.getTag() != null && v.getTag().equals("geocode")) {
            intent = new Intent(this, RistorantiResultsActivity.class);
            intent.putExtra("STORE_ID",storeId);

            getMyPosition(null);

        } else {
            intent = new Intent(this, RistorantiHomeActivity.class);
            intent.putExtra("STORE_ID",storeId);
            globalData.launchIntent(BaseActivity.appContext, intent);
        }

    }

    /**
     * The view argument is not read, so updateHoursButtons can call this with null. Nothing
     * happens when the store has no hours for this code.
     */
    public void loadColazioni (View view) {

        if (hasOpeningHour(store, "mccafe")) {
            // Cambio lo stile del tasto selezionato
            fillOpeningHours( findOpeningHour(store, "mccafe"));

            // -- colazioni button
            Button colazioniButton = (Button) findViewById(R.id.colazioneHoursButton);
            // The selected button gets the pressed shade; the buttons for the other codes the
            // store has get the normal shade, and disabled buttons keep their grey.
            colazioniButton.setBackgroundColor(getResources().getColor(R.color.button_pressed_green_store));

            // -- mcdrive button
            if (hasOpeningHour(store, "mcdrive")) {
                Button mcDriveButton = (Button) findViewById(R.id.mcDriveHoursButton);
                mcDriveButton.setBackgroundColor(getResources().getColor(R.color.green_store));
            }

            // -- ristoranti button
            if (hasOpeningHour(store, "restaurant")) {
                Button ristorantiButton = (Button) findViewById(R.id.ristoranteHoursButton);
                ristorantiButton.setBackgroundColor(getResources().getColor(R.color.green_store));
            }

        }
    }

    /**
     * Same pattern as loadColazioni, with the drive button selected.
     */
    public void loadMcDrive (View view) {

        if (hasOpeningHour(store, "mcdrive")) {
            // Cambio lo stile del tasto selezionato
            fillOpeningHours( findOpeningHour(store, "mcdrive"));

            // -- mcdrive button
            Button mcDriveButton = (Button) findViewById(R.id.mcDriveHoursButton);
            mcDriveButton.setBackgroundColor(getResources().getColor(R.color.button_pressed_green_store));

            // -- colazioni button
            if (hasOpeningHour(store, "mccafe")) {
                Button colazioniButton = (Button) findViewById(R.id.colazioneHoursButton);
                colazioniButton.setBackgroundColor(getResources().getColor(R.color.green_store));
            }

            // -- ristoranti button
            if (hasOpeningHour(store, "restaurant")) {
                Button ristorantiButton = (Button) findViewById(R.id.ristoranteHoursButton);
                ristorantiButton.setBackgroundColor(getResources().getColor(R.color.green_store));
            }

        }
    }

    /**
     * Same pattern as loadColazioni, with the restaurant button selected.
     */
    public void loadRistoranti (View view) {
        
        if (hasOpeningHour(store, "restaurant")) {
            // Cambio lo stile del tasto selezionato
            fillOpeningHours( findOpeningHour(store, "restaurant"));

            // -- ristoranti button
            Button ristorantiButton = (Button) findViewById(R.id.ristoranteHoursButton);
            ristorantiButton.setBackgroundColor(getResources().getColor(R.color.button_pressed_green_store));

            // -- mcdrive button
            if (hasOpeningHour(store, "mcdrive")) {
                Button mcDriveButton = (Button) findViewById(R.id.mcDriveHoursButton);
                mcDriveButton.setBackgroundColor(getResources().getColor(R.color.green_store));
            }

            // -- colazioni button
            if (hasOpeningHour(store, "mccafe")) {
                Button colazioniButton = (Button) findViewById(R.id.colazioneHoursButton);
                colazioniButton.setBackgroundColor(getResources().getColor(R.color.green_store));
            }
        }
    }

    /**
     * Sends the same completion message that onMapReady sends at its end.
     */
    @Override
    public void onMapLoaded()
    {
        progressCallback.onResult("CaricamentoMappa*100");
    }

    /**
     * The detail layout is inflated into the base container before any of its views are looked up.
     * The map work waits for the onMapReady callback.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        // On a restored start the id is not read here; onResume reads it from the intent.
        if ( savedInstance == null ) {
            storeId = getIntent().getExtras().getInt("STORE_ID", 0);
        }

        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.addView(
                getLayoutInflater().inflate(R.layout.stores_results_detail, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                );

        // Reports the start of map loading; onMapReady or onMapLoaded later reports completion.
        progressCallback.onResult("CaricamentoMappa*0");

        // Without Play Services, no map is requested and a warning dialog is shown; dismissing it
        // ends the screen through onDismiss.
        if (locationHelper.isPlayServicesAvailable()) {
            MapFragment mapFragment = (MapFragment) this.getFragmentManager().findFragmentById(R.id.googlemapFragment);
            mapFragment.getMapAsync(this);
        } else {
            SimpleDialog alert = new SimpleDialog(appContext);
            alert.getDialog().setOnDismissListener(this);
            alert.showDialog(new String[]{"ATTENZIONE!","Il tuo device non supporta google maps, oppure la localizzazione GPS è disabilitata"});
        }

        bindBottomButtons();

        // The later setTypeface(null, style) calls replace the family of those three texts with
        // the platform default in the given style.
        applyTypefaceByClass(contentContainer, typefaceMuseo900, TextView.class);
        applyTypefaceByClass(contentContainer, typefaceFlama, Button.class);

        ((TextView) findViewById(R.id.HeaderRowStoreAddress)).setTypeface(null, Typeface.ITALIC);
        ((TextView) findViewById(R.id.reachRestaurantLabel)).setTypeface(null, Typeface.BOLD);
        ((TextView) findViewById(R.id.CallmeText)).setTypeface(null, Typeface.BOLD);

        // Marks the restaurant button of the base screen as selected.
        restaurantButton.setSelected(true);

        session.trackScreen("Ristoranti Details Screen");
    }
 
    /**
     * Opens the course screen for this store and leaves the intent set for onMessage.
     */
    public void openCourseAddress (View view) {
        intent = new Intent (this, RistorantiResultsCourseActivity.class);
        intent.putExtra("STORE_ID",storeId);
        globalData.launchIntent(BaseActivity.appContext, intent);
    }

    /**
     * Clearing the intent makes the next position message open a route instead of launching an
     * activity.
     */
    public void openCourseLocalPosition(View view) {
        intent = null;
        getMyPosition(null);
    }

    /**
     * Reads the same key whose absence hides LocalPageRow in showStore.
     */
    public void openLocalPage (View view) {
        Uri webpage = Uri.parse(store.getValueOrNull("google_url").toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }
    /**
     * Reads the id again from the current intent and subscribes to the two messages. On a return
     * to the screen with the store already loaded, it refreshes the buttons; on a first start,
     * onMapReady does that.
     */
    @Override
    protected void onResume() {
    	super.onResume();

    	 if (getIntent() != null)
    	    	storeId = getIntent().getExtras().getInt("STORE_ID", 0);
         
         ListenerRegistry.register("StoresCallResponse", this);
         ListenerRegistry.register("USER_POSITION_AVAILABLE", this);

         if (store != null) updateHoursButtons();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	// Only the Play Services warning ends the screen; the position wait's dialog does not.
    	if (!(dialog instanceof ProgressDialog)) {
    		finish();
    	}
    }

	/**
	 * Location tracking stops whenever the screen is no longer visible.
	 */
	@Override
	protected void onStop() {
	    super.onStop();
	    locationHelper.stopTracking();
	}

	/**
	 * Order matters here: map must be set before showStore uses it, and showStore must set store
	 * before updateHoursButtons reads it.
	 */
	@Override
	public void onMapReady(GoogleMap gmap) {
		
		map = gmap;
		
		map.getUiSettings().setCompassEnabled(false);
		map.getUiSettings().setIndoorLevelPickerEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.setOnMapLoadedCallback(this);

		showStore();

		updateHoursButtons();
		
		// Hands the map fragment's view to the detail scroll view through addInterceptView.
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.googlemapFragment);
		mapView = mapFragment.getView();
		((InterceptorScrollView) findViewById(R.id.scrollViewResultDetail)).addInterceptView(mapView);
		
		progressCallback.onResult("CaricamentoMappa*100");
	}
}
