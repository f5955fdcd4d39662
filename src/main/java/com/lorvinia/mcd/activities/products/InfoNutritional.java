/*
 * Shows the nutritional table and the allergen list for one product, chosen by the MCD_PID intent
 * extra. onCreate resolves the product through productManager and stops with a message dialog and
 * finish when the extra is missing, unparsable or unknown. Only then does it inflate the layout,
 * attach two BindingAdapters to their lists and style the headers. loadNutritionals turns each
 * entry of the product's nutritionals array into one row, and loadAllergens lists every known
 * allergen and marks those the product declares. Row taps do nothing because onItem is empty.
 */
package com.lorvinia.mcd.activities.products;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.base.BaseDialogActivity;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.gui.HLinearWeightedList;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;
import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.product.AllergenManager;

import java.util.ArrayList;

public class InfoNutritional extends BaseDialogActivity {

    private JsonWrapper product;
    private HLinearWeightedList nutritionalListView;
    private BindingAdapter nutritionalAdapter;
    private HLinearWeightedList allergenListView;
    private BindingAdapter allergenAdapter;
    private TextView headerView;
    /**
     * Scratch lists refilled for each nutritional column in loadNutritionals; the values are then
     * read by position.
     */
    private ArrayList<String> labels = new ArrayList<String>();
    private ArrayList<String> values = new ArrayList<String>();

    /**
     * checked chooses between the two row variants. traces matters only when checked: it picks the
     * bordered circle for trace amounts and the filled circle otherwise. The idle variant binds -1
     * as the level image resource and uses the lighter bottom-border background. The icon drawable
     * arrives already resolved by the caller.
     */
    private BindingItem buildAllergenRow(Integer uid, int drawable, String itemText, Boolean checked, Boolean traces) {

        ArrayList<BindingValue> vals = new ArrayList<BindingValue>();
        vals.add(new BindingValue("payload", "layout_id", R.layout.informazioni_nutrizionali_allergeni_item));


        // icon binding
        vals.add(new BindingValue("imamg", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
        vals.add(new BindingValue("imamg", "target", "image_allergene"));
        vals.add(new BindingValue("imamg", "resource", drawable));

        // title binding
        vals.add(new BindingValue("name", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        vals.add(new BindingValue("name", "target", "nome_allergene"));
        vals.add(new BindingValue("name", "style", typefaceMuseo700));
        vals.add(new BindingValue("name", "text", itemText));

        // image variants
        if (checked) {

            int imgSrc = (traces) ? R.drawable.circle_allergene_border : R.drawable.circle_allergene_active;

            // variant-active icon binding
            vals.add(new BindingValue("image", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
            vals.add(new BindingValue("image", "target", "level_allergene"));
            vals.add(new BindingValue("image", "resource", imgSrc));

            // variant-active layout binding
            vals.add(new BindingValue("all", "type", BindingAdapter.BindingViewType.ROOT));
            vals.add(new BindingValue("all", "resource", R.drawable.graydarkborder_border_bottom_gray_bg));

        } else {

            // variant-idle icon binding
            vals.add(new BindingValue("image", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
            vals.add(new BindingValue("image", "target", "level_allergene"));
            vals.add(new BindingValue("image", "resource", -1));

            // variant-idle layout binding
            vals.add(new BindingValue("all", "type", BindingAdapter.BindingViewType.ROOT));
            vals.add(new BindingValue("all", "resource", R.drawable.grayborder_border_bottom_gray_bg));
        }

        return new BindingItem(vals);
    }

    /**
     * Formats one nutrient row. The unit is kcal when code is "cal" and g for any other code. The
     * unit is appended to both amounts before the null check, so a missing amount that arrives as
     * the text "null" becomes "nullg" or "nullkcal", which contains "null" and is shown as "-".
     * For example, code "fat" with calPerServer "12" and calPer100g "null" gives "12g" and "-".
     */
    private BindingItem buildNutritionalRow(String code, String nutrientName, String percent, String calPerServer, String calPer100g) {

        ArrayList<BindingValue> vals = new ArrayList<BindingValue>();
        vals.add(new BindingValue("payload", "layout_id", R.layout.informazioni_nutrizionali_item));

        // completes measurements
        String suff;

        if (code.equals("cal")) {
            suff = "kcal";
            calPer100g = calPer100g + "kcal";
        } else {
            suff = "g";
            calPer100g = calPer100g + "g";
        }

        calPerServer = calPerServer + suff;

        if (calPer100g.contains("null")) {
            calPer100g = "-";
        }

        if (calPerServer.contains("null")) {
            calPerServer = "-";
        }

        // progress binding
        if (percent.equals("null") || code.equals("fib")) {

            vals.add(new BindingValue("percent", "type", BindingAdapter.BindingViewType.TEXTVIEW));
            vals.add(new BindingValue("percent", "target", "text_progress"));
            vals.add(new BindingValue("percent", "visibility", View.INVISIBLE));

            vals.add(new BindingValue("percent_bar", "type", BindingAdapter.BindingViewType.PROGRESSBAR));
            vals.add(new BindingValue("percent_bar", "target", "progress_bar"));
            vals.add(new BindingValue("percent_bar", "visibility", View.INVISIBLE));

        } else {

            vals.add(new BindingValue("percent", "type", BindingAdapter.BindingViewType.TEXTVIEW));
            vals.add(new BindingValue("percent", "target", "text_progress"));
            vals.add(new BindingValue("percent", "style", typefaceMuseo900));
            vals.add(new BindingValue("percent", "text", percent + "%"));

            vals.add(new BindingValue("percent_bar", "type", BindingAdapter.BindingViewType.PROGRESSBAR));
            vals.add(new BindingValue("percent_bar", "target", "progress_bar"));
            vals.add(new BindingValue("percent_bar", "progress", percent));
            vals.add(new BindingValue("percent_bar", "progress_draw", R.drawable.progressbar_standard));
        }


        // measurement binding
        vals.add(new BindingValue("calxporz", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        vals.add(new BindingValue("calxporz", "target", "per_porzione"));
        vals.add(new BindingValue("calxporz", "style", typefaceMuseo700));
        vals.add(new BindingValue("calxporz", "text", calPerServer));

        vals.add(new BindingValue("calx100g", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        vals.add(new BindingValue("calx100g", "target", "per_100g"));
        vals.add(new BindingValue("calx100g", "style", typefaceMuseo700));
        vals.add(new BindingValue("calx100g", "text", calPer100g));

        // title binding
        vals.add(new BindingValue("name", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        vals.add(new BindingValue("name", "target", "info_name"));
        vals.add(new BindingValue("name", "style", typefaceMuseo700));
        vals.add(new BindingValue("name", "text", nutrientName));


        return new BindingItem(vals);
    }

    /**
     * Lists every allergen known to the product store and flags the ones found in the product's
     * "allergenes" array. Data is read from this.product.
     */
    private void loadAllergens(JsonWrapper product) {

        ArrayList<JsonWrapper> allergens = null;

        // Maps an allergen id to the product's traces flag. A key being present means the product
        // lists that allergen, whatever its flag.
        SparseBooleanArray prodAllergens = new SparseBooleanArray();

        allergens = ContentParser.parseItemsAt(this.product.getJson(), "allergenes");

        for (JsonWrapper allergen : allergens) {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
            // traces text counts as no traces.
            prodAllergens.append(Integer.parseInt(allergen.getValueOrNull("id").toString()), Boolean.parseBoolean(allergen.getValueOrNull("traces").toString()));
        }


        for (int i = 0; i < productManager.getAllergens().size(); i++) {

            int key = productManager.getAllergens().keyAt(i);
            int drawId = AllergenManager.getAllergenIcon(key, false);
            String name = productManager.getAllergens().valueAt(i);
            // Membership is tested with indexOfKey because get returns false both for absent ids
            // and for ids without traces. The traces flag only matters to buildAllergenRow when
            // membership holds. The icon is always requested in its unselected variant here,
            // independent of the user's own selection in AllergenManager.
            allergenAdapter.appendItem(buildAllergenRow(key, drawId, name, prodAllergens.indexOfKey(key) >= 0, prodAllergens.get(key)));
        }

        allergenAdapter.notifyDataSetChanged();

    }

    /**
     * Each item of the product's nutritionals array becomes one row, and its rows array is read by
     * position. Index 1 is passed as the percent, index 2 as the per-serving amount and index 3 as
     * the per-100g amount. A column with fewer than four rows makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    private void loadNutritionals(JsonWrapper product) {

        ArrayList<JsonWrapper> nutriCols = null;
        ArrayList<JsonWrapper> nutriRows = null;

        nutriCols = ContentParser.parseItemsAt(this.product.getJson(), "nutritionals");

        for (JsonWrapper nutCol : nutriCols) {

            // The scratch lists are cleared for each column, so the positions read below refer to
            // the current column's rows.
            this.labels.clear();
            this.values.clear();
            Log.d(AppConstants.AppConfig.TAG.getValue(), "loadCurrentProductNutritional");
            Log.d(AppConstants.AppConfig.TAG.getValue(), nutCol.toString());

            nutriRows = ContentParser.parseItemsAt(nutCol.getJson(), "rows");

            for (JsonWrapper row : nutriRows) {
                labels.add(row.getValueOrNull("label").toString());
                values.add(row.getValueOrNull("value").toString());
            }

            this.nutritionalAdapter.appendItem(buildNutritionalRow(nutCol.getValueOrNull("code").toString(), nutCol.getValueOrNull("label").toString(), this.values.get(1), this.values.get(2), this.values.get(3)));
        }

        this.nutritionalAdapter.notifyDataSetChanged();

    }


    @Override
    public void onItem(BindingItem item) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Read request params
        try {
            // getExtras returns null when the intent has no extras, and parseInt throws on
            // non-numeric text. Both cases, like a null product, land in the catch below.
            product = productManager.getProductById(Integer.parseInt(getIntent().getExtras().getString("MCD_PID")));
            if (product == null)
                throw new Exception();
        } catch (Exception e) {
            showMessageDialog("Burgerhaus Prodotti", "Impossibile caricare i valori nutrizionali per questo panino!");
            e.printStackTrace();
            // finish plus return keeps the rest of onCreate from running without a product.
            finish();
            return;
        }

        // Load ui
        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.addView(getLayoutInflater().inflate(R.layout.informazioni_nutrizionali, null), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));


        // Each list gets its own adapter, so the two loaders append independently.
        allergenAdapter = new BindingAdapter(BaseActivity.appContext);
        nutritionalAdapter = new BindingAdapter(BaseActivity.appContext);

        allergenListView = (HLinearWeightedList) findViewById(R.id.allergeni);
        allergenListView.setAdapter(allergenAdapter);

        nutritionalListView = (HLinearWeightedList) findViewById(R.id.nutritional_info);
        nutritionalListView.setAdapter(nutritionalAdapter);

        // The 700 typeface is applied to every TextView first, and the two headers below are then
        // overridden with 900, so this order matters.
        applyTypefaceByClass(contentContainer, typefaceMuseo700, TextView.class);

        // headerView is reused for both headers; only the last one assigned stays in the field.
        headerView = (TextView) findViewById(R.id.info_nutritional);
        headerView.setTypeface(typefaceMuseo900);

        headerView = (TextView) findViewById(R.id.allergeni_title);
        headerView.setTypeface(typefaceMuseo900);


        // Both loaders read this.product rather than their argument; the try block above has
        // already set it.
        loadNutritionals(product);
        loadAllergens(product);

        // Announce analytics hit
        session.trackScreen("Prodotti - Informazioni nutrizionali - " + (String) product.getValueOrNull("title"));

        // Bind bottom bar
        bindBottomButtons();
    }
}
