/*
 * Shows the outcome of a redeem check carried in the "jsonres" extra. data.token is read first,
 * then the reply's status picks data.message or data.errors.error as the body text. On success a
 * single "Accetta Offerta" item is listed. Its RedeemPromoListener sends the token, the "qrcode"
 * code and the title to the redeem endpoint, then opens MCDrivePromoMcDriveOK. Without extras only
 * a generic error message is shown.
 */
package com.lorvinia.mcd.activities.mcdrive.promotions;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.gui.SimpleItemAdapter;
import com.lorvinia.mcd.gui.menu.DefaultMenuItem;
import org.json.JSONObject;

public class MCDrivePromoMcDrive extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the extras
        Bundle extras = getIntent().getExtras();
        JSONObject json;
        JSONObject errors;
        JSONObject data;
        String sQrcode = "";
        String sMessage = "";
        String sTitle = "";
        String sToken = "";
        String imageUrl = "";
        boolean hasOffer = false;
        
        if (extras != null) {
            String jsonres = extras.getString("jsonres");
            extras.getString("jsonpromo");
            sTitle = extras.getString("title");
            sQrcode = extras.getString("qrcode");
            imageUrl = extras.getString("url");

            try {
                json = new JSONObject(jsonres);
                data = json.getJSONObject("data");
                // The token is read before the status is checked, so a reply without data.token
                // goes to the catch even when it carries an error message.
                sToken = data.getString("token");
                
                // Controllo esito dalla response: the reply's status, not the word anywhere in it
                if ("success".equals(json.optString("status"))) {
                    // Controllo se abilitare OFFERTA
                    hasOffer = true;
                    sMessage = data.getString("message");
                }
                else {
                    // Reperisce l'errore di redenzione
                    hasOffer = false;
                    // For example, {"status":"error","data":{"token":"t","errors":{"error":"Codice
                    // scaduto"}}} leaves hasOffer false and shows "Codice scaduto" as the body.
                    errors = data.getJSONObject("errors");
                    sMessage = errors.getString("error");
                }
            } catch (Exception e) {
                // Any parse failure shows the exception text and returns before setMainContent, so
                // none of the views below are set up or bound.
                globalData.showAlert(this, "Errore", e.toString());
                return;
            }
        } else {
            // Without extras the title stays "" and hasOffer stays false, so only this
            // message is shown.
            sMessage = "Errore inaspettato.";
        }

        // Set the actual content
        setMainContent(R.layout.activity_mcdrive_promo_mcdrive);

        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Museo_Slab_700.otf");

        // Set the title text
        TextView titleText = (TextView) findViewById(R.id.promoTitleText);
        titleText.setTypeface(myFont);
        titleText.setText(sTitle);

        // Set the body text
        TextView bodyText = (TextView) findViewById(R.id.promoMainText);
        bodyText.setTypeface(myFont);
        String htmlCode = sMessage;
        // Image tags are removed as on the detail screen, so "OK<img src='x'>" is shown as "OK".
        Spanned spanned = Html.fromHtml(htmlCode.replaceAll("<img[^>]*>", ""));
        bodyText.setText(spanned);

        // Set the header image
        ImageView promoImage = (ImageView) findViewById(R.id.promoImage);
        // Without extras, imageUrl stays "" and decodeFile returns null, so the header image is
        // left empty.
        promoImage.setImageBitmap(BitmapFactory.decodeFile(imageUrl));

        // Code redemption
        ListView promoList = (ListView) findViewById(R.id.promoList);
        DefaultMenuItem[] adapter;
        // When hasOffer is false the list gets no adapter and stays empty, so only the message can
        // be seen.
        if (hasOffer) {
            adapter = new DefaultMenuItem[] { 
                new DefaultMenuItem("Accetta Offerta", R.drawable.icone_menu_promozioni_02, new RedeemPromoListener(this, this, sToken, sQrcode, sTitle)) 
            };
            promoList.setAdapter(new SimpleItemAdapter(this, R.layout.item, adapter));
        }
        
        // Bind bottom buttons
        bindBottomButtons();

        // Without extras the tracked screen name ends in an empty title.
        session.trackScreen("McDrive Dettaglio Promozioni - " +sTitle);
    }
}
