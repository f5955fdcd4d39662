/*
 * Shows one promotion from the JSON passed in the extras: its name, its description HTML with
 * images stripped, and a header bitmap decoded from the file path in "url". When the promotion's
 * qrcodeenabled field is "1", a different layout is used. That layout gets a single list item
 * whose DetailQrListener forwards the same url, json and name to the QR capture screen. If the
 * JSON cannot be parsed, an alert is shown and the activity finishes.
 */
package com.lorvinia.mcd.activities.mcdrive.promotions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.gui.DefaultMenuItem;
import com.lorvinia.mcd.gui.ItemListAdapter;
import org.json.JSONException;
import org.json.JSONObject;

public class MCDrivePromoDetail extends BaseActivity {
    String promoUrl = null;
    String promoJson = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the extras
        Bundle extras = getIntent().getExtras();
        JSONObject json = null;
        String htmlcode = null;
        if (extras != null) {
            promoJson = extras.getString("json");
            promoUrl = extras.getString("url");
            try {
                // A malformed promoJson is only logged here and leaves json null, which leads to
                // the alert-and-finish branch at the end.
                json = new JSONObject(promoJson);
            } catch (JSONException e) {
                Log.e(AppConstants.AppConfig.TAG.getValue(), "Error parsing data " + e.toString());
            }
        }

        boolean isqr = false;
        if (json != null) {
            // qrcodeenabled is read first, so if it is missing the exception also skips
            // description, and htmlcode stays null and the body is left unset; "1" gives isqr
            // true, while "0" or "true" gives false.
            try {
                // Determina se abilitare QRCODE
                isqr = json.getString("qrcodeenabled").equals("1");
                
                // Legge il corpo dell'offerta
                htmlcode = json.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set the actual content
        setMainContent(isqr ? R.layout.activity_mcdrive_promo_mcdrive : R.layout.activity_mcdrive_promo_detail);

        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Museo_Slab_700.otf");

        // Set the title text
        TextView title = (TextView) findViewById(R.id.promoTitleText);
        title.setTypeface(myFont);

        // Set the header image
        ImageView image = (ImageView) findViewById(R.id.promoImage);

        // Set the body text
        TextView body = (TextView) findViewById(R.id.promoMainText);
        body.setTypeface(myFont);

        // Rimuove eventuali immagini dal testo in entrata
        if (htmlcode != null) {
            // The regex drops each whole img tag up to its first '>', so "Ciao<img src='a.png'>!"
            // becomes "Ciao!" before Html.fromHtml turns the rest into styled text.
            Spanned spanned = Html.fromHtml(htmlcode.replaceAll("<img[^>]*>", ""));
            body.setText(spanned);
        }

        if (json != null) {
            String sTitle;
            try {
                // name is required, because without it the exception skips the title, screen
                // tracking, header image and QR item, though the bottom buttons are still bound.
                sTitle = json.getString("name");
                title.setText(sTitle);
                session.trackScreen("McDrive Dettaglio Promozioni - " +sTitle);

                // promoUrl is a local file path, and decodeFile gives null for a missing or
                // undecodable file, which leaves the image view empty.
                Bitmap bImage = BitmapFactory.decodeFile(promoUrl);
                Bitmap bQRCod = BitmapFactory
                        .decodeResource(getResources(), R.drawable.icone_menu_promozioni_02);

                image.setImageBitmap(bImage);

                // Code redemption
                if (isqr) {
                    ListView list = (ListView) findViewById(R.id.promoList);
                    // The single item uses the bQRCod icon, and tapping it runs DetailQrListener
                    // with this activity and the promotion's name.
                    DefaultMenuItem[] adapter = new DefaultMenuItem[] {
                        new DefaultMenuItem("Inquadra QR CODE", "", bQRCod, new DetailQrListener(this, sTitle))
                    };
                    list.setAdapter(new ItemListAdapter(this, R.layout.item, adapter));
                }
            } catch (JSONException e) {
                // Missing fields are left as they are
            }

            // Bind bottom buttons
            bindBottomButtons();
        } else {
            // Reached when there are no extras or promoJson failed to parse; the layout is already
            // set, and finish() closes the screen after the alert is requested.
            globalData.showAlert(this, "Promozioni", "Errore inaspettato in fase di recupero dati.");
            finish();
            return;
        }
    }


}
