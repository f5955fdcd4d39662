/*
 * Loads the app's content before the home screen opens. It reacts to a network state message.
 * Online, it requests fresh content and sends the hash of the locally saved data. Offline, it goes
 * straight on when local data exists. The "ContentsCallResponse" reply updates MenuData, saves the
 * new JSON encrypted and clears cached images. Progress is reported as "text*percent" strings. At
 * the end it opens either the pending intent set from a launch link in onResume or MainActivity,
 * then finishes. onCreate registers both listeners and dispatches a "true" network message itself
 * when the device is already online.
 */
package com.lorvinia.mcd.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.mymc.MyMcLogin;
import com.lorvinia.mcd.activities.mymc.MyMcUserProfile;
import com.lorvinia.mcd.activities.summercalendar.SummerdaysActivity;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;

import app.api.ApiException;
import app.api.ResponseData;
import app.api.request.ContentRequest;
import app.api.request.MyMcAccount;
import app.network2.NetworkStatus;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.menu.MenuData;
import app.network.Callback;
import app.util.CacheUtils;

import java.util.HashMap;

public class SplashScreenActivity extends BaseActivity implements StringListener {
    public static final Boolean ENABLE_FLAG = true;
    private CacheUtils dataLoader;
    private ContentRequest contentsApi = ContentRequest.getInstance();
    private MenuData dataStore = MenuData.getInstance();

    /**
     * Runs SplashAlertTask on the UI thread with the given message and the callback to run after
     * the alert.
     */
    protected void showErrorOnUiThread(String errorMessage, Callback<Void> callback) {
        runOnUiThread(new SplashAlertTask(this, errorMessage, callback));
    }

    @Override
    public void onMessage(String message, String extra) {

        // The network message is handled here and returns, so it never reaches the switch below.
        // An extra of "true" means the device is connected.
        if(message.equals(NetworkStatus.networkChangedAction)) {
            if (Boolean.parseBoolean(extra)) {

                try {
                    // Richiede i contenuti aggiornati al server
                    final HashMap<String, String> params = new HashMap<String, String>();
                    String hash = dataStore.loadLocalData(appContext);
                    // When no local copy exists, loadLocalData gives null and the request is sent
                    // without the "h" parameter.
                    if(hash != null) params.put("h", hash);
                    contentsApi.fetchContent(params, "mode-get-nomodal");

                } catch (ApiException e) {
                    e.printStackTrace();
                }

                // Progress is reported as soon as the request is sent, before any reply arrives.
                progressCallback.onResult("Download aggiornamenti*30");

            } else {

                // Se non sei connesso ma hai i dati già scaricati esci subito.
                if(dataStore.loadLocalData(appContext) != null) {
                    progressCallback.onResult("Caricamento completo*100");

                    globalData.readyFlag = true;
                    // A pending intent from a launch link takes priority over the home screen.
                    final Intent pendingIntent = globalData.pendingIntent;
                    if (pendingIntent != null) globalData.launchIntent(appContext, pendingIntent);
                    else globalData.launchActivity(appContext, MainActivity.class);
                    finish();

                } else {
                    Toast.makeText(appContext, "Non sei connesso ad Internet!\nVerifica la connettività.", Toast.LENGTH_LONG).show();
                }
            }
            return;
        }


        switch (message) {
            case "ContentsCallResponse":
                ResponseData result = contentsApi.getResponseHolder();

                // A status other than 200 shows an alert and returns early, which skips both the
                // data update and navigation.
                if(!result.getValue("status").equals(200)) {
                    showErrorOnUiThread("Errore interno del servizio dei contenuti.", new SplashFinishCallback(this));
                    return;
                }

                // The file is saved only when updateData reports success. If writing fails, the
                // error is only logged: the 60 percent step is skipped, but the flow still
                // continues to 90.
                if(dataStore.updateData(result.getResponse())) {
                    //Aggiornamento completato. Azioni di pulizia ecc...
                    try {
                        FileStorage.saveEncrypted("mcd_data.json", result.getResponse().toString(), appContext);
                        CacheUtils.clearCachedImages(appContext);
                        progressCallback.onResult("Download aggiornamenti*60");

                    } catch (Exception e) {
                        Log.e(AppConfig.TAG.getValue(), "Writing remote Json has failed");
                    }
                }

                progressCallback.onResult("Download aggiornamenti*90");

                // Navigation happens only when optInFlag is false and the device is still
                // connected. Otherwise the splash finishes without opening another screen.
                if (!globalData.optInFlag && NetworkStatus.isConnected() ) {
                    progressCallback.onResult("Caricamento completo*100");

                    globalData.readyFlag = true;
                    final Intent pendingIntent = globalData.pendingIntent;
                    if (pendingIntent != null) globalData.launchIntent(appContext, pendingIntent);
                    else globalData.launchActivity(appContext, MainActivity.class);
                }

                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        session.trackAppStart();
        session.onStart();
        // The density saved here selects the image size keys that MainActivity reads for each menu
        // row.
        globalData.densityDpi = displayMetrics.densityDpi;

        dataLoader = new CacheUtils(appContext);
        contentsApi.addAppHeaders(appContext);

        // Imposta il font del testo di avanzamento
        final TextView message = (TextView)findViewById(R.id.textProgress);
        message.setTypeface(typefaceMuseo300);

        // Aggiungi i listener per la SplashScreen
        ListenerRegistry.register("ContentsCallResponse", this);
        ListenerRegistry.register(NetworkStatus.networkChangedAction, this);
        // Registration comes before the dispatch, so this activity receives its own "true" message
        // and starts the content request.
        if(NetworkStatus.isOnline() && NetworkStatus.isConnected())
            ListenerRegistry.dispatch(NetworkStatus.networkChangedAction, "true");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerRegistry.unregister(NetworkStatus.networkChangedAction);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Controllo sulle variabili del lancio
        if(getIntent().getData() != null) {
            final String route = getIntent().getData().toString();
            Log.d(AppConfig.TAG.getValue(), getIntent().getData().toString());

            if(route.indexOf("account.brand.example/accedi") > 0) {
                session.trackEvent("Intents", "Apertura_MyMc", route, 0L);

                Intent i = new Intent(appContext, MyMcLogin.class);
                MyMcAccount.getInstance().addAppHeaders(appContext);
                // When a token is stored under that key, the profile screen replaces the login
                // screen as the target.
                if(MyMcAccount.getInstance().getSession().getTokenFor("mymc-ans67123") != null)
                    i = new Intent(appContext, MyMcUserProfile.class);

                // Both link targets receive the from_webhook extra set to true.
                i.putExtra("from_webhook", true);
                globalData.pendingIntent = i;

            } else if(route.indexOf("brand.example/applicazioni-mobile?summer") > 0) {
                session.trackEvent("Intents", "Apertura_Summerdays", route, 0L);

                final Intent i = new Intent(appContext, SummerdaysActivity.class);
                i.putExtra("from_webhook", true);
                globalData.pendingIntent = i;

            } else {
                session.trackEvent("Intents", "Apertura_Applicazione", route, 0L);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
