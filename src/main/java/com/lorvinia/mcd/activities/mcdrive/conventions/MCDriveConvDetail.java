/*
 * Shows one convention's name, HTML excerpt and image, taken from the "json" and "url" extras. A
 * single-item list holds an "Aderisci" entry that opens the confirm screen through
 * DetailConfirmCallback. That callback reads jsonData and imagePath back from this activity, so
 * those fields keep the raw extras. Without parseable JSON the screen alerts and closes.
 */
package com.lorvinia.mcd.activities.mcdrive.conventions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.gui.DefaultMenuItem;
import com.lorvinia.mcd.gui.ItemListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class MCDriveConvDetail extends BaseActivity {

    JSONObject convData = null;
    /**
     * The unparsed JSON string, forwarded unchanged to the confirm screen so it can parse it
     * again.
     */
    String jsonData = null;
    /**
     * Replaced by the "url" extra when extras exist; it becomes null if that key is missing.
     */
    String imagePath = ""; // il path completo dell'immagine

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.activity_mcdrive_conv_detail);
        globalData.getClient();


        // recupero i dati della convenzione passata
        Bundle extras = getIntent().getExtras();
        // in base ai extra recupero i dati
        if (extras != null) {
            jsonData = extras.getString("json");
            imagePath = extras.getString("url");
            try {
                // Malformed JSON leaves convData null and leads to the alert branch below.
                convData = new JSONObject(jsonData);
            } catch (JSONException e) {
                Log.e(AppConstants.AppConfig.TAG.getValue(), "Error parsing data "+e.toString());
            }
        }
        if(convData!= null){
            // ok, ho i dati
            String  mainMessage = null;
            String mTitle = null;
            // A missing "name" or "excerpt" reads as empty text.
            mTitle = convData.optString("name");
            mainMessage =  convData.optString("excerpt");


            // imposto il font
            Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/Museo_Slab_700.otf");
            TextView textH = (TextView)findViewById(R.id.convTitleText);
            textH.setText(mTitle);
            textH.setTypeface(custom_font);

            // la parte centrale
            TextView text = (TextView)findViewById(R.id.convMainText);
            // The excerpt is HTML; Html.fromHtml renders its markup as styled text, and an empty
            // excerpt shows nothing.
            text.setText(Html.fromHtml(mainMessage));
            text.setTypeface(custom_font);


            ImageView image = (ImageView)findViewById(R.id.convImage);
            Bitmap convImage = BitmapFactory.decodeFile(imagePath);
            image.setImageBitmap(convImage);

            // setup della lista con un solo bottone
            ListView listView = (ListView)findViewById(R.id.convList);
            // A one-element array, so the list holds only the "Aderisci" entry, which is also
            // given the convention bitmap.
            DefaultMenuItem[] toShow = new DefaultMenuItem[1];

            toShow[0] = new DefaultMenuItem("Aderisci", "", convImage,
                    new DetailConfirmCallback(this));

            ItemListAdapter itemListAdapter = new ItemListAdapter(
                    this, R.layout.item, toShow);
            listView.setAdapter(itemListAdapter);

            // bottone info
            ImageView  infoBtn = (ImageView) findViewById(R.id.convImageInfo);
            infoBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // The info button only shows a short toast.
                    Toast.makeText(getApplicationContext(), "questo è un comingSoon", Toast.LENGTH_SHORT).show();
                }
            });

            this.bindBottomButtons();
        }else{
            // l'abbiamo perso lungo la strada ...
            this.globalData.showAlert(this, "Convenzioni", "Errore inaspettato in fase di recupero dati.");
            // Closes the screen after requesting the alert, so no list or buttons are bound on
            // this path.
            this.finish();
        }
    }

}
