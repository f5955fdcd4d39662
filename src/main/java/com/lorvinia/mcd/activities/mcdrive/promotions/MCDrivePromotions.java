package com.lorvinia.mcd.activities.mcdrive.promotions;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.gui.DefaultMenuItem;
import com.lorvinia.mcd.gui.ItemListAdapter;
import app.content.model.Promotion;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the active entries of the "promotions" array in globalData.data. Each one opens
 * MCDrivePromoDetail.
 */
public class MCDrivePromotions extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the actual content
        setMainContent(R.layout.activity_mcdrive_submenu);

        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Museo_Slab_700.otf");

        // Set the title text
        TextView title = (TextView) findViewById(R.id.titleText);
        title.setText("Promozioni");
        title.setTypeface(myFont);

        // Set the list of menu items
        ListView list = (ListView) findViewById(R.id.list);

        // Create the main list of items
        List <DefaultMenuItem> promotions = new ArrayList<>();

        // Add the end point dynamic items
        if (globalData.data != null) {
            // A JSONException at any entry stops the loop. Entries already added are kept, and the
            // list is still shown.
            try {
                JSONArray promos = globalData.data.getJSONArray("promotions");
                for (int i=0; i < promos.length(); i++) {
                    JSONObject promo = promos.getJSONObject(i);
                    Promotion promotion = new Promotion(promo, globalData.densityDpi);

                    // The same path is passed on to the detail screen, which decodes the file
                    // again from it.
                    String fileurl = getFilesDir() + "/" + globalData.basePath + promotion.getImage();

                    // Inactive promotions are left out of the list entirely.
                    if (promotion.isActive()) {
                        // Entries del menù principale
                        promotions.add(new DefaultMenuItem(promotion.getName(), "", BitmapFactory.decodeFile(fileurl), new PromoDetailOpener(this, promo, fileurl)));
                    }
                }
            } catch (JSONException e) {
            }

            // Costruisce l'array
            DefaultMenuItem[] adapter = promotions.toArray(new DefaultMenuItem[promotions.size()]);

            // Set the main ListView with the main menu items
            list.setAdapter(new ItemListAdapter(this, R.layout.item, adapter));

            // Bind bottom buttons
            bindBottomButtons();
        } else {
            // No bottom buttons are bound here; the activity closes only when the dialog calls
            // FinishActivityListener.
            globalData.showAlertDialog(this, "Promozioni", "Errore inaspettato in fase di recupero dati.", new FinishActivityListener(this));
        }
    }
}
