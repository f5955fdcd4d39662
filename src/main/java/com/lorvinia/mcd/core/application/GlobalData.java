package com.lorvinia.mcd.core.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lorvinia.mcd.core.system.AppLifecycleTracker;

import app.keychain.Keychain;
import app.network.Callback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The application: state shared by the screens, and the helpers they use to open each other and
 * to show alerts.
 */
public class GlobalData extends Application {

    /** The keychain of tokens and profile values; BaseActivity initializes it once. */
    public Keychain storage = new Keychain();
    /** A deep-link screen that the splash opens in place of the home menu. */
    public Intent pendingIntent;
    /** Set once the splash has loaded the content. */
    public boolean readyFlag;
    /** While set, the splash stays open after loading the content. */
    public boolean optInFlag;
    /** The screen's density in dpi, stored by the splash. */
    public int retryCount;
    /** The device's language code. */
    public String language;

    @Override
    public void onCreate() {
        super.onCreate();
        language = Locale.getDefault().getLanguage();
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
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Shows the alert and runs the callback once it is dismissed. */
    public void showAlertDialog(Context context, String title, String message, final Callback<Void> callback) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onResult(null)).show();
    }
}
