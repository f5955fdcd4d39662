/*
 * Builds a product search from a food-type selection, a meal time, a hunger level and the user's
 * allergen ids, then asks the service for matching products. onCreate inflates the layout,
 * restores the toggles and the seek bar from FilterManager labels, picks the meal time and
 * registers this activity for CTVResponse and ProductCallResponse. onResume fetches the product
 * catalogue when it is empty, and setQuery sends the built query through ServiceClient. onMessage
 * opens the first product returned or shows an error, and it saves a fresh catalogue. The
 * FilterManager labels "when" and "progress" keep state between visits and are also written by
 * VolumeSeekListener.
 */
package com.lorvinia.mcd.activities.cosativa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.base.BaseDialogActivity;
import com.lorvinia.mcd.activities.products.AllergeniList;
import com.lorvinia.mcd.activities.products.ProductsSingleItem;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;

import app.api.ApiException;
import app.api.ResponseData;
import app.api.request.ServiceClient;
import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.product.AllergenManager;
import app.product.FilterManager;
import app.network2.NetworkStatus;
import app.util.CacheUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CosaTiVaHome extends BaseDialogActivity implements StringListener
{

    private View 		selectorView;
    /**
     * One of colazione, pranzo, merenda or cena once selectMealTime or setWhen has run; it becomes
     * the when: part of the query.
     */
    private String 		mealTime;
    /**
     * List taken from filters.getSelected in onCreate; each entry is a filter name passed to
     * checkToggle.
     */
    private ArrayList<String> selectedItems;
    private TextView 	allergenCountView;
    private SeekBar 	volumeBar = null;
    /**
     * Hour from 0 to 23, read once when the activity object is created; resuming does not refresh
     * it.
     */
    private int 		currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    /**
     * Package-private so VolumeSeekListener can store the seek bar value here.
     */
    Integer 			progress = 0;
    private ViewGroup wrapper;
    private AllergenManager allergenSettings = AllergenManager.getInstance();
    FilterManager filterManager = FilterManager.getInstance();
    /**
     * Hunger level sent as hungry: in the query. It holds the seek bar value as text and is set on
     * restore and when the user stops dragging.
     */
    String 				hungryLevel = "0";
    private ServiceClient serviceClient = ServiceClient.getInstance();

    // Hide toggled views
    private static ArrayList<View>
    hideTaggedViews(ViewGroup parent, final String tag)
    {
        // Walks the tree depth first: each child group is searched before the child itself is
        // tested, so matching views at any depth are set GONE. Tags are compared with equals, so
        // untagged views are skipped.
        ArrayList<View> result = new ArrayList<View>();
        int childcount = parent.getChildCount();

        for (int i=0; i<childcount; i++)
        {
            View c = parent.getChildAt(i);
            if (c instanceof ViewGroup)
            {
                result.addAll(hideTaggedViews((ViewGroup) c, tag));
            }
            Object tagged = c.getTag();
            if (tagged != null)
            {
                if (tagged.equals(tag))
                {
                    c.setVisibility(View.GONE);
                }
            }
        }
        return result;
    }

    // Select the meal time
    private String selectMealTime(int currentHour)
    {
        // A saved when label overrides the clock by mapping colazione, pranzo, merenda and cena to
        // hours 6, 12, 16 and 21, each inside its matching band below. An unknown label leaves the
        // hour as passed.
        mealTime = filterManager.getLabel("when");
        if (mealTime != null)
        {
            if(mealTime.equals("colazione"))
            {
                currentHour = 6;
            }
            else if(mealTime.equals("pranzo"))
            {
                currentHour = 12;
            }
            else if(mealTime.equals("merenda"))
            {
                currentHour = 16;
            }
            else if(mealTime.equals("cena"))
            {
                currentHour = 21;
            }

        }

        // Bands are 5 to 11 colazione, 12 to 15 pranzo, 16 to 19 merenda, and 20 to 23 or 0 to 4
        // cena; hour 5 matches the first test before the cena test is reached. For example, hour
        // 14 gives pranzo and shows the selector inside R.id.pranzo.
        if((currentHour >= 5) && (currentHour <= 11))
        {
            mealTime = "colazione";
            findViewById(R.id.colazione).findViewWithTag("selector").setVisibility(View.VISIBLE);
        }
        else if((currentHour > 11) && (currentHour <= 15))
        {
            mealTime = "pranzo";
            findViewById(R.id.pranzo).findViewWithTag("selector").setVisibility(View.VISIBLE);
        }
        else if ((currentHour > 15) && (currentHour <= 19))
        {
            mealTime = "merenda";
            findViewById(R.id.merenda).findViewWithTag("selector").setVisibility(View.VISIBLE);
        }
        else if (((currentHour > 19) && (currentHour <= 24)) || ((currentHour >= 0) && (currentHour <= 5)))
        {
            mealTime = "cena";
            findViewById(R.id.cena).findViewWithTag("selector").setVisibility(View.VISIBLE);
        }
        return mealTime;
    }

    public void AllergicoSono(View view)
    {
        // Click handler that opens the allergen list through globalData.launchIntent.
        Intent intent = new Intent(BaseActivity.appContext,
                AllergeniList.class);
        globalData.launchIntent(BaseActivity.appContext, intent);
    }

    public void BackCosaTiVa(View view)
    {
        // Click handler that launches a new CosaTiVaHome; this instance is not finished here.
        Intent intent = new Intent(BaseActivity.appContext,
                CosaTiVaHome.class);
        globalData.launchIntent(BaseActivity.appContext, intent);
    }

    public void refreshToggles (Boolean refresh)
    {
        // For each active filter name, picks the toggle of the same name (a name matching none
        // keeps the toggle from before, manzo at the start) and checks it when refresh is true.
        // Its switcher_text label, found by tag in the toggle's parent, turns green when checked
        // and grey otherwise.
        ToggleButton toggle = (ToggleButton) findViewById(R.id.manzo);
        for(String selected: filterManager.getFilters() )
        {
            if(selected.equals("pollo"))
            {
                View view = findViewById(R.id.pollo);
                toggle = (ToggleButton) view;
            }
            else if(selected.equals("pesce"))
            {
                View view = findViewById(R.id.pesce);
                toggle = (ToggleButton) view;
            }
            else if(selected.equals("snack"))
            {
                View view = findViewById(R.id.snack);
                toggle = (ToggleButton) view;
            }
            else if(selected.equals("verdura"))
            {
                View view = findViewById(R.id.verdura);
                toggle = (ToggleButton) view;
            }
            else if(selected.equals("manzo"))
            {
                View view = findViewById(R.id.manzo);
                toggle = (ToggleButton) view;
            }
            if(refresh) toggle.setChecked(true);

            //A parte il getParent, cerco un View Parent così posso cercare il figlio del parent con tag switcher_text
            boolean state = toggle.isChecked();
            View switcher = (View) toggle.getParent();
            TextView switcherText = (TextView) switcher.findViewWithTag("switcher_text");
            if(state) switcherText.setTextColor(getResources().getColor(R.color.btn_green_bg));
            else switcherText.setTextColor(getResources().getColor(R.color.gray));
        }
    }
    public void checkToggle(String filter)
    {
        // Only checks the toggle and leaves the label colour alone; any name other than pollo,
        // pesce, snack or verdura checks manzo.
        ToggleButton toggle = (ToggleButton) findViewById(R.id.manzo);
        if(filter.equals("pollo")) toggle = (ToggleButton) findViewById(R.id.pollo);
        else if(filter.equals("pesce")) toggle = (ToggleButton) findViewById(R.id.pesce);
        else if(filter.equals("snack")) toggle = (ToggleButton) findViewById(R.id.snack);
        else if(filter.equals("verdura")) toggle = (ToggleButton) findViewById(R.id.verdura);
        toggle.setChecked(true);
    }

    @Override
    public void onMessage(String event, String message)
    {
        // Handles the two events registered in onCreate; any other event name does nothing.
        if (event.equals("CTVResponse"))
        {
            // Reads ServiceClient's shared response holder, so this depends on it holding the
            // reply for this event.
            final ResponseData response = serviceClient.getResponseHolder();
            // Status is compared with the Integer 200 by equals. Any other status shows a service
            // error when online, or a toast when offline.
            if (!response.getValue("status").equals(200))
            {
                if (NetworkStatus.isConnected())
                {
                    showMessageDialog("Golden Grill", "Errore interno del servizio.");
                } else
                    {
                    Toast.makeText(BaseActivity.appContext, "Non sei connesso ad Internet!\nVerifica la connettivit\u00e0 e riprova.",
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Handles only replies whose call contains the PRODUCTS_CTV path. The first
                // product's id goes out as MCD_PID along with CTV_HEADER, and this screen then
                // finishes.
                if (response.getValue("call").toString().contains(AppConfig.PRODUCTS_CTV.getValue()))
                {
                    final ArrayList<JsonWrapper> result_ctv =
                            ContentParser.parseItemsAt(response.getResponse().getJson(), "products");
                    if (result_ctv.size() > 0)
                    {
                        Intent intent = new Intent(BaseActivity.appContext,
                                    ProductsSingleItem.class);
                        intent.putExtra("MCD_PID", result_ctv.get(0).getValueOrNull("id").toString());
                        intent.putExtra("CTV_HEADER", true);
                        globalData.launchIntent(BaseActivity.appContext, intent);
                        CosaTiVaHome.this.finish();
                    }
                    else
                    {
                        //La ricerca ritorna zero prodotti
                        showMessageDialog("Golden Grill", "Attenzione! Nessun prodotto trovato.");
                    }
                }
            }
        }
        // This event answers the productRequest.fetchProducts made in onResume.
        if (event.equals("ProductCallResponse"))
        {
            final ResponseData response = productRequest.getResponseHolder();
            if (!response.getValue("status").equals(200))
            {
                if (NetworkStatus.isConnected())
                {
                    showMessageDialog("Golden Grill", "Errore interno del servizio.");
                }
                else
                {
                    // When offline, a failed fetch reports progress 100 instead of showing an
                    // error.
                    progressCallback.onResult("Download aggiornamenti*100");
                }
            }
            else
            {
                if(response.getValue("call").toString().contains(AppConfig.PRODUCT_PRODUCTS.getValue()))
                {
                    // The body is saved only when updateProducts accepts it. Write failures are logged
                    // and swallowed, and progress 100 is tracked either way.
                    if (productManager.updateProducts((response.getResponse())))
                    {
                        try
                        {
                            FileStorage.saveEncrypted("mcd_product.json",
                                    response.getResponse().toString(),
                                    BaseActivity.appContext);

                            // Cached images are cleared only when the save succeeds, since an
                            // exception in saveEncrypted jumps past this line.
                            CacheUtils.clearCachedImages(BaseActivity.appContext);

                        }
                        catch (Exception e)
                        {
                            Log.e(AppConfig.TAG.getValue(),
                                    "Writing remote Json has failed");
                        }

                    }

                    progressCallback.onResult("Download aggiornamenti*100");
                }
            }
        }
    }

    public void changeTextColor(View view)
    {
        // Click handler for a toggle. Its tag is the filter name that is added to or removed from
        // filters, and the sibling switcher_text label turns green or grey to match.
        boolean state = ((ToggleButton) view).isChecked();
        View switcher = (View) view.getParent();
        TextView switcherText = (TextView) switcher.findViewWithTag("switcher_text");
        if(state == true)
        {
            switcherText.setTextColor(getResources().getColor(R.color.btn_green_bg));
            filters.addSelected((String) view.getTag());
        }
        if(state == false)
        {
            switcherText.setTextColor(getResources().getColor(R.color.gray));
            filters.removeSelected((String) view.getTag());
        }
    }

    public void checkSelectedToggles()
    {
        // Needs selectedItems, so it can only run after filters.getSelected in onCreate.
        for(int i = 0; i<selectedItems.size(); i++) {checkToggle(selectedItems.get(i));}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The home layout is inflated into rowMainContent; every findViewById below depends on it
        // having been added first.
        contentContainer =(RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.addView(getLayoutInflater().inflate(R.layout.cosa_ti_va_homepage, null),
                new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

        volumeBar = (SeekBar) findViewById(R.id.volume_bar);
        selectedItems = filters.getSelected();

        // Toggles for the current selection are checked before the saved labels are read;
        // refreshToggles then sets their label colours.
        checkSelectedToggles();

        serviceClient.setContext(BaseActivity.appContext);
        // A missing or non-numeric "progress" label lands in the catch. The bar is reset to 0 and
        // every active filter toggle is checked, and so is the selection (a copy of the defaults),
        // while hungryLevel stays "0".
        try{
                volumeBar.setProgress(Integer.parseInt(filterManager.getLabel("progress")));
                this.hungryLevel = filterManager.getLabel("progress");
                refreshToggles(false);
            }
        catch (Exception ex){
                volumeBar.setProgress(0);
                refreshToggles(true);
                filters.setSelected(new ArrayList<String>(filters.getDefaultFilters()));
            }
        // The listener is attached after the restore, so the setProgress calls above do not write
        // the progress label back.
        volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

        allergenCountView = (TextView) findViewById(R.id.number_my_allergen);

        // The chosen meal time is stored back as the when label, so on the next visit it overrides
        // the clock.
        this.mealTime = selectMealTime(currentHour);
        filterManager.putLabel("when",this.mealTime);
        ListenerRegistry.register("ProductCallResponse", this);
        ListenerRegistry.register("CTVResponse", this);
        ((TextView) findViewById(R.id.title_cosativa)).setTypeface(typefaceMuseo900);
        ((TextView) findViewById(R.id.number_my_allergen)).setTypeface(typefaceMuseo900);
        // Reports progress 40 now; onResume or a ProductCallResponse raises it to 100.
        progressCallback.onResult("Download aggiornamenti*40");
        session.trackScreen("Cosa ti va - Home");
        bindBottomButtons();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A non-empty in-memory catalogue counts as loaded. Otherwise local data is loaded, and
        // any token it returns is sent as h; the reply is handled under ProductCallResponse.
        if(productManager.getProducts() != null && productManager.getProducts().size()>0)
        {
            progressCallback.onResult("Download aggiornamenti*100");
        }
        else
        {
            try
            {
                HashMap<String, String> params = new HashMap<>();
                String token = productManager.loadLocalData(BaseActivity.appContext);
                if(token != null)
                {
                    params.put("h", token);
                }
                productRequest.fetchProducts(
                        params,
                        "mode-get-nomodal"
                );
            }
            catch (ApiException ex)
            {
                // An ApiException is only printed, and progress is not advanced here.
                ex.printStackTrace();
            }
        }

        // With zero allergens the counter shows + instead of 0.
        if (allergenSettings.getCount() == 0)
            {
            allergenCountView.setText("+");
        } else
        {
            allergenCountView.setText(allergenSettings.getCount().toString());
        }
    }

    public void setQuery(View view)
    {
        HashMap<String, String> params = new HashMap<>();
        // The query has four parts joined by semicolons, with an empty string when there are no
        // filters or no allergens. For example, filters pollo and pesce, meal pranzo, level 3 and
        // no allergens give what:pollo,pesce;when:pranzo;hungry:3; with a trailing semicolon.
        String query[]= new String[4];
        if(!filters.joinSelected(",").equals(""))
        {
            query[0] = "what:" + filters.joinSelected(",");
        }
        else
        {
            query[0] = "";
        }
        query[1] = "when:" + this.mealTime;
        query[2] = "hungry:" + this.hungryLevel;
        if(!allergenSettings.joinIds(",").equals(""))
        {
            query[3] = "allergene:" + allergenSettings.joinIds(",");
        }
        else
        {
            query[3] = "";
        }

        try
        {
            params.put("q", TextUtils.join(";", query));
            serviceClient.fetchProducts(params, "mode-get");
        }
        catch (Exception ex)
        {
            // Any exception from the request is turned into a short generic toast.
            Toast.makeText(this, "Qualcosa \u00e8 andato storto", Toast.LENGTH_SHORT).show();
        }
    }

    // Meal time & hour
    public void setWhen(View view)
    {
        // Click handler: the clicked view's tag names the meal time and is saved as the when label
        // before the screen is updated.
        filterManager.removeLabel("when");
        this.mealTime = view.getTag().toString();
        filterManager.putLabel("when",this.mealTime);

        wrapper = (ViewGroup)findViewById(R.id.wrapper);
        // Hides every selector in the wrapper, then shows only the one in the chosen meal's
        // container; an unknown tag returns after hiding, which leaves no selector shown.
        hideTaggedViews(wrapper, "selector");
        int what;
        if (this.mealTime.equals("colazione"))
        {
            what = R.id.colazione;
        } else if (this.mealTime.equals("pranzo"))
        {
            what = R.id.pranzo;
        } else if (this.mealTime.equals("merenda"))
        {
            what = R.id.merenda;
        } else if (this.mealTime.equals("cena"))
        {
            what = R.id.cena;
        } else
        {
            return;
        }

        selectorView = findViewById(what).findViewWithTag("selector");
        selectorView.setVisibility(View.VISIBLE);
    }
}
