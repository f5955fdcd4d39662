/*
 * Shows the detail of one product: title, image and description, a row of size buttons, tabs for
 * the choice groups of the chosen size, a strip of items for the active tab, and an extras tab. On
 * each resume, loadProduct reads the product id from the intent and calls showProduct, which
 * builds the size buttons and calls showRelatedTabs for the chosen size. showRelatedTabs rebuilds
 * both adapters and the selection maps from that size's data. Size clicks reach onClick, and tab
 * and item clicks reach onItem, which branches on the payload ctype "tab", "extra" or anything
 * else. The selection state is selectedTabs, extrasById, selectedExtras, hasExtras and
 * extrasLocked; populateExtras and updateExtraTabs keep the extras tab in step with it, and
 * addToListClick passes the chosen ids to loveList.
 */
package com.lorvinia.mcd.activities.products;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.base.BaseDialogActivity;
import com.lorvinia.mcd.activities.cosativa.CosaTiVaHome;
import com.lorvinia.mcd.activities.stores.RistorantiHomeActivity;
import com.lorvinia.mcd.components.ImageLoaderView;
import com.lorvinia.mcd.gui.HLinearWeightedList;
import com.lorvinia.mcd.gui.ProductHorizontalScrollView;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;

import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.product.IdComparator;
import app.product.ProductManager;
import org.json.JSONArray;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Product detail screen: sizes, related tabs and extras of a single product.
 */
public class ProductsSingleItem extends BaseDialogActivity implements View.OnClickListener {
    /**
     * Parent marker given to items built for the extras tab; onItem compares the payload "parent"
     * with its string form "-1" to tell extras from group products.
     */
    private static final Integer noParentId = -1;

    /**
     * Feeds tabWrapper with one item per choice group, plus one extras item when present;
     * productsAdapter feeds the item strip in tabScrollView.
     */
    private BindingAdapter tabsAdapter;
    private BindingAdapter productsAdapter;
    /**
     * Child i of this view is assumed to be built from tabsAdapter item i; findTabView,
     * updateExtraTabs and onItem all index the two in parallel.
     */
    HLinearWeightedList tabWrapper;
    /**
     * Holds the sizes of the current product, each a JSON node with a title and a "related" list;
     * the size buttons store their position in this list as their tag.
     */
    private ArrayList<JsonWrapper> relatedGroups = new ArrayList<>();
    /**
     * Maps a related product id to the JSON array of extra product ids it allows. It is filled in
     * showRelatedTabs and cleared for each size.
     */
    private SparseArray<JSONArray> extrasById = new SparseArray<>();
    /**
     * Key is the id of a chosen extra product, value is the parent marker string; only the keys
     * are read, for the check marks, the count and collectSelectedIds.
     */
    private SparseArray<String> selectedExtras = new SparseArray<>();
    /**
     * Key is a related group (tab) id; value is the id string of the product chosen in that tab.
     * Rebuilt for each size shown.
     */
    private SparseArray<String> selectedTabs = new SparseArray<>();
    /**
     * Its container holds one child view per productsAdapter item, searched by findTabView when an
     * item is clicked.
     */
    private ProductHorizontalScrollView tabScrollView;
    /**
     * Null until showProduct picks the first size. It survives onResume, so returning to the
     * screen keeps the chosen size; a new intent clears it.
     */
    private Integer selectedSizeIndex;
    /**
     * Kept between resumes, so loadProduct reuses it when the intent carries no extras.
     */
    private JsonWrapper product;
    /**
     * Overwritten for each group in showRelatedTabs, so it ends as the "extras_label" of the last
     * group and becomes the title of the extras tab.
     */
    private String extrasLabel;
    /**
     * Set from the CTV_HEADER intent flag; it shows the message view and makes back open
     * ProductsHomeMenu.
     */
    private Boolean cosaTiVaHeader;
    /**
     * extrasLocked is true while the extras tab is the active one, so updateExtraTabs leaves its
     * look alone; hasExtras tells whether the chosen group products allow any extra.
     */
    private Boolean extrasLocked = false, hasExtras = false;

    // Index of the first entry holding the given value, or -1
    private int indexOfValue(SparseArray<String> list, String needle) {
        // Linear scan with equals, so a value found under any key counts; used to tell whether a
        // product id is the chosen one of some tab.
        for (int i = 0; i < list.size(); i++) {
            if (list.valueAt(i).equals(needle)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by the payload "uid" read as a string, so int tab ids, string item ids and the fixed
     * extras uid all compare alike. It returns null when no child matches.
     */
    private ViewGroup findTabView(BindingAdapter adapterSearch, ViewGroup container, BindingItem needle) {
        for (int i = 0; i < container.getChildCount(); i++) {
            String needleUid = ContentParser.findValue("uid", needle.getValuesFor("payload")).toString();
            String currentUid = ContentParser.findValue("uid", ((BindingItem) adapterSearch.getItem(i)).getValuesFor("payload")).toString();
            // Child i is returned on the assumption that it was built from adapter item i at the
            // same position.
            if (needleUid.equals(currentUid)) {
                return (ViewGroup) container.getChildAt(i);
            }
        }
        return null;
    }

    // Tabs helper
    private BindingItem buildExtraTab(String title, int style) {
        // The layout differs from buildTab, and the tab carries no image entry; its image and
        // colors are set later by updateExtraTabs through view tags.
        ArrayList<BindingValue> tag = new ArrayList<>();
        tag.add(new BindingValue("payload", "layout_id",R.layout.products_tab_extra));
        tag.add(new BindingValue("payload", "ctype", "extra"));
        // A single fixed uid lets findTabView locate the one extras tab, since every extras tab
        // built here has the same uid.
        tag.add(new BindingValue("payload", "uid", "ext14t4bs"));

        tag.add(new BindingValue("bgcolor", "type", BindingAdapter.BindingViewType.ROOT));
        tag.add(new BindingValue("bgcolor", "weight", 2));
        tag.add(new BindingValue("bgcolor", "resource", style));

        tag.add(new BindingValue("username", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        tag.add(new BindingValue("username", "target", "tab_name"));
        tag.add(new BindingValue("username", "style", typefaceMuseo900));
        tag.add(new BindingValue("username", "text", title));

        tag.add(new BindingValue("numero", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        tag.add(new BindingValue("numero", "target", "tab_number"));
        tag.add(new BindingValue("numero", "style", typefaceMuseo900));
        // The "+" is the initial label; updateExtraTabs replaces it with the number of chosen
        // extras, or puts "+" back when there are none.
        tag.add(new BindingValue("numero", "text", "+"));

        return new BindingItem(tag);
    }

    private BindingItem buildTab(String imgurl, String title, Integer id, int style) {
        ArrayList<BindingValue> tag = new ArrayList<>();
        // The uid is the group id, which onItem parses back to an Integer to find that group under
        // the current size and its entry in selectedTabs.
        tag.add(new BindingValue("payload", "layout_id", R.layout.products_tab));
        tag.add(new BindingValue("payload", "ctype", "tab"));
        tag.add(new BindingValue("payload", "uid", id));

        tag.add(new BindingValue("bgcolor", "type", BindingAdapter.BindingViewType.ROOT));
        tag.add(new BindingValue("bgcolor", "weight", 2));
        tag.add(new BindingValue("bgcolor", "resource", style));

        tag.add(new BindingValue("username", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        tag.add(new BindingValue("username", "target", "tab_name"));
        tag.add(new BindingValue("username", "style", typefaceMuseo900));
        tag.add(new BindingValue("username", "text", title));

        // The image entry is added only with a URL, so a group whose chosen product has no small
        // image gets a tab without one.
        if (imgurl != null) {
            tag.add(new BindingValue("imamg", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
            tag.add(new BindingValue("imamg", "target", "tabImg"));
            tag.add(new BindingValue("imamg", "url", imgurl));
        }

        return new BindingItem(tag);
    }

    // Products helper
    private BindingItem buildInnerItem(String imgurl, String id, String title, Boolean selected,
                                       Integer parentId, Boolean isExtra) {
        // The uid is the product id as a string and the parent is either a group id or noParentId;
        // onItem uses the parent to choose between toggling an extra and picking a group product.
        ArrayList<BindingValue> tag = new ArrayList<>();
        tag.add(new BindingValue("payload", "layout_id", R.layout.products_tabs_item));
        tag.add(new BindingValue("payload", "ctype", "inner"));
        tag.add(new BindingValue("payload", "uid", id));
        tag.add(new BindingValue("payload", "parent", parentId));

        tag.add(new BindingValue("bgcolor", "type", BindingAdapter.BindingViewType.ROOT));
        // A white background marks the chosen item and gray marks the others; onItem later
        // restyles the same views directly without rebuilding the adapter.
        tag.add(new BindingValue("bgcolor", "resource",
            selected ? R.color.bck_abs_white : R.color.gray_product_bg));

        // The check mark is added only for extras that are already chosen; for group products,
        // selection shows only through the background.
        if (selected && isExtra) {
            tag.add(new BindingValue("checkino", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
            tag.add(new BindingValue("checkino", "target", "extra_check_image"));
            tag.add(new BindingValue("checkino", "visibility", View.VISIBLE));
        }

        tag.add(new BindingValue("username", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        tag.add(new BindingValue("username", "target", "product_name"));
        tag.add(new BindingValue("username", "style", typefaceMuseo900));
        tag.add(new BindingValue("username", "text", title));

        tag.add(new BindingValue("imamg", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
        tag.add(new BindingValue("imamg", "target", "product_image"));
        tag.add(new BindingValue("imamg", "url", imgurl));

        return new BindingItem(tag);
    }

    // Bind items on extras tab
    private Boolean populateExtras(Boolean switchingTab) {
        // With switchingTab true, nothing is drawn and the method only reports whether any chosen
        // group product allows an extra that resolves to a product; with false, the strip is
        // rebuilt with those extras.
        if (!switchingTab) {
            productsAdapter.clear();
        }
        Boolean hasItems = false;
        // Walks the chosen product of every group, so the extras on offer follow the current
        // choices. For example, choices "15" and "22" list the extras of 15 followed by those of
        // 22.
        for (int i = 0; i < selectedTabs.size(); i++) {
            String target = selectedTabs.valueAt(i);
            // Chosen product ids are stored as strings and extrasById is keyed by int, hence the
            // parse; a product with no entry adds nothing.
            JSONArray tabExtras = extrasById.get(Integer.parseInt(target));
            if (tabExtras != null) {
                for (int x = 0; x < tabExtras.length(); x++) {
                    Integer extraId = Integer.parseInt(tabExtras.optString(x));
                    JsonWrapper product = productManager.getProductById(extraId);
                    if (product != null) {
                        // An extra is shown checked when its id is already a key of
                        // selectedExtras, so choices survive reopening the extras tab.
                        if (!switchingTab) {
                            String imgurl = ProductManager.getProductImageBySize(product, "small");
                            String id = product.getValueOrNull("id").toString();

                            productsAdapter.appendItem(buildInnerItem(
                                    imgurl,
                                    product.getValueOrNull("id").toString(),
                                    (String) product.getValueOrNull("title"),
                                    selectedExtras.indexOfKey(Integer.parseInt(id)) >= 0,
                                    noParentId,
                                    true
                            ));
                        }

                        // Set only for extras whose id resolves to a product, so ids unknown to
                        // productManager do not light up the extras tab.
                        hasItems = true;
                    }
                }
            }

            // Sits inside the group loop, so the adapter is notified once per chosen group rather
            // than once at the end.
            if (!switchingTab) {
                productsAdapter.notifyDataSetChanged();
            }
        }

        return hasItems;
    }

    // Show a new product detail
    private void showProduct(JsonWrapper content) {
        // May be null; the image view is then left as it was, while the title is always replaced.
        String imgurl = ProductManager.getProductImageBySize(content, "big");

        ((TextView) findViewById(R.id.product_title)).setText(Html.fromHtml(URLDecoder.decode((String) content.getValueOrNull("title"))));
        if (imgurl != null) {
            ((ImageLoaderView) findViewById(R.id.prod_img_linked)).setImageURL(imgurl);
        }

        // The description is read without a null check, so the product JSON must carry
        // "description_app"; an empty one leaves the view's text as it was.
        if (!((String) content.getValueOrNull("description_app")).isEmpty()) {
            ((TextView) findViewById(R.id.product_description)).setText(
                    Html.fromHtml((String) content.getValueOrNull("description_app")).toString()
            );
        }

        // Find related
        relatedGroups = ContentParser.parseItemsAt(content.getJson(), "related_groups");

        // The size buttons are rebuilt from scratch on each call; removeAllViews drops those of
        // the product shown before.
        LinearLayout container = (LinearLayout) findViewById(R.id.sizesContainer);
        // Height is 40dp in pixels, e.g. density 2.0 gives 80px. Weight 1 shares the row equally
        // among the size buttons.
        LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40.0f * displayMetrics.density));
        pl.weight = 1.0f;
        container.removeAllViews();

        // Add related size / quantity
        for (JsonWrapper related: relatedGroups) {
            // The tag is the size's index in relatedGroups; onClick reads it back to pick the size
            // to show.
            Button button = new Button(BaseActivity.appContext);
            button.setTextSize(14.0f);
            button.setTextColor(getResources().getColor(R.color.gray));
            button.setTypeface(typefaceMuseo900);
            button.setText(related.getValueOrNull("title").toString());
            // indexOf finds the first equal element, which is this element as long as no two sizes
            // compare equal.
            button.setTag(relatedGroups.indexOf(related));

            int resource = R.drawable.grayborder_border_gray_bg;
            // The first size is taken when no size was chosen before; the chosen size is marked
            // selected.
            if (selectedSizeIndex == null) {
                selectedSizeIndex = relatedGroups.indexOf(related);
            }
            if (selectedSizeIndex == relatedGroups.indexOf(related)) {
                resource = R.drawable.grayborder_border_thin_white_bg;
            }
            button.setBackgroundResource(resource);
            button.setOnClickListener(this);

            // With a single size, no button is added, but the size is still chosen and its tabs
            // are shown below.
            if (relatedGroups.size() > 1) {
                container.addView(button, pl);
            }
        }

        // Passing the chosen size keeps the tabs in step with the highlighted button; a product
        // with no sizes keeps the tabs and items from before.
        if (relatedGroups.size() > 0) {
            showRelatedTabs(relatedGroups.get(selectedSizeIndex));
        }
    }

    // Add related item to the product detail
    private void addRelatedItems(String imgurl, Integer parentId, ArrayList<JsonWrapper> related) {
        // Builds one strip item per group entry whose related_id resolves to a product; entries
        // unknown to productManager are skipped.
        for(JsonWrapper node: related) {
            JsonWrapper extra = productManager.getProductById((Integer) node.getValueOrNull("related_id"));
            if (extra != null) {
                String extraImgurl = ProductManager.getProductImageBySize(extra, "small");
                // Selected if this product is the chosen one of any group, not just the group
                // passed in.
                Boolean selected = indexOfValue(selectedTabs, extra.getValueOrNull("id").toString()) >= 0;

                productsAdapter.appendItem(buildInnerItem(
                        extraImgurl,
                        extra.getValueOrNull("id").toString(),
                        (String) extra.getValueOrNull("title"),
                        selected,
                        parentId,
                        false
                ));
            }
        }
    }

    // Show only the related tabs of the selected size
    private void showRelatedTabs(JsonWrapper content) {
        // This local list holds the groups of one size, sorted by IdComparator, so the tab order
        // does not depend on the JSON order; it hides the field of the same name.
        ArrayList<JsonWrapper> relatedGroups = ContentParser.parseItemsAt(content.getJson(), "related");
        Collections.sort(relatedGroups, new IdComparator());

        Boolean firstTabFound = false;
        productsAdapter.clear();
        tabsAdapter.clear();
        // Choices and extras of the size or product shown before are dropped.
        selectedTabs.clear();
        extrasById.clear();

        for (int i = 0; i < relatedGroups.size(); i++) {
            ArrayList<JsonWrapper> relatedList = ContentParser.parseItemsAt(relatedGroups.get(i).getJson(), "related");
            // Read for every group, even one that later adds no tab.
            extrasLabel = (String) relatedGroups.get(i).getValueOrNull("extras_label");

            if (relatedList.size() > 0) {
                for(JsonWrapper item: relatedList) {
                    // Every entry of the group that lists extras is recorded, not only the chosen
                    // one, so a later choice in onItem can find its extras.
                    JSONArray extras = (JSONArray) item.getValueOrNull("extras_id");
                    if (extras != null && extras.length() > 0) {
                        Integer related_id = (Integer) item.getValueOrNull("related_id");

                        extrasById.put(related_id, extras);
                        hasExtras = true;
                    }
                }

                // Takes the first entry whose related_id resolves to a product. For example, with
                // ids [5, 9] and 5 unknown, x ends at 2 and item is product 9. relatedList is
                // known not to be empty here, so get(0) is safe.
                JsonWrapper item;
                int x = 0;
                do {
                    item = productManager.getProductById((Integer) relatedList.get(x).getValueOrNull("related_id"));
                    x += 1;
                } while (item == null && x < relatedList.size());

                // A group with no known product adds no tab and gets no entry in selectedTabs, so
                // it does not reach collectSelectedIds.
                if (item != null) {
                    selectedTabs.put(
                            (Integer) relatedGroups.get(i).getValueOrNull("id"),
                            item.getValueOrNull("id").toString()
                    );

                    // The white background is given by list position: only the group at index 0
                    // gets it, and every other tab gets gray.
                    tabsAdapter.appendItem(buildTab(
                            ProductManager.getProductImageBySize(item, "small"),
                            (String) relatedGroups.get(i).getValueOrNull("title"),
                            (Integer) relatedGroups.get(i).getValueOrNull("id"),
                            i == 0 ? R.drawable.gray_border_left_white_bg : R.drawable.gray_border_left_gray_bg
                    ));

                    // Only the first group that gets a tab fills the item strip, matching the tab
                    // shown as active.
                    if (!firstTabFound) {
                        firstTabFound = true;
                        addRelatedItems(
                                selectedTabs.get((Integer) relatedGroups.get(i).getValueOrNull("id")),
                                (Integer) relatedGroups.get(i).getValueOrNull("id"),
                                relatedList
                        );
                    }
                }
            }
        }

        // hasExtras here may still hold the value from before this call or from the loop above; it
        // is recalculated just after the tabs are drawn.
        if (hasExtras) {
            tabsAdapter.appendItem(buildExtraTab(extrasLabel, R.drawable.gray_border_left_gray_bg));
        }
        tabsAdapter.notifyDataSetChanged();
        productsAdapter.notifyDataSetChanged();
        // Queued with post rather than run now, so it runs later on the UI thread after the new
        // tabs are attached.
        tabWrapper.post(new CenterSelectorRunnable(this));

        // Extras now depend only on the chosen product of each group, and updateExtraTabs(true)
        // also drops any extras chosen for the previous size.
        hasExtras = populateExtras(true);
        updateExtraTabs(true);
    }

    // Update label, color and content of the tabs related to extras and menu items
    private void updateExtraTabs(Boolean reset) {
        // With reset true, the chosen extras are forgotten first, so the count shown drops to "+".
        if (reset) {
            selectedExtras.clear();
        }

        // Reads the adapter item at the same index as each child, relying on the parallel order of
        // tabWrapper and tabsAdapter.
        for(int i = 0; i < tabWrapper.getChildCount(); i++) {
            BindingItem node = (BindingItem) tabsAdapter.getItem(i);
            if (ContentParser.findValue("ctype", node.getValuesFor("payload")).equals("extra")) {
                // While the extras tab is active, its colors are left as set by onItem; only its
                // count is refreshed.
                if (!extrasLocked) {
                    if (hasExtras) {
                        ((ImageView) tabWrapper.getChildAt(i).findViewWithTag("extraTabImage"))
                                .setImageResource(R.drawable.icon_extras_tab_green);
                        ((TextView) tabWrapper.getChildAt(i).findViewWithTag("tab_number"))
                                .setTextColor(BaseActivity.appContext.getResources().getColor(R.color.bck_abs_white));
                        ((TextView) tabWrapper.getChildAt(i).findViewWithTag("tab_name"))
                                .setTextColor(BaseActivity.appContext.getResources().getColor(R.color.gray_product_txt));
                        tabWrapper.getChildAt(i).setBackgroundResource(R.drawable.gray_border_left_gray_bg);
                    }
                    else {
                        ((ImageView) tabWrapper.getChildAt(i).findViewWithTag("extraTabImage"))
                                .setImageResource(R.drawable.icon_extras_tab_grey);
                        ((TextView) tabWrapper.getChildAt(i).findViewWithTag("tab_number"))
                                .setTextColor(BaseActivity.appContext.getResources().getColor(R.color.lightest_gray));
                        ((TextView) tabWrapper.getChildAt(i).findViewWithTag("tab_name"))
                                .setTextColor(BaseActivity.appContext.getResources().getColor(R.color.bck_abs_white));
                        tabWrapper.getChildAt(i).setBackgroundResource(R.drawable.graydark_border_left_gray_bg);
                    }
                }

                // The label is the number of chosen extras, for example "2" after picking two, or
                // "+" when none are chosen.
                Integer countTot = selectedExtras.size();
                ((TextView) tabWrapper.getChildAt(i).findViewWithTag("tab_number"))
                        .setText(countTot > 0 ? countTot.toString() : "+");
            }
        }
    }

    /**
     * Load the product passed in the intent and refresh the detail view.
     */
    private void loadProduct() {
        // Without extras, the product loaded before is shown again, so the first resume must come
        // with an intent carrying MCD_PID.
        if (getIntent().getExtras() != null) {
            String pid = getIntent().getExtras().getString("MCD_PID");
            // MCD_PID is a string that is parsed to an int; a value that is not a number throws
            // NumberFormatException here.
            product = productManager.getProductById(Integer.parseInt(pid));
            cosaTiVaHeader = getIntent().getExtras().getBoolean("CTV_HEADER", false);

            // Track screen view
            session.trackScreen("Prodotti - Dettaglio - " +
                (String) product.getValueOrNull("title") +
                    (cosaTiVaHeader ? " - da Cosa ti va" : "")
            );
        }

        // showProduct keeps selectedSizeIndex, so a resume after onClick keeps the chosen size,
        // while onNewIntent clears it to restart from the first size.
        showProduct(product);
        if (cosaTiVaHeader) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.message).setVisibility(View.GONE);
        }

        // Loved state
        if (loveList.findItemById((Integer) product.getValueOrNull("id")) != null) {
            ((ImageView) findViewById(R.id.loveButton)).setImageResource(R.drawable.icon_heart_green);
        }
        else {
            ((ImageView) findViewById(R.id.loveButton)).setImageResource(R.drawable.icon_heart_grey);
        }

        // Parses related_groups again to switch between the related block and the nutrition info
        // link: the link shows only when the product has no sizes.
        ArrayList<JsonWrapper> related = ContentParser.parseItemsAt(product.getJson(), "related_groups");
        if (related.size() <= 0) {
            findViewById(R.id.wrapper_related).setVisibility(View.GONE);
            findViewById(R.id.info_nut).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.wrapper_related).setVisibility(View.VISIBLE);
            findViewById(R.id.info_nut).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.number_my_list)).setText(loveList.getTotalQuantity().toString());
    }

    // Collect the ids of the selected tab products and extras
    private ArrayList<Integer> collectSelectedIds() {
        // The ids of the chosen group products come first, ordered by group id as SparseArray
        // keeps keys sorted, then the extras by extra id. For example, tabs {3:"15", 7:"22"} and
        // extras {40} give [15, 22, 40].
        ArrayList<Integer> trackedIds = new ArrayList<>();
        for(int i = 0; i < selectedTabs.size(); i++) {
            trackedIds.add(Integer.parseInt(selectedTabs.valueAt(i)));
        }
        for(int i = 0; i < selectedExtras.size(); i++) {
            trackedIds.add(selectedExtras.keyAt(i));
        }

        return trackedIds;
    }

    /**
     * Go to the Cosa ti va home page.
     *
     * @param view -
     */
    public void BackCosaTiVa(View view) {
        // Opens CosaTiVaHome through globalData, like the other navigation handlers here.
        Intent intent = new Intent(BaseActivity.appContext, CosaTiVaHome.class);
        globalData.launchIntent(BaseActivity.appContext, intent);
    }

    /**
     * Go to nutritional info page.
     *
     * @param view -
     */
    public void InfoNutrizionali(View view) {
        Intent intent = new Intent(BaseActivity.appContext, InfoNutritional.class);
        // Forwards every extra of the current intent, MCD_PID included, so InfoNutritional gets
        // the same product.
        intent.putExtras(getIntent().getExtras());
        globalData.launchIntent(BaseActivity.appContext, intent);
    }

    /**
     * Handle item click for all products tab
     *
     * @param item Retrieves the clicked item
     */
    @Override
    public void onItem(BindingItem item) {
        // Clicks on group tabs carry ctype "tab", the extras tab carries "extra", and strip items
        // carry "inner", which falls to the last branch.
        if (ContentParser.findValue("ctype", item.getValuesFor("payload")).equals("tab")) {
            for(int i = 0; i < tabWrapper.getChildCount(); i++) {
                BindingItem node = (BindingItem) tabsAdapter.getItem(i);
                // Every tab goes back to gray, except the extras tab without extras, which gets
                // the darker gray it has in updateExtraTabs.
                if (ContentParser.findValue("ctype", node.getValuesFor("payload")).equals("extra") && !hasExtras) {
                    tabWrapper.getChildAt(i).setBackgroundResource(R.drawable.graydark_border_left_gray_bg);
                }
                else {
                    tabWrapper.getChildAt(i).setBackgroundResource(R.drawable.gray_border_left_gray_bg);
                }
            }

            ViewGroup container = findTabView(tabsAdapter, tabWrapper, item);
            container.setBackgroundResource(R.drawable.gray_border_left_white_bg);

            // Find current position and move selector
            ImageView selected = (ImageView) findViewById(R.id.pidSelector);
            // Centers the selector under the tab: for example, a tab at x 200 that is 120 wide
            // with a 20 wide selector puts it at 200 + (120 - 20) / 2 = 250.
            selected.setX(
                    container.getX() + ((container.getWidth() - selected.getWidth()) / 2)
            );

            // Extras tab is no longer the active one
            extrasLocked = false;

            // Display all products with the selected parent
            Integer id = Integer.parseInt(
                    ContentParser.findValue("uid", item.getValuesFor("payload")).toString()
            );
            productsAdapter.clear();

            // Looks the group up again under the current size, because the adapter item carries
            // only the group id.
            ArrayList<JsonWrapper> relatedGroups = ContentParser.parseItemsAt(
                    this.relatedGroups.get(selectedSizeIndex).getJson(),
                    "related"
            );
            for (JsonWrapper group: relatedGroups) {
                // Integer equals on the JSON id, so the group id must be stored as an Integer to
                // match the parsed uid.
                if (group.getValueOrNull("id").equals(id)) {
                    ArrayList<JsonWrapper> relatedList = ContentParser.parseItemsAt(group.getJson(), "related");
                    addRelatedItems(selectedTabs.get(id), id, relatedList);
                    productsAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        // Handle extras
        else if (ContentParser.findValue("ctype", item.getValuesFor("payload")).equals("extra")) {
            // Without extras, a click on the extras tab does nothing, so it cannot become the
            // active tab.
            if (hasExtras) {
                for(int i = 0; i < tabWrapper.getChildCount(); i++) {
                    tabWrapper.getChildAt(i).setBackgroundResource(R.drawable.gray_border_left_gray_bg);
                }

                ViewGroup container = findTabView(tabsAdapter, tabWrapper, item);
                container.setBackgroundResource(R.drawable.gray_border_left_white_bg);

                // Find current position and move selector
                ImageView selected = (ImageView) findViewById(R.id.pidSelector);
                selected.setX(
                        container.getX() + ((container.getWidth() - selected.getWidth()) / 2)
                );

                populateExtras(false);
                // Locked after the strip is filled, so later calls to updateExtraTabs keep this
                // tab's active look.
                extrasLocked = true;
            }
        }

        // Handle product extras selection
        else {
            // The parent of an extra is "-1", and for a group product it is the group id; both are
            // compared as strings.
            String parentId = ContentParser.findValue("parent", item.getValuesFor("payload")).toString();
            String uid = ContentParser.findValue("uid", item.getValuesFor("payload")).toString();
            if (parentId.equals(noParentId.toString())) {
                ViewGroup container = findTabView(productsAdapter, tabScrollView.container, item);
                // Toggles the extra: a second tap on the same extra removes it. The value stored
                // is the parent marker, which nothing reads back.
                if (selectedExtras.indexOfKey(Integer.parseInt(uid)) >= 0) {
                    // deselect item
                    selectedExtras.remove(Integer.parseInt(uid));
                    container.findViewWithTag("extra_check_image").setVisibility(View.INVISIBLE);
                    container.setBackgroundResource(R.color.gray_product_bg);
                }
                else {
                    // select new product
                    selectedExtras.put(Integer.parseInt(uid), parentId);
                    container.findViewWithTag("extra_check_image").setVisibility(View.VISIBLE);
                    container.setBackgroundResource(R.color.bck_abs_white);
                }

                // Refreshes only the count label; false keeps the choices just made.
                updateExtraTabs(false);
            }

            else {
                // Only one product per group is chosen, so every item loses the white background
                // before the tapped one gets it.
                for (int i = 0; i < tabScrollView.container.getChildCount(); i++) {
                    tabScrollView.container.getChildAt(i).setBackgroundResource(R.color.gray_product_bg);
                }
                findTabView(productsAdapter, tabScrollView.container, item).setBackgroundResource(R.color.bck_abs_white);

                int i = 0;
                while (i < tabWrapper.getChildCount()) {
                    BindingItem node = (BindingItem) tabsAdapter.getItem(i);
                    if (ContentParser.findValue("ctype", node.getValuesFor("payload")).equals("tab")) {
                        String nodeId = ContentParser.findValue("uid", node.getValuesFor("payload")).toString();
                        if (nodeId.equals(parentId)) {
                            String imgurl = ContentParser.findValue("url", item.getValuesFor("imamg")).toString();
                            ((ImageLoaderView) tabWrapper.getChildAt(i).findViewWithTag("tabImg"))
                                    .setImageURL(imgurl);

                            // Checks the product picked before it is replaced: if either the new
                            // or the old choice has extras, the offer of extras changes, so they
                            // are recalculated and any chosen extras are dropped.
                            if (extrasById.get(Integer.parseInt(uid)) != null
                                    || extrasById.get(Integer.parseInt(selectedTabs.get(Integer.parseInt(parentId))))
                                        != null) {
                                // selectedTabs is updated in both branches, and only after the
                                // check above, so the check can still read the old choice.
                                selectedTabs.put(Integer.parseInt(parentId), uid);
                                hasExtras = populateExtras(true);
                                updateExtraTabs(true);
                            } else {
                                selectedTabs.put(Integer.parseInt(parentId), uid);
                            }
                        }
                    }

                    i += 1;
                }
            }
        }
    }

    /**
     * Handle click on add product into the love list
     *
     * @param view
     */
    public void addToListClick(View view) {
        // Adds the main product with quantity 1, together with the ids of the chosen group
        // products and extras.
        loveList.addItem(
                (Integer) product.getValueOrNull("id"),
                1,
                collectSelectedIds()
        );

        // Opens the list screen right after adding, so the new entry is visible.
        openListButtonClick(view);
    }

    /**
     * Handle click on love button
     *
     * @param view
     */
    public void loveButtonClick(View view) {
        // The product id is read as an Integer; loveList.addSpecialItem reports the new loved
        // state, which picks the icon.
        Integer id = (Integer) product.getValueOrNull("id");
        // Toggles the loved item and shows its new state.
        if (loveList.addSpecialItem(id)) {
            ((ImageView) findViewById(R.id.loveButton)).setImageResource(R.drawable.icon_heart_green);
        }
        else {
            ((ImageView) findViewById(R.id.loveButton)).setImageResource(R.drawable.icon_heart_grey);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened with the CTV_HEADER flag, back opens ProductsHomeMenu and closes this screen
        // instead of returning to the previous one.
        if (cosaTiVaHeader) {
            globalData.launchIntent(BaseActivity.appContext, new Intent(BaseActivity.appContext, ProductsHomeMenu.class));
            finish();
        }
        else super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only a different size reacts; tapping the highlighted size does not rebuild the tabs.
        if ((Integer) v.getTag() != selectedSizeIndex) {
            LinearLayout container = (LinearLayout) findViewById(R.id.sizesContainer);
            for (int i = 0; i < container.getChildCount(); i++) {
                container.getChildAt(i).setBackgroundResource(R.drawable.grayborder_border_gray_bg);
            }
            v.setBackgroundResource(R.drawable.grayborder_border_thin_white_bg);

            // The index is stored before showRelatedTabs, since onItem reads selectedSizeIndex to
            // find the group of a clicked tab.
            selectedSizeIndex = (Integer) v.getTag();
            showRelatedTabs(relatedGroups.get(selectedSizeIndex));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must set up its layout first, so that rowMainContent exists for the
        // product layout to be added into.
        super.onCreate(savedInstanceState);

        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.setBackgroundResource(R.color.bck_abs_white);
        contentContainer.addView(
                getLayoutInflater().inflate(R.layout.products_single_item, null),
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        );

        // These lookups work only after the layout is inflated above; the product itself is loaded
        // in onResume, not here.
        tabWrapper = (HLinearWeightedList) findViewById(R.id.tabWrapper);
        tabScrollView = (ProductHorizontalScrollView) findViewById(R.id.productsTabScroll);
        tabsAdapter = new BindingAdapter(BaseActivity.appContext);
        productsAdapter = new BindingAdapter(BaseActivity.appContext);

        tabScrollView.setBackgroundResource(R.color.product_gray_border);
        tabScrollView.container.setBackgroundResource(R.color.gray_product_bg);

        // The adapters are empty until showRelatedTabs fills them.
        tabWrapper.setAdapter(tabsAdapter);
        tabScrollView.setAdapter(productsAdapter);

        // apply typeface
        applyTypefaceByClass(contentContainer, typefaceFlama, TextView.class);
        applyTypefaceByClass(contentContainer, typefaceFlama, Button.class);

        // apply specific style
        ((TextView) findViewById(R.id.add)).setTypeface(typefaceMuseo900);
        ((TextView) findViewById(R.id.product_title)).setTypeface(typefaceMuseo900);

        // Done last, after the product layout and typefaces are in place.
        bindBottomButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The love list is saved when this screen is destroyed.
        loveList.saveItems(BaseActivity.appContext);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the new intent, so the onResume that follows loads the product it names, from its
        // first size.
        this.setIntent(intent);
        selectedSizeIndex = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The product reloads on every resume, which also refreshes the heart icon and the list
        // count.
        loadProduct();
    }

    /**
     * Click handler for open list button.
     *
     * @param view
     */
    public void openListButtonClick(View view) {
        // Opens the list screen through globalData; addToListClick also ends here.
        Intent intent = new Intent(BaseActivity.appContext, ProductListItem.class);
        globalData.launchIntent(BaseActivity.appContext, intent);
    }

    /**
     * Click handler for launch the near stores click.
     *
     * @param view -
     */
    public void searchButtonClick(View view) {
        Intent intent = new Intent(BaseActivity.appContext, RistorantiHomeActivity.class);
        // The MCD_NEAREST_STORE flag is set to true for the stores screen.
        intent.putExtra("MCD_NEAREST_STORE", true);
        globalData.launchIntent(BaseActivity.appContext, intent);
    }
}
