/*
 * Landing screen shown after a credentials login: a two-entry menu that leads to the home menu and
 * to promotions, each entry wired to its own callback. On each resume, while globalData.data is
 * still null, it shows a progress message and starts LandingDataThread to load the data.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.os.Bundle;
import android.widget.ListView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.menu.DefaultMenuItem;
import com.lorvinia.mcd.gui.menu.MenuAdapter;

public class LandingActivity extends com.lorvinia.mcd.activities.base.BaseActivity {
    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.activity_landing);
        ListView menuList = (ListView) findViewById(R.id.landing_menu);

        // Each DefaultMenuItem pairs a label and an icon with the callback that runs when the
        // entry is chosen; the array order is the order on screen.
        DefaultMenuItem[] menuItems = {
                new DefaultMenuItem("Vai alla Home Page", R.drawable.icon_car_green_mc_drive,
                        new LandingToMenuCallback(this)),
                new DefaultMenuItem("Vai alle promozioni", R.drawable.icone_menu_promozioni_01,
                        new LandingToPromotionsCallback(this))
        };
        menuList.setAdapter(new MenuAdapter(this, R.layout.item, menuItems));
        bindBottomButtons();

        session.trackScreen("Club McDrive - Schermata Benvenuto dopo Login");
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        // The download thread starts on resume until it has loaded globalData.data.
        if (globalData.data == null) {
            progressCallback.onResult("Download aggiornamenti*10");
            Thread data = new LandingDataThread(this);
            data.start();
        }
    }
}
