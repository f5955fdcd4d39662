/*
 * Shows a static alert screen. It inflates the rootalert layout, styles its text views, records a
 * screen view and binds the bottom buttons inherited from the base activity.
 */
package com.lorvinia.mcd.activities.wallet;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;

import app.events.FontCache;

public class RootedAlert extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rootalert);
        final LinearLayout contentContainer = (LinearLayout) findViewById(R.id.alertDialogRoot);
        // Applies the cached flamacm typeface to the TextView children of the alertDialogRoot
        // container.
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacm"), TextView.class);

        session.trackScreen("McWallet- RootalertScreen");
        bindBottomButtons();
    }
}
