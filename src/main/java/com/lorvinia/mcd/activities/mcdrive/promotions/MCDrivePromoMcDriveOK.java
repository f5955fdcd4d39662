package com.lorvinia.mcd.activities.mcdrive.promotions;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import org.json.JSONObject;

/**
 * Confirmation after redemption. It shows data.message from the "json" extra under the title and
 * hides the image and list.
 */
public class MCDrivePromoMcDriveOK extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the extras
        Bundle extras = getIntent().getExtras();
        JSONObject json;
        JSONObject data;
        String message = "";
        String title = null;
        if (extras != null) {
            String jsonres = extras.getString("json");
            
            // ESITO: success
            try {
                json = new JSONObject(jsonres);
                data = json.getJSONObject("data");
                message = data.getString("message");
                title = extras.getString("title");
            } catch (Exception e) {
                // A null reply (failed request) ends here too.
                // data.message is read before the title, so on a parse failure message stays ""
                // and Html.fromHtml below still gets a string.
                title = null;
            }
        }

        // Set the actual content
        setMainContent(R.layout.activity_mcdrive_promo_mcdrive);

        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Museo_Slab_700.otf");

        // Set the title text
        TextView titleText = (TextView) findViewById(R.id.promoTitleText);
        titleText.setText(title);
        titleText.setTypeface(myFont);

        // Set the body text
        TextView bodyText = (TextView) findViewById(R.id.promoMainText);
        bodyText.setTypeface(myFont);

        Spanned spanned = Html.fromHtml(message);
        bodyText.setText(spanned);

        // Set the header image
        ImageView promoImage = (ImageView) findViewById(R.id.promoImage);
        // GONE frees the image's space, while the list below is INVISIBLE and keeps its space.
        promoImage.setVisibility(View.GONE);

        // Set the promo list
        ListView promoList = (ListView) findViewById(R.id.promoList);
        promoList.setVisibility(View.INVISIBLE);
        
        // Bind bottom buttons
        bindBottomButtons();

        // The event fires even when the response failed to parse.
        session.trackEvent("ui_action", "redenzione_promo", "REDENZIONE_PROMO", null);
    }
}
