/*
 * Shows the home screen as a scrolling list of menu rows built from the loaded menu labels, and
 * turns taps on those rows into navigation. Each time the screen resumes, onResume registers for
 * the profiling reply, asks the profiling service for a user alert and rebuilds the list through
 * loadMenu. Each label becomes a BindingItem whose "payload" group holds the route and external
 * flag. onItem reads those two values back, splits the route at dashes and opens the matching
 * screen. onMessage handles the profiling reply: when it reports a missing survey, profiling is
 * turned off and a popup is shown.
 */
package com.lorvinia.mcd.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.cosativa.CosaTiVaHome;
import com.lorvinia.mcd.activities.mcdrive.McDriveWelcomeActivity;
import com.lorvinia.mcd.activities.mymc.MyMcHome;
import com.lorvinia.mcd.activities.news.NewsHomeActivity;
import com.lorvinia.mcd.activities.news.NewsSingleItem;
import com.lorvinia.mcd.activities.news.PromoActivity;
import com.lorvinia.mcd.activities.products.ProductsHomeMenu;
import com.lorvinia.mcd.activities.salvaeuro.SalvaeuroHome;
import com.lorvinia.mcd.activities.stores.RistorantiHomeActivity;
import com.lorvinia.mcd.activities.summercalendar.SummerdaysActivity;
import com.lorvinia.mcd.activities.wallet.WalletHome;
import com.lorvinia.mcd.activities.webview.CustomerServiceActivity;
import com.lorvinia.mcd.activities.webview.LandscapeBrowserActivity;
import com.lorvinia.mcd.gui.LinearScrollView;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;

import app.api.ApiException;
import app.api.ResponseData;
import app.api.request.MyMcAccount;
import app.api.request.ProfilingRequest;
import app.network2.NetworkStatus;
import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.content.model.LanguageCode;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.menu.MenuData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements StringListener so that onMessage receives "ProfilingResponse" once onResume has
 * registered this instance.
 */
public class MainActivity extends BaseActivity implements StringListener {

    private BindingAdapter adapter;
    private LinearScrollView scrollView;
    /**
     * This is the same MenuData instance that the splash screen loads and updates, so it already
     * holds the labels when this screen opens normally.
     */
    private MenuData dataStore = MenuData.getInstance();
    private MyMcAccount sessionManager = MyMcAccount.getInstance();
    private ProfilingRequest profileManager = ProfilingRequest.getInstance();

    /**
     * Builds one home menu row. The width and height must be decimal integer strings, or parseInt
     * throws; without them the row gets the default height. The image wins over the colour: when
     * uri is set, defaultColor is ignored.
     */
    private BindingItem buildMenuItem(String mid, String label, String route, String external, String width, String height, String uri, String defaultColor) {
        // Values are grouped as group, key, value. The "payload" group carries the data that
        // onItem reads back, "colorz" styles the row root and "imgmenu" drives the row image. Rows
        // scale with the screen width. On a 1080 px screen with a 640x320 server image, the height
        // is 1080 / 640 * 320 = 540 px. Width is parsed as a float, so the ratio keeps its
        // fraction. Without a valid size, the row is 1080 * 0.33375 = 360 px.
        ArrayList<BindingValue> arrayList = new ArrayList<BindingValue>();

        // Raw data
        arrayList.add(new BindingValue("payload", "layout_id", R.layout.home_menu_list_item));
        arrayList.add(new BindingValue("payload", "mid", mid));
        // onItem finds route and external by these exact keys through ContentParser.findValue, so
        // the key names must stay in step.
        arrayList.add(new BindingValue("payload", "route", route));
        arrayList.add(new BindingValue("payload", "external", external));

        //Custom data
        arrayList.add(new BindingValue("colorz", "type", BindingAdapter.BindingViewType.ROOT));

        // In base all'altezza della view, calcolata da quella del server e dalla sua larghezza in relazione a quella dell'schermo
        if(height != null && width != null && Integer.parseInt(height) > 0 && Integer.parseInt(width) > 0)
            arrayList.add(new BindingValue("colorz", "height", (int)(displayMetrics.widthPixels / Float.parseFloat(width) * Integer.parseInt(height))));
        else
            arrayList.add(new BindingValue("colorz", "height",  (int)(displayMetrics.widthPixels * 0.33375f)));

        // Immagine o default color
        if(uri != null) {
            // When both uri and defaultColor are null, the row gets neither an image nor a colour
            // value.
            arrayList.add(new BindingValue("imgmenu", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
            arrayList.add(new BindingValue("imgmenu", "target", "menu_item_image"));
            arrayList.add(new BindingValue("imgmenu", "url", uri));
        } else if(defaultColor != null) {
            // The colour is parsed as base-16 text and made opaque. For example, "FF0000" gives
            // 0xFFFF0000.
            arrayList.add(new BindingValue("colorz", "color", 0xFF000000 | Integer.parseInt(defaultColor, 16)));
        }


        return new BindingItem(arrayList);
    }


    /**
     * Rebuilds the whole list from scratch on each call: it clears the adapter, appends one row
     * per label in label order, then notifies once.
     */
    private void loadMenu() {
        // With no labels there is nothing to show, so the splash screen is opened to load content
        // and this screen closes. The return keeps the loop from iterating over null.
        if(dataStore.getLabels() == null) {
            globalData.launchActivity(appContext, SplashScreenActivity.class);
            finish();
            return;
        }

        // Popola la scrollView del menu
        adapter.clear();
        // Every label must have id, title, link:url and link:external, because toString is called
        // on each value. The image size and uri are read from the keys for the current density
        // suffix, "images:a-<suffix>:width/height/uri".
        for (JsonWrapper item : dataStore.getLabels()) {
            adapter.appendItem(buildMenuItem(item.getValueOrNull("id").toString(),
                    item.getValueOrNull("title").toString(),
                    item.getValueOrNull("link:url").toString(),
                    item.getValueOrNull("link:external").toString(),
                    item.getText("images:a-" + LanguageCode.densitySuffix(globalData.densityDpi) + ":width"),
                    item.getText("images:a-" + LanguageCode.densitySuffix(globalData.densityDpi) + ":height"),
                    item.getText("images:a-" + LanguageCode.densitySuffix(globalData.densityDpi)  + ":uri"),
                    item.getText("color")));
        }
        // A single notification after all appends redraws the list once instead of once per row.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onItem(BindingItem main) {
        // The route holds the screen name and an optional id joined by a dash. external decides,
        // for web routes only, whether the link leaves the app.
        String route = ContentParser.findValue("route", main.getValuesFor("payload")).toString();
        String external = ContentParser.findValue("external", main.getValuesFor("payload")).toString();
        // Connectivity is read once, so every branch below sees the same value.
        Boolean isConnected = NetworkStatus.isConnected();

        // For example, "news-42" gives firstItem "news" and lastItem "42", while "promo" gives
        // lastItem null. Parts after the second are ignored. A web route containing dashes still
        // passes the http prefix test, because only its first part is checked and the whole route
        // is used as the URL.
        String parts[] = route.split("-");
        String firstItem = parts.length > 0 ? parts[0] : "";
        String lastItem = parts.length > 1 ? parts[1] : null;
        HashMap<String, String> params = new HashMap<String, String>();

        // Offline, the branches that require isConnected fall through and nothing opens. Promo,
        // news, mcwallet and web routes open either way. An unknown route also opens nothing.
        if(firstItem.equals("mcdrive") && isConnected) {
            globalData.launchActivity(appContext, McDriveWelcomeActivity.class);

        } else if(firstItem.equals("salvaeuro") && isConnected) {
            globalData.launchActivity(appContext, SalvaeuroHome.class);

        } else if(firstItem.equals("promo")) {
            // With an id, the promo screen receives it as MCD_PROMO_ID. Without one, the screen is
            // opened plainly.
            if (lastItem != null) {
                Intent i = new Intent(appContext, PromoActivity.class);
                i.putExtra("MCD_PROMO_ID", lastItem);
                globalData.launchIntent(appContext, i);
            } else {
                globalData.launchActivity(appContext, PromoActivity.class);
            }

        } else if(firstItem.equals("news")) {
            if (lastItem != null) {
                Intent i = new Intent(appContext, NewsSingleItem.class);
                i.putExtra("MCD_NEWS_ID", lastItem);
                globalData.launchIntent(appContext, i);
            } else {
                globalData.launchActivity(appContext, NewsHomeActivity.class);
            }

        } else if(firstItem.equals("ristorante") && isConnected) {
            globalData.launchActivity(appContext, RistorantiHomeActivity.class);

        } else if(firstItem.equals("prodotti") && isConnected) {
            globalData.launchActivity(appContext, ProductsHomeMenu.class);

        } else if(firstItem.equals("cosativa") && isConnected) {
            globalData.launchActivity(appContext, CosaTiVaHome.class);

        } else if(firstItem.equals("contatti") && isConnected) {
            globalData.launchActivity(appContext, CustomerServiceActivity.class);

        } else if(firstItem.equals("mymc") && isConnected) {
            globalData.launchActivity(appContext, MyMcHome.class);

        } else if(firstItem.equals("mcwallet")) {
            globalData.launchActivity(appContext, WalletHome.class);

        } else if(firstItem.equals("summerdays") && isConnected) {
            globalData.launchActivity(appContext, SummerdaysActivity.class);

        } else if(firstItem.startsWith("http")) {
            // An external flag of "1" hands the URL to any app that handles ACTION_VIEW. Any other
            // value opens it in the in-app landscape browser under the "url" extra.
            if(external.equals("1")) {
                Intent l = new Intent(Intent.ACTION_VIEW);
                l.setData(Uri.parse(route));
                startActivity(l);
            } else {
                params.put("url", route);
                globalData.launchActivityWithExtras(appContext, LandscapeBrowserActivity.class, params);
            }

        }
    }

    @Override
    public void onMessage(String message, String extra) {
        // Only "ProfilingResponse" is handled; any other message is ignored.
        switch (message) {
            case "ProfilingResponse":
                ResponseData result = profileManager.getResponseHolder();
                // A status_code of 200 means the user needs no alert, so nothing happens.
                if(!result.getValue("status_code").equals(200)) {
                    String error = result.getText("error::survey", true);
                    // A missing stop_showing_alert value counts as false, so the popup can still
                    // show.
                    Boolean stopAlert = (result.getValue("error::stop_showing_alert") == null) ? false : (Boolean)result.getValue("error::stop_showing_alert");

                    // The popup appears only when the survey error is exactly "missing" and the
                    // server has not asked to stop the alert. Profiling is switched off before the
                    // popup is shown.
                    if(error != null && error.equals("missing") && stopAlert.equals(false)) {
                        // Disattiva il profiling e mostra il popup
                        profileManager.setProfiling(false);
                        MainPopup popup = new MainPopup(this, appContext);
                        popup.showDialog();
                    }
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Costruisce e aggiunge al content la home con il menu principale
        contentContainer = (RelativeLayout)findViewById(R.id.rowMainContent);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.home_menu, null);
        // The inflated home layout fills rowMainContent in both directions.
        contentContainer.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        scrollView = (LinearScrollView)findViewById(R.id.home_main_menu);
        adapter = new BindingAdapter(appContext);
        // The adapter is attached empty here. loadMenu fills it in onResume, which runs after
        // onCreate.
        scrollView.setAdapter(adapter);

        // Aggiungi gli header utilizzati dall'activity home
        sessionManager.addAppHeaders(appContext);
        // The headers must be added before onResume calls fetchUserAlert on the same
        // profileManager.
        profileManager.addAppHeaders(appContext);

        // Traccia lo screen
        session.trackScreen("Home Screen");

        bindBottomButtons();
    }


    @Override
    protected void onDestroy() {
        // Ends the tracking session and network monitoring together with the home screen.
        session.onStop();
        NetworkStatus.stopMonitoring();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration happens on every resume, before the fetch, so that the reply to
        // fetchUserAlert reaches onMessage.
        ListenerRegistry.register("ProfilingResponse", this);
        try {
            // A failed request is only printed. The menu still loads, and no popup appears for
            // this resume.
            profileManager.fetchUserAlert("mode-get-nomodal");
        } catch (ApiException e) {
            e.printStackTrace();
        }
        loadMenu();
    }
}
