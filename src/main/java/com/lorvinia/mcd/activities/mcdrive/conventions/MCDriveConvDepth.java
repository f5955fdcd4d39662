package com.lorvinia.mcd.activities.mcdrive.conventions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.core.application.AppConstants;

import app.api.session.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final screen of a convention: shows the description, or the post-acceptance text when reached
 * with res "OK".
 */
public class MCDriveConvDepth extends BaseActivity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setMainContent(R.layout.activity_mcdrive_conv_depth);
        // Used as the {{username}} replacement when globalData has no client or it has no name.
        String nameStr = "rouge"; // il nome dell'utente loggato
        String url; // il path dell'immagine
        String res; // il risultato della accettazione

        UserProfile currentUser = globalData.getClient();


        // recupero i dati della convenzione passata
        Bundle extras = getIntent().getExtras();
        String jsonData = null;
        JSONObject convData = null;
        // in base ag ili extras passati recupero l'immagine
        url = "";
        res = "";
        if (extras != null) {
            jsonData = extras.getString("json");
            url = extras.getString("url");
            res = extras.getString("res");
            try {
                convData = new JSONObject(jsonData);
            } catch (JSONException e) {
                Log.e(AppConstants.AppConfig.TAG.getValue(), "Error parsing data "+e.toString());
            }
        }
        if(convData!= null){
            // ok, ho i dati
            String  mainMessage = null;

            if (currentUser != null && currentUser.getName() != null){
                nameStr = currentUser.getName();
            }
            String mTitle = null;
            try {
                mTitle = convData.getString("name");
                // No res shows the description; res "OK" shows postaccept; any other value leaves
                // mainMessage null.
                if(res == null || res.isEmpty()){
                    mainMessage =  convData.getString("description");
                }else{
                    if(res != null && res.equals("OK")){
                        // Every {{username}} is replaced, e.g. "Ciao {{username}}" becomes "Ciao "
                        // followed by the user name.
                        mainMessage =  convData.getString("postaccept");
                        // rimpiazzo il nome utente
                        mainMessage = mainMessage.replace("{{username}}", nameStr);
                    }
                }
            } catch (JSONException e) {
            }


            // imposto il font
            Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/Museo_Slab_700.otf");
            TextView textH = (TextView)findViewById(R.id.convTitleText);
            textH.setText(mTitle);
            textH.setTypeface(custom_font);

            // prepara la vista del body
            // inizializzo il webviewclient

            WebView webView = (WebView)findViewById(R.id.convMainText);        //attach the webview from the layout
            WebSettings webSet = webView.getSettings();
            webSet.setDefaultTextEncodingName("utf-8");
            webSet.setBuiltInZoomControls(true);  //enable zoom controls
            // Links in the message open outside the app; load errors swap in a fallback image.
            webView.setWebViewClient(new DepthWebViewClient( this));
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // preparo il contenuto
            String mGotData = "<html><body>"+mainMessage+"</body></html>";

            webView.loadDataWithBaseURL(null, mGotData, "text/html", "utf-8", null);

            // inserisco l'immagine
            ImageView image = (ImageView) this.findViewById(R.id.convImage);
            // decodeFile returns null for a missing or unreadable path, leaving the image empty.
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            image.setImageBitmap(bitmap);

            this.bindBottomButtons();
        }else{
            // c'e stato un errore
            this.globalData.showAlert(this, "Convenzioni", "Errore inaspettato in fase di recupero dati.");
            this.finish();
        }
    }

}
