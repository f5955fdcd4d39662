/*
 * Shows one convention's name, pre-acceptance text and image, then sends its acceptance to the
 * server. The data arrives as "json" and "url" extras. The accept button opens
 * ConfirmButtonListener's dialog, whose accept path calls acceptConvention, and
 * ConventionAcceptCallback handles the reply. The package-level fields hold the state those
 * helpers read back from this activity.
 */
package com.lorvinia.mcd.activities.mcdrive.conventions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.core.application.AppConstants;

import app.network.HttpsPostTask;
import app.network.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class MCDriveConvConfirm extends BaseActivity {

    /**
     * Parsed from jsonData in onCreate. It stays null when extras are absent or the JSON is
     * invalid, which makes onCreate alert and finish.
     */
    JSONObject convData = null;
    String jsonData = null;
    String imagePath = null; // il path completo dell'immagine
    /**
     * Set to this in onCreate; on each accept click the dialog builder and the token read use it.
     */
    Context context = null;
    String convName = null; // il nome dela convenzione
    String convId = null; // l'id della convenzione

    /**
     Invia al server l'accettazione della convenzione
     */
    final void acceptConvention(String token, String conventionId) {
        // Builds the POST parameters: the endpoint BURL plus "convention/accept", the token (null
        // when it could not be read) and the convention id. ConventionAcceptCallback receives the
        // reply.
        HashMap params = new HashMap();
        params.put("url", AppConstants.AppConfig.BURL.getValue() + "convention/accept");
        params.put("token", token);
        params.put("convention", conventionId);
        new HttpsPostTask(null, new Request(new ConventionAcceptCallback(this), params)).execute(new String[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.activity_mcdrive_conv_confirm);
        context = this;
        Bundle extras = getIntent().getExtras();
        this.imagePath = "";
        if (extras != null) {
            this.jsonData = extras.getString("json");
            this.imagePath = extras.getString("url");

            try {
                this.convData = new JSONObject(this.jsonData);
            } catch (JSONException e) {
                Log.e(AppConstants.AppConfig.TAG.getValue(), "Error parsing data " + e.toString());
            }
        }

        if (this.convData != null) {
            String preacceptText = null;

            // A missing name or preaccept reads as empty text; a missing id leaves convId null.
            try {
                this.convName = this.convData.optString("name");
                preacceptText = this.convData.optString("preaccept");
                // The id is read last, so a missing id still leaves name and preaccept set; for
                // example, id 42 becomes "42".
                this.convId = String.valueOf(this.convData.getInt("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Museo_Slab_700.otf");
            TextView titleView = (TextView)this.findViewById(R.id.convTitleText);
            titleView.setText(this.convName);
            titleView.setTypeface(typeface);
            TextView mainView = (TextView)this.findViewById(R.id.convMainText);
            mainView.setText(Html.fromHtml(preacceptText));
            mainView.setTypeface(typeface);
            ImageView imageView = (ImageView)this.findViewById(R.id.convImage);
            // decodeFile returns null when the path is empty or unreadable, which leaves the image
            // view blank.
            Bitmap bitmap = BitmapFactory.decodeFile(this.imagePath);
            imageView.setImageBitmap(bitmap);
            ImageButton acceptButton = (ImageButton)this.findViewById(R.id.btnAccept);
            acceptButton.setOnClickListener(new ConfirmButtonListener(this));
            this.bindBottomButtons();
        } else {
            this.globalData.showAlert(this, "Convenzioni", "Errore inaspettato in fase di recupero dati.");
            this.finish();
        }
    }

}
