package com.lorvinia.mcd.activities.mcdrive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import app.content.model.ServiceItem;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.gui.DefaultMenuItem;
import com.lorvinia.mcd.gui.ItemListAdapter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the useful-info services from globalData.data. Each entry opens its link in the
 * browser.
 */
public class MCDriveInfo extends com.lorvinia.mcd.activities.base.BaseActivity {
    /** {@inheritDoc} */
    @Override
    /**
     * Stampa un menu personalizzato
     */
    protected void onCreate(final Bundle savedInstanceState) {
        JSONObject localServices;
        Context myContext;

        super.onCreate(savedInstanceState);
        setMainContent(R.layout.activity_mcdrive_submenu);
        ListView list = (ListView) findViewById(R.id.list);
        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/Museo_Slab_700.otf");
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("Info Utili");
        titleText.setTypeface(font);
        myContext = getApplicationContext();

        List<DefaultMenuItem> menuList = new ArrayList<DefaultMenuItem>();

        // While data is null, the list stays empty and only the bottom buttons are bound.
        localServices = globalData.data;

        DefaultMenuItem[] menuItems;

        if (localServices != null) {
            try {
                JSONArray services = localServices.getJSONArray("services");

                for (int i = 0; i < services.length(); i++) {
                    ServiceItem item = new ServiceItem(
                            services.getJSONObject(i),
                            globalData.densityDpi);
                    // Path is filesDir + "/" + basePath + image name. For example, folder "d_v3/"
                    // and image "x.png" give <filesDir>/d_v3/x.png.
                    String iconName = this.getFilesDir() + "/"
                            + globalData.basePath + item.getImage();
                    String boxUrl = item.getLink();
                    Bitmap icon = null;
                    // A null image name turns into the text "null". A path ending in "/null" skips
                    // the file read.
                    if (!iconName.endsWith("/null")) {
                        icon = BitmapFactory.decodeFile(iconName);
                    }

                    // A missing or undecodable file falls back to the default McDrive icon.
                    if (icon == null) {
                        icon = BitmapFactory.decodeResource(
                                myContext.getResources(),
                                R.drawable.icone_menu_mcdrive);
                    }

                    menuList.add(new DefaultMenuItem(item.getName(), "",
                            icon, new InfoBrowserCallback(this, boxUrl)));

                    // The adapter is rebuilt after each item. If a JSONException stops the loop,
                    // the services read before it stay listed.
                    menuItems = menuList.toArray(new DefaultMenuItem[menuList
                            .size()]);
                    list.setAdapter(new ItemListAdapter(this, R.layout.item,
                            menuItems));
                }
            } catch (JSONException ex) {
                Log.e(AppConstants.AppConfig.TAG.getValue(), ex.getMessage());
            }
        }

        bindBottomButtons();
    }
}
