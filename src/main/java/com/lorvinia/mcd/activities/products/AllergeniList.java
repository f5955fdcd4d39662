/*
 * Lets the user pick which allergens they react to. onCreate reads the allergen id-to-name map
 * from productManager, inflates the layout into the dialog's content area and fills a
 * BindingAdapter through bindAllergens, which asks allergenStore for each id whether it is
 * selected. onItem reads the tapped row's uid back from its payload and flips that selection in
 * allergenStore. It then clears the adapter and binds every row again, so icons, colours and
 * backgrounds all match the new state. The adapter must exist before the first bindAllergens call,
 * so onCreate creates it first.
 */
package com.lorvinia.mcd.activities.products;

import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.base.BaseDialogActivity;
import com.lorvinia.mcd.gui.HLinearWeightedList;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;
import app.content.ContentParser;
import app.product.AllergenManager;

import java.util.ArrayList;

/**
 * Dialog listing every allergen name from the product store. Tapping a row toggles that allergen in the
 * shared AllergenManager, and then the whole list is rebuilt.
 */
public class AllergeniList extends BaseDialogActivity {

    private HLinearWeightedList listView;
    private SparseArray<String> allergenNames;
    private BindingAdapter adapter;
    /**
     * Comes from AllergenManager.getInstance rather than being created here, so the selection is
     * not reset when this activity rebuilds its rows.
     */
    private AllergenManager allergenStore = AllergenManager.getInstance();

    /**
     * Builds one row as groups of BindingValues. The payload group carries the layout and the uid
     * that onItem reads back, and each other group names a view target and what to set on it. A
     * checked row replaces the caller's outerBackGround with the green background and switches the
     * text colour and the level icon. So when the last allergen is checked, its shadow background
     * is not used.
     */
    private BindingItem buildAllergenRow(Integer uid, int drawable, String itemText, Boolean checked, int outerBackGround) {

        ArrayList<BindingValue> vals = new ArrayList<BindingValue>();
        int txtColor = getResources().getColor(R.color.gray_product_txt);
        int levelDrawable;

        if (checked) {
            levelDrawable = R.drawable.check_allergeni;
            outerBackGround = R.drawable.grayborder_border_top_left_right_green_bg;
            txtColor = getResources().getColor(R.color.status_text);
        } else {
            levelDrawable = R.drawable.circle_allergene_transparent;
        }

        vals.add(new BindingValue("payload", "layout_id", R.layout.miei_allergeni_item));
        vals.add(new BindingValue("payload", "uid", uid));
        vals.add(new BindingValue("all", "type", BindingAdapter.BindingViewType.ROOT));
        vals.add(new BindingValue("all", "resource", outerBackGround));
        vals.add(new BindingValue("image", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
        vals.add(new BindingValue("image", "target", "level_allergene"));
        vals.add(new BindingValue("image", "resource", levelDrawable));
        vals.add(new BindingValue("imamg", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
        vals.add(new BindingValue("imamg", "target", "image_allergene"));
        vals.add(new BindingValue("imamg", "resource", drawable));
        vals.add(new BindingValue("name", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        vals.add(new BindingValue("name", "target", "nome_allergene"));
        vals.add(new BindingValue("name", "style", typefaceFlama));
        vals.add(new BindingValue("name", "color", txtColor));
        vals.add(new BindingValue("name", "text", itemText));

        return new BindingItem(vals);

    }

    private void bindAllergens(SparseArray<String> allergens) {

        // Rows start with the plain white background, and only the final index switches to the
        // shadow variant. With three allergens, indices 0 and 1 get the white background and index
        // 2 gets the shadow one.
        int index = 0, background = R.drawable.grayborder_border_top_left_right_white_bg;

        for (index = 0; index < allergens.size(); index++) {

            // The SparseArray key is the allergen id; it is used both for the selection lookup and
            // as the row's uid.
            final int allergenKey = allergens.keyAt(index);

            if (index == allergens.size() - 1) {
                background = R.drawable.grayborder_border_shadow_white_bg;
            }
                        
            boolean checked = allergenStore.hasAllergen(allergenKey);
            // The icon depends on the selection state, so it is looked up again on every rebuild.
            int drawid = AllergenManager.getAllergenIcon(allergenKey,checked);
            String name = productManager.getAllergens().valueAt(index);
            adapter.appendItem(buildAllergenRow(allergenKey, drawid, name, checked, background));
        }
        // A single notify after all rows are appended refreshes the list once.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItem(BindingItem item) {

        // The uid was stored in the payload group by buildAllergenRow; the cast relies on it
        // having been stored as an Integer.
        Integer uid = (Integer) ContentParser.findValue("uid", item.getValuesFor("payload"));


        if (allergenStore.hasAllergen(uid)) {
            allergenStore.removeAllergen(uid);
        } else {

            // The name is read from the row's own text binding rather than looked up again, and is
            // stored together with the id.
            String txt = ContentParser.findValue("text", item.getValuesFor("name")).toString();

            allergenStore.addAllergen(uid, txt);
        }

        // Clearing first stops the rebuild from appending a second copy of every row.
        adapter.clear();
        bindAllergens(allergenNames);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Fetch the names to list
        allergenNames = productManager.getAllergens();

        // Load ui
        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.addView(getLayoutInflater().inflate(R.layout.sono_allergico, null), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));


        adapter = new BindingAdapter(BaseActivity.appContext);

        applyTypefaceByClass(contentContainer, typefaceMuseo900, TextView.class);

        listView = (HLinearWeightedList) findViewById(R.id.allergeni);
        listView.setAdapter(adapter);

        bindAllergens(allergenNames);

        session.trackScreen("Allergeni Screen");

        // Bind bottom bar
        bindBottomButtons();
    }
}
