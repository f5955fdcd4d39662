/*
 * Lets the user pick store service filters and find restaurants near the device position, a
 * searched address or given coordinates, or open one store by id. loadFilters requests services on
 * demand and fills the filter list, and every network response comes back through onMessage, which
 * loads the data and re-runs loadFilters or moves on. queryStores either asks for one store by id
 * or builds a location and filter query, saves it in siteStore and opens the results screen.
 */
package com.lorvinia.mcd.activities.stores;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.DirectionsActivity;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.gui.TableRowsScrollView;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;
import com.google.android.gms.maps.model.LatLng;

import app.api.ApiException;
import app.api.ResponseData;
import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.content.model.LanguageCode;
import app.events.ListenerRegistry;
import app.network2.NetworkStatus;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RistorantiHomeActivity extends DirectionsActivity {
	private static final Integer zeroId = 0;
	private TableRowsScrollView filterScrollView;
	private BindingAdapter filterAdapter;
	/**
	 * Set from the MCD_NEAREST_STORE extra; when true, onCreate asks for the device position.
	 */
	private boolean nearestStore;
	/**
	 * Tells onMessage whether a sites response answers a single-store query by id (true) or a full
	 * sites load (false).
	 */
	private Boolean storeIdSearch = false;
	/**
	 * Starts empty so the containsKey checks in onCreate work without extras; onStop sets it to
	 * null, after which a sites response no longer starts the id lookup.
	 */
	private Bundle intentExtras = new Bundle();

	/**
	 * Builds a filter row bound to the service id and selection flag; images is the service's
	 * media array for the current language, and only its first entry with a url is shown, prefixed
	 * by the stores base url.
	 */
	private BindingItem buildFilterItem(Integer filterId, String txt, Boolean selected, JSONArray images) {
		ArrayList<BindingValue> myData = new ArrayList<>();
		myData.add(new BindingValue("payload", "layout_id", R.layout.stores_home_filters_item));
		myData.add(new BindingValue("payload", "filterid", filterId));
		myData.add(new BindingValue("payload", "selected", selected));
		myData.add(new BindingValue("filter_name", "type", BindingAdapter.BindingViewType.TEXTVIEW));
		myData.add(new BindingValue("filter_name", "target", "txt_title"));
		myData.add(new BindingValue("filter_name", "style", typefaceMuseo900));
		myData.add(new BindingValue("filter_name", "text", txt));

		// Use the first image that has an url
		if (images != null) {
			List<JsonWrapper> objects = ContentParser.parseItems(images);
			for (JsonWrapper currentItem : objects) {
				String urlRef = (String) currentItem.getValueOrNull("url");
				if (urlRef != null) {
					myData.add(new BindingValue("imamg", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
					myData.add(new BindingValue("imamg", "target", "iconHolder"));
					myData.add(new BindingValue("imamg", "url", AppConfig.STORES_BURL.getValue() + urlRef));
					break;
				}
			}
		}
		return new BindingItem(myData);
	}

	/**
	 * With an id, asks the sites service for that store alone and lets onMessage open its details;
	 * with null, queries around userLatLng plus any selected filters and opens the results screen,
	 * so userLatLng must be set before a null call.
	 */
	private void queryStores(String id) {
		HashMap<String, String> querySet = new HashMap<>();
		if (id != null) {
			storeIdSearch = true;
			querySet.put("q", "mcdid:" + id);

			try {
				storesRequest.fetchSites(querySet, "mode-get");
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return;
		}

		storeIdSearch = false;

		// The array holds the location part and, only when filters are selected, a service part:
		// at 45.1,9.2 with ids joined as "3,5" the query becomes "l:45.1,9.2;s:3,5".
		String[] items = new String[siteStore.joinSelectedIds(",").equals("") ? 1 : 2];
		items[0] = "l:" + userLatLng.latitude + "," + userLatLng.longitude;
		if (!siteStore.joinSelectedIds(",").equals("")) {
			items[1] = "s:" + siteStore.joinSelectedIds(",");
		}

		querySet.put("q", TextUtils.join(";", items));

		// The results screen gets only the SITES_QUERY flag; the query itself stays in
		// siteStore.
		siteStore.setSettings(querySet);

		Intent result = new Intent(appContext, RistorantiResultsActivity.class);
		result.putExtra("USER_LOCATION", userLatLng);
		result.putExtra("SITES_QUERY", true);

		globalData.launchIntent(appContext, result);
	}

	/**
	 * Runs on each resume and after the services response: if services are not loaded yet it
	 * requests them and onMessage calls back here; once loaded, it refills the filter rows and
	 * reports full progress.
	 */
	private void loadFilters() {
		progressCallback.onResult("Download aggiornamenti*0");
		if (siteStore.hasServices()) {
			progressCallback.onResult("Download aggiornamenti*50");
			if (siteStore.hasSites() || zeroId <= 0) {
				if (!(filterAdapter == null || filterScrollView == null)) {
					filterAdapter.clear();
					// The rows are drawn unchecked, so the selection starts empty with them.
					siteStore.clearSelectedIds();

					// Each service except the one with id 8 becomes an unchecked row with its name
					// and the media array for the current language.
					for (JsonWrapper current : siteStore.getServices()) {
						if (!current.getValueOrNull("id").equals(8)) {
							filterAdapter.appendItem(buildFilterItem((Integer) current.getValueOrNull("id"), (String) current.getValueOrNull("name"), false, (JSONArray) current.getValueOrNull("media:" + LanguageCode.of(globalData.language))));
						}
					}
					filterAdapter.notifyDataSetChanged();
					progressCallback.onResult("Download aggiornamenti*100");
				}
			} else {
				try {
					storesRequest.fetchSites(null, "mode-get-nomodal");
				} catch (ApiException e2) {
					e2.printStackTrace();
				}
			}
		} else {
			try {
				storesRequest.fetchServices(null, "mode-get-nomodal");
			} catch (ApiException e3) {
				e3.printStackTrace();
			}
		}
	}


	@Override
	public void onItem(final BindingItem item) {
		// Toggles the filter by id and its row's check icon: an unchecked row is selected, a checked
		// one deselected.
		View row = filterScrollView.findViewWithTag(item);
		// Toggles first, so the drawable read next already shows the new state: non-null means the
		// row was just checked.
		setRowChecked(row);
		if (((ImageView) row.findViewWithTag("check_container")).getDrawable() != null) {
			siteStore.addSelectedId((Integer) ContentParser.findValue("filterid", item.getValuesFor("payload")));
		} else {
			siteStore.removeSelectedId((Integer) ContentParser.findValue("filterid", item.getValuesFor("payload")));
		}
	}

	/**
	 * A response is recognised by its call url. Each successful branch returns after its work, so
	 * the final progress report runs only after a failed status, shown as an alert when online or
	 * a toast when offline.
	 */
	@Override
	public void onMessage(String event, String data) {
		if (event.equals("USER_POSITION_AVAILABLE")) {
			// True when the device position is used; an address search sets it to false.
			siteStore.ready = true;
			queryStores(null);
			return;
		}

		ResponseData sessionData = storesRequest.getResponseHolder();

		if (sessionData.getValue("status").equals(200)) {
			if (sessionData.getValue("call").toString().contains("maps.googleapis.com/maps/api/geocode")) {
				try {
					// Takes the first geocoding result; with no results get(0) throws, which lands
					// in the catch and shows the error alert or toast.
					JsonWrapper geoCollection = (JsonWrapper) ContentParser.findList(sessionData.getResponse().getJson(), "results").get(0);
					userLatLng = new LatLng(Double.parseDouble(geoCollection.getValue("geometry:location:lat").toString()), Double.parseDouble(geoCollection.getValue("geometry:location:lng").toString()));
					siteStore.ready = false;
					queryStores(null);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					if (NetworkStatus.isConnected()) {
						showAlert("McDonald's", "Errore interno del servizio.");
						return;
					}
					Toast.makeText(appContext, "Non sei connesso ad Internet!\nVerifica la connettività e riprova.", Toast.LENGTH_LONG).show();
					return;
				}
			} else if (sessionData.getValue("call").toString().contains(AppConfig.STORES_SERVICE.getValue())) {
				try {
					siteStore.loadServices(new JsonWrapper(sessionData.getResponse().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadFilters();
				return;
			} else if (sessionData.getValue("call").toString().contains(AppConfig.STORES_SITES.getValue())) {
				// Answers the query built by queryStores(id): the returned id opens the store
				// details screen.
				if (storeIdSearch.booleanValue()) {
					try {
						String id = new JsonWrapper(sessionData.getResponse().toString()).getValueOrNull("id").toString();
						Intent result = new Intent(appContext, RistorantiResultsDetailsActivity.class);
						result.putExtra("STORE_ID", Integer.parseInt(id));
						globalData.launchIntent(appContext, result);
						return;
					} catch (Exception e2) {
						e2.printStackTrace();
						return;
					}
				} else {
					try {
						siteStore.loadSites(new JsonWrapper(sessionData.getResponse().toString()));
					} catch (Exception e3) {
						e3.printStackTrace();
					}
					// After a full sites load, an id passed in the launching intent is looked up
					// on its own.
					if (intentExtras != null && intentExtras.containsKey("id")) {
						queryStores(intentExtras.getString("id"));
						return;
					} else {
						return;
					}
				}
			} else {
				return;
			}
		} else if (NetworkStatus.isConnected()) {
			showAlert("McDonald's", "Errore interno del servizio.");
		} else {
			Toast.makeText(appContext, "Non sei connesso ad Internet!\nVerifica la connettività e riprova.", Toast.LENGTH_LONG).show();
		}
		progressCallback.onResult("Download aggiornamenti*100");
	}

	/**
	 * Takes the typed address with " IT" appended, turns it into coordinates and queries stores
	 * around them.
	 */
	public void goForward(View view) {
		HashMap<String, String> querySet = new HashMap<>();
		String input = ((EditText) findViewById(R.id.searchInput)).getText().toString();
		querySet.put("address", input + " IT");

		// The country suffix is not part of what the user typed
		if (input.length() <= 1) {
			showAlert("McDonald's", "Campo di ricerca non compilato");
			return;
		}

		// If the location helper resolves the address locally, stores are queried at once;
		// otherwise a remote geocode request is sent and its response continues in onMessage.
		userLatLng = locationHelper.getLatLngFromName(querySet.get("address"));
		if (userLatLng != null) {
			siteStore.ready = false;
			queryStores(null);
			return;
		}

		try {
			storesRequest.geocodeAddress(querySet, "mode-get");
		} catch (ApiException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the extras only on a fresh start that has extras; after a restore nearestStore
		// stays false and intentExtras stays empty.
		if (!(savedInstanceState != null || getIntent().getExtras() == null)) {
			nearestStore = getIntent().getExtras().getBoolean("MCD_NEAREST_STORE", false);
			intentExtras = getIntent().getExtras();
		}

		contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
		contentContainer.addView(getLayoutInflater().inflate(R.layout.stores_home, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		filterAdapter = new BindingAdapter(appContext);
		filterScrollView = (TableRowsScrollView) findViewById(R.id.filterScrollbar);
		filterScrollView.setAdapter(filterAdapter);
		siteStore.clearSelectedIds();
		bindBottomButtons();
		restaurantButton.setSelected(true);
		applyTypefaceByClass(contentContainer, typefaceMuseo900, TextView.class);
		applyTypefaceByClass(contentContainer, typefaceFlama, Button.class);

		// With a store id in the extras, all sites are loaded first; onMessage then queries that
		// id once they arrive.
		if (intentExtras.containsKey("id")) {
			try {
				storesRequest.fetchSites(null, "mode-get");
			} catch (ApiException e3) {
				e3.printStackTrace();
			}
		}


		if (nearestStore) {
			// Registered before asking, as a cached fix is dispatched at once.
			ListenerRegistry.register("USER_POSITION_AVAILABLE", this);
			getMyPosition(null);
		}

		// Coordinates arrive as strings; unparsable values throw and are caught, so no search is
		// run.
		if (intentExtras.containsKey("lat") && intentExtras.containsKey("lng")) {
			try {
				userLatLng = new LatLng(Double.parseDouble(intentExtras.getString("lat")), Double.parseDouble(intentExtras.getString("lng")));
				queryStores(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		session.trackScreen("Ristoranti Home Screen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers on each resume, before loadFilters may send a request whose response is
		// delivered to onMessage.
		ListenerRegistry.register("StoresCallResponse", this);
		ListenerRegistry.register("USER_POSITION_AVAILABLE", this);
		loadFilters();
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.intentExtras = null;
		locationHelper.stopUpdates();
	}

	/**
	 * Flips the row's check icon between the check drawable and none; resource 0 clears the image
	 * so getDrawable returns null, which onItem reads as unchecked. Rows without a check_container
	 * view are left unchanged.
	 */
	public void setRowChecked(View view) {
		ImageView emptyOrCheck = (ImageView) view.findViewWithTag("check_container");
		if (emptyOrCheck != null) {
			emptyOrCheck.setImageResource(emptyOrCheck.getDrawable() == null ? R.drawable.icon_check_list_on : 0);
			emptyOrCheck.invalidate();
		}
	}
}
