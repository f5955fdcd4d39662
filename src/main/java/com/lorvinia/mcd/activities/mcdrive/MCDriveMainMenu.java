/*
 * Main menu for a logged-in McDrive user. onCreate reads the client from globalData; without a
 * client it shows an alert and stops before setting any content. Otherwise it greets the user by
 * username and lists six entries: nearest McDrive, useful info, promotions, conventions, profile
 * and share. Each entry is tied to its own callback. On each resume, while globalData.data is
 * null, it starts MainMenuDataThread to download the data.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import app.api.session.UserProfile;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.menu.DefaultMenuItem;
import com.lorvinia.mcd.gui.menu.MenuAdapter;

public class MCDriveMainMenu extends com.lorvinia.mcd.activities.base.BaseActivity {
    /** {@inheritDoc} */
    @Override
    /**
     * Stampa un menu personalizzato
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserProfile client = globalData.getClient();

        // With no client, the early return leaves the layout unset, the bottom buttons unbound and
        // the screen untracked.
        if (client == null) {
            globalData.showAlert(this, "Autentificazione",
                    "Errore inaspettato in fase di autentificazione.");
            return;
        }

        setMainContent(R.layout.activity_mcdrive_mainmenu);
        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/Museo_Slab_700.otf");
        TextView titleText = (TextView) findViewById(R.id.welcomeText);
        titleText.setTypeface(font);

        // If the username lookup fails, the welcome text stays as the layout defines it.
        try {
            titleText.setText("Ciao " + client.getUsername());
        } catch (Exception ex) {
            // ignore
        }

        ListView list = (ListView) findViewById(R.id.list);

        // The array order is the order of the entries on screen.
        DefaultMenuItem[] menuItems = {
                new DefaultMenuItem("Vai al McDrive più vicino",
                        R.drawable.logo_mcdrive_black, new MenuStoresCallback(
                        this)),
                new DefaultMenuItem("Informazioni utili",
                        R.drawable.icone_menu_info, new MenuInfoCallback(this)
                ),
                new DefaultMenuItem("Promozioni",
                        R.drawable.icone_menu_promozioni_01,
                        new MenuPromotionsCallback(this)),
                new DefaultMenuItem("Convenzioni",
                        R.drawable.icone_menu_convenzioni_mcdrive,
                        new MenuConventionsCallback(this)),
                new DefaultMenuItem("Il mio profilo",
                        R.drawable.icone_menu_profile,
                        new MenuProfileCallback(this)),
                new DefaultMenuItem("Condividi", R.drawable.icon_menu_share,
                        new MenuShareCallback(this)), };

        // Unlike the landing menu, this adapter also receives the activity's scaled dimension.
        list.setAdapter(new MenuAdapter(this.getScaledDimension(), this, R.layout.item, menuItems));



        bindBottomButtons();

        session.trackScreen("Club McDrive - Menu Principale Loggato");
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        // The download thread starts on resume until it has loaded globalData.data. This matches
        // the landing screen.
        if (globalData.data == null) {
            progressCallback.onResult("Download aggiornamenti*10");
            Thread data = new MainMenuDataThread(this);
            data.start();
        }
    }
}
