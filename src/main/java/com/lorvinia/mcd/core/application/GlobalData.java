/*
 * Holds the state the screens share through the application object: the keychain, the loaded
 * content and its image folder, display and language values, and the logged-in user. It also gives
 * the screens shared ways to start activities and show alerts. onCreate fills the language and
 * density once and registers AppLifecycleTracker for every activity's callbacks. launchActivity
 * and launchActivityWithExtras build intents that all go through launchIntent. The server uuid and
 * the device id live in the default shared preferences, so they outlive the process, while the
 * public fields and the user are held only in memory and are empty again after a restart.
 */
package com.lorvinia.mcd.core.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvinia.mcd.core.system.AppLifecycleTracker;

import app.api.session.UserProfile;
import app.keychain.Keychain;
import app.network.Callback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The application: state shared by the screens, and the helpers they use to open each other and
 * to show alerts.
 */
public class GlobalData extends Application {

    /** The preference keeping the McDrive uuid; the registration screens read it under this name too. */
    private static final String MCDRIVE_UUID_KEY = "getUDIDKey";
    /**
     * Preference name for the locally made id of getOrCreateDeviceId; changing it makes every
     * installation create a new id on its next call.
     */
    private static final String DEVICE_ID_KEY = "mcdrive_device_id";

    /** The keychain of tokens and profile values; BaseActivity initializes it once. */
    public Keychain storage = new Keychain();
    /** A deep-link screen that the splash opens in place of the home menu. */
    public Intent pendingIntent;
    /** Set once the splash has loaded the content. */
    public boolean readyFlag;
    /** While set, the splash stays open after loading the content. */
    public boolean optInFlag;
    /** The screen's density in dpi, stored by the splash. */
    public int densityDpi;
    /** The device's language code. */
    public String language;
    /** The screen's density factor (1.0 at 160 dpi). */
    public float density;
    /** The McDrive content: the "data" object of the mcdrive/update reply, null until loaded. */
    public JSONObject data;
    /** The folder under filesDir holding the McDrive content's images, with a trailing "/". */
    public String basePath;
    /** The logged-in McDrive user, null when nobody is logged in. */
    private UserProfile client;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once at startup, so a language change while the process lives does not reach this
        // field.
        language = Locale.getDefault().getLanguage();
        density = getResources().getDisplayMetrics().density;
        // Registered in onCreate, before any activity exists, so the tracker's start count sees
        // every activity from the first one on.
        registerActivityLifecycleCallbacks(AppLifecycleTracker.getInstance());
    }

    public void launchActivity(Context context, Class<?> activity) {
        launchIntent(context, new Intent(context, activity));
    }

    /** Opens the activity with each entry as a String extra. */
    public void launchActivityWithExtras(Context context, Class<?> activity, HashMap<String, String> extras) {
        Intent intent = new Intent(context, activity);
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        launchIntent(context, intent);
    }

    public void launchIntent(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as this application,
        // needs FLAG_ACTIVITY_NEW_TASK or the platform throws; an Activity context starts it in
        // its own task instead.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void showAlert(Context context, String title, String message) {
        // A dialog needs a window, so context has to be an Activity; the OK button only closes it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Shows the alert and runs the callback once it is dismissed. */
    public void showAlertDialog(Context context, String title, String message, final Callback<Void> callback) {
        // Not cancelable, so back or a touch outside cannot close it; OK is the only way out, and
        // the callback always runs then, with null, on the main thread.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onResult(null)).show();
    }

    /** Keeps the McDrive user of a login reply's "user" object; null logs the user out. */
    public void initClient(JSONObject user) {
        client = user != null ? new UserProfile(user) : null;
    }

    public UserProfile getClient() {
        return client;
    }

    /** The uuid the McDrive server gave this device, or null before the device is registered. */
    public String getMcdriveUuid() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(MCDRIVE_UUID_KEY, null);
    }

    public void saveMcdriveUuid(String uuid) {
        // commit writes synchronously and returns after the write, so a read right after sees the
        // value; passing null removes the entry, and getMcdriveUuid gives null again.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(MCDRIVE_UUID_KEY, uuid).commit();
    }

    /** An identifier made once for this installation and kept in the preferences. */
    public String getOrCreateDeviceId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String deviceId = preferences.getString(DEVICE_ID_KEY, null);
        // First call on this installation: a random UUID is made and committed, so every later
        // call returns the same one until the app's data is cleared.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID_KEY, deviceId).commit();
        }
        return deviceId;
    }

    /** The push id of the Xtify service; this build registers with no push service, so it is empty. */
    public String getXtifyId() {
        return "";
    }
}
