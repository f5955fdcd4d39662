/*
 * Builds the conventions menu from the "conventions" array in globalData.data. Each entry is
 * wrapped in a Convention using the screen density, and its image path is built under the app
 * files directory. Only entries reporting available become list items, each carrying the decoded
 * image and a ConventionDetailCallback with the raw entry and path. Choosing an item opens the
 * detail screen with that entry.
 */
package com.lorvinia.mcd.activities.mcdrive.conventions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.gui.DefaultMenuItem;
import com.lorvinia.mcd.gui.ItemListAdapter;

import app.content.model.Convention;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the available conventions from the McDrive data's "conventions" array, each opening its detail
 * screen.
 */
public class MCDriveConventions extends BaseActivity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setMainContent(R.layout.activity_mcdrive_submenu);

        // imposto il font
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/Museo_Slab_700.otf");
        TextView text = (TextView)findViewById(R.id.titleText);
        text.setText("Convenzioni");
        text.setTypeface(custom_font);

        ListView listView = (ListView)findViewById(R.id.list);
        List<DefaultMenuItem> toShow = new ArrayList();

        // Without McDrive data the screen alerts and closes.
        if(this.globalData.data != null){

            try {

                // A missing or non-array "conventions" key throws here, so the list is shown
                // empty.
                JSONArray  convs=   this.globalData.data.getJSONArray("conventions");

                for(int i=0;i<convs.length();i++){
                    JSONObject  currentObject = convs.getJSONObject(i);
                    Convention  convention = new  Convention(currentObject, this.globalData.densityDpi);
                    // Path is filesDir + "/" + basePath + image file name; basePath ends with "/".
                    String imgUrl = this.getFilesDir() + "/" + this.globalData.basePath
                            + convention.getImageFile();
                    // Conventions whose entry reports unavailable are left out of the list.
                    if(convention.isAvailable()){

                        // decodeFile yields null for a missing file, so the item is still added,
                        // just without a picture.
                        Bitmap promoPic = BitmapFactory.decodeFile(imgUrl);
                        // The callback gets the raw JSONObject rather than the Convention, and
                        // serializes it for the detail screen.
                        toShow.add(new DefaultMenuItem(convention.getName(), "",
                                promoPic, new ConventionDetailCallback (this, currentObject,
                                imgUrl)));
                    }
                }

            } catch (JSONException e) {
                // An exception mid-loop keeps the items added before the failing entry, and the
                // adapter below still shows them.
                Log.e(AppConstants.AppConfig.TAG.getValue(), e.getMessage());
            }

            // The adapter takes an array, so the collected list is copied into one of exactly its
            // size.
            DefaultMenuItem[] mToShow = toShow.toArray(new DefaultMenuItem[toShow.size()]);
            ItemListAdapter itemListAdapter = new ItemListAdapter(
                    this, R.layout.item, mToShow);
            listView.setAdapter(itemListAdapter);

            this.bindBottomButtons();

        }else{
            // alert e bye
            this.globalData.showAlert(this, "Convenzioni", "Errore inaspettato in fase di recupero dati.");
            this.finish();
        }
    }
}
