/*
 * Static helpers that create an AlertDialog builder for an Activity and a ProgressDialog for any
 * Context, so callers build these dialogs in one place.
 */
package com.lanviza.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialogs of the update prompts, in the theme of the context that shows them.
 */
public class DialogFactory {

    public static AlertDialog.Builder newAlertBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    public static ProgressDialog newProgressDialog(Context context) {
        return new ProgressDialog(context);
    }
}
