/*
 * Displays and edits the love list of saved products. onResume calls loadRows, which resolves each
 * pending LoveListItem and its extras through productManager into BindingAdapter rows shown in a
 * TableRowsView, and onPause saves the love list. The plus and minus handlers change the counter
 * text in place and write the new quantity to loveList by the row's love_hash, without rebuilding
 * the list. SendEmail formats the same items as plain text for a share chooser, and the confirm
 * dialog's onClick clears the list. A toggle button expands or collapses the quantity controls on
 * the rows currently shown.
 */
package com.lorvinia.mcd.activities.products;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import aurelienribon.tweenengine.Tween;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.base.BaseDialogActivity;
import com.lorvinia.mcd.activities.stores.RistorantiHomeActivity;
import com.lorvinia.mcd.gui.TableRowsView;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;
import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.lovelist.LoveListItem;
import app.product.ProductManager;
import app.ui.LinearLayoutAccessor;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Shows the love list's saved product list with quantity controls. It is also the listener for the
 * "empty list" confirmation.
 */
public class ProductListItem extends BaseDialogActivity implements DialogInterface.OnClickListener {

    /**
     * Refilled by loadRows; the quantity handlers look items up in it by position, taken from the
     * row tag.
     */
    private BindingAdapter rowAdapter;
    /**
     * Fed by rowAdapter, but decrementValue can also remove row views from it directly.
     */
    private TableRowsView rowsView;

    /**
     * The payload carries pid and love_hash; the quantity buttons read love_hash back to update
     * the love list. An empty related_string hides the extras line with GONE.
     */
    private BindingItem buildProductRow(String title, String hashKey, String imgLink, Integer pid, Integer quantity, String related_string) {

        ArrayList<BindingValue> vals = new ArrayList<BindingValue>();
        vals.add(new BindingValue("payload", "layout_id", R.layout.products_list));
        vals.add(new BindingValue("payload", "pid", pid));

        vals.add(new BindingValue("payload", "love_hash", hashKey));

        vals.add(new BindingValue("name_product", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        vals.add(new BindingValue("name_product", "target", "val_container"));
        vals.add(new BindingValue("name_product", "style", typefaceMuseo900));
        // The title is URL-decoded and then parsed as HTML. For example, "%26amp%3B" decodes to
        // "&amp;" and is displayed as "&".
        vals.add(new BindingValue("name_product", "text", Html.fromHtml(URLDecoder.decode(title))));

        vals.add(new BindingValue("name_related", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        vals.add(new BindingValue("name_related", "target", "val_related_string"));
        if (related_string.isEmpty())
            vals.add(new BindingValue("name_related", "visibility", View.GONE));
        else {
            vals.add(new BindingValue("name_related", "visibility", View.VISIBLE));
            vals.add(new BindingValue("name_related", "style", typefaceFlamaLight));
            vals.add(new BindingValue("name_related", "text", related_string));
        }


        vals.add(new BindingValue("q_product", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        vals.add(new BindingValue("q_product", "target", "counter"));
        vals.add(new BindingValue("q_product", "style", typefaceMuseo900));
        vals.add(new BindingValue("q_product", "text", quantity));

        vals.add(new BindingValue("molt", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        vals.add(new BindingValue("molt", "target", "molt"));
        vals.add(new BindingValue("molt", "style", typefaceMuseo900));
        vals.add(new BindingValue("molt", "text", "x"));

        vals.add(new BindingValue("val_image", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
        vals.add(new BindingValue("val_image", "target", "val_image"));
        // The image is bound by URL rather than by resource id; loadRows passes the product's
        // small image.
        vals.add(new BindingValue("val_image", "url", imgLink));

        return new BindingItem(vals);
    }

    /**
     * Rebuilds all rows from the love list, clearing first so repeated calls don't duplicate rows.
     * The empty-list message is shown only when the love list holds no items.
     */
    private void loadRows() {

        JsonWrapper rowItem;
        ArrayList<String> extraNames;

        rowAdapter.clear();

        if (loveList.getPendingItems().size() > 0) {
            for (LoveListItem product_row : loveList.getPendingItems()) {
                // Each LoveListItem holds only ids, so the title, image and extras' names are
                // resolved from productManager on every rebuild.
                rowItem = productManager.getProductById(product_row.getId());
                extraNames = new ArrayList<String>();

                if (product_row.getExtras() != null) {
                    for (Integer extraId : product_row.getExtras()) {
                        extraNames.add(productManager.getProductById(extraId).getValueOrNull("title").toString());
                    }
                }


                // Extras are joined with ", ", for example "Cheese, Bacon". No extras gives an
                // empty string, which buildProductRow hides. The pid comes from the product's own
                // id field.
                BindingItem itm = buildProductRow(rowItem.getValueOrNull("title").toString(), product_row.getHashKey(), ProductManager.getProductImageBySize(rowItem, "small"), (Integer) rowItem.getValueOrNull("id"), product_row.getQuantity(), TextUtils.join(", ", extraNames));
                rowAdapter.appendItem(itm);
            }

            findViewById(R.id.emptylistText).setVisibility(View.GONE);

        } else {
            findViewById(R.id.emptylistText).setVisibility(View.VISIBLE);
        }

        rowAdapter.notifyDataSetChanged();

    }

    /**
     * Builds a plain-text body with one paragraph per pending item, in the same order as the rows.
     * For example, quantity 2 of "Burger" with no extras adds "2x Burger - " followed by a blank
     * line. The body starts with a single space.
     */
    public void SendEmail(View v) {
        String Str = " ";

        JsonWrapper rowItem;
        ArrayList<String> extraNames;

        for (LoveListItem product_row : loveList.getPendingItems()) {

            rowItem = productManager.getProductById(product_row.getId());

            extraNames = new ArrayList<String>();

            if (product_row.getExtras() != null) {
                for (Integer extraId : product_row.getExtras()) {
                    extraNames.add(productManager.getProductById(extraId).getValueOrNull("title").toString());
                }
            }

            String extras = product_row.getQuantity() + "x " + rowItem.getValueOrNull("title").toString() +
                    " - " + TextUtils.join(", ", extraNames) + "\n\n";

            Str += extras;

        }

        String subject = "La mia lista Burgerhaus";
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that accept email-style messages.
        emailIntent.setType("message/rfc822");

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Str);

        startActivity(Intent.createChooser(emailIntent, "Invia ad un amico"));

    }

    @Override
    public void onItem(BindingItem item) {
    }

    /**
     * The row tag is the adapter position. The current quantity is parsed from the counter text,
     * not from the love list.
     */
    public void decrementValue(View v) {
        // findParentRow climbs from the clicked button to its table row, whose tag holds the
        // adapter position.
        TableRow row = this.rowsView.findParentRow(v);
        BindingItem item = (BindingItem) rowAdapter.getItem((Integer) row.getTag());
        String love_hash = ContentParser.findValue("love_hash", item.getValuesFor("payload")).toString();

        TextView qtyView = (TextView) row.findViewWithTag("counter");

        Integer qty = Integer.parseInt(qtyView.getText().toString());

        // For example, a counter of 1 becomes 0, is saved to the love list as 0 and then triggers
        // the row removal below.
        if (qty >= 0) {
            qty -= 1;

            qtyView.setText(qty.toString());

            loveList.updateQuantity(love_hash, qty);


            // At zero or below, only the row view is removed. The adapter keeps the item until the
            // next loadRows.
            if (qty <= 0) {
                rowsView.removeView(row);

                // Once the last row view is gone, the empty-list message is shown without
                // reloading.
                if (rowsView.getChildCount() <= 0)
                    findViewById(R.id.emptylistText).setVisibility(View.VISIBLE);
            }
        }
    }

    public void emptyList(View v) {
        // Passing this as the listener routes the user's confirmation to onClick below.
        showConfirmDialog("Burgerhaus Prodotti", "Vuoi eliminare tutti i prodotti nella lista?", this);
    }

    public void incrementValue(View v) {
        TableRow row = this.rowsView.findParentRow(v);
        BindingItem item = (BindingItem) rowAdapter.getItem((Integer) row.getTag());
        String love_hash = ContentParser.findValue("love_hash", item.getValuesFor("payload")).toString();

        TextView qtyView = (TextView) row.findViewWithTag("counter");

        Integer qty = Integer.parseInt(qtyView.getText().toString());

        // The check runs before adding, so the counter can reach 100: at 99 it becomes 100, and at
        // 100 nothing changes.
        if (qty <= 99) {
            qty += 1;

            qtyView.setText(qty.toString());

            loveList.updateQuantity(love_hash, qty);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Setup linear layout accessors
        Tween.registerAccessor(LinearLayout.class, new LinearLayoutAccessor());

        // The adapter is created before the list view binds to it; rows are filled later, in
        // onResume.
        this.rowAdapter = new BindingAdapter(BaseActivity.appContext);

        // Fill main content
        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.addView(getLayoutInflater().inflate(R.layout.products_selected_list, null), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        this.rowsView = (TableRowsView) findViewById(R.id.products_item_list);
        this.rowsView.setAdapter(rowAdapter);

        findViewById(R.id.products_item).setBackgroundColor(this.getResources().getColor(R.color.status_text));

        applyTypefaceByClass(contentContainer, typefaceFlama, Button.class);

        TextView viewMsg = (TextView) findViewById(R.id.emptylistText);
        viewMsg.setTypeface(typefaceFlama);

        // Announce analytics hit
        session.trackScreen("Prodotti - Lista");

        // Bind bottom bar
        bindBottomButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Flush items list on leave
        loveList.saveItems(BaseActivity.appContext);
    }

    @Override
    protected void onResume() {
        // loadRows runs on every resume rather than in onCreate, so the rows reflect love-list
        // changes made while the activity was in the background.
        super.onResume();
        loadRows();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clear items
        loveList.removePendingItems();

        // After clearing the love list, rebuilding shows the empty-list message.
        loadRows();
    }

    public void searchButtonClick(View v) {
        // Opens the restaurants home activity through globalData.launchIntent, using the
        // application context.
        Intent toStart = new Intent(BaseActivity.appContext, RistorantiHomeActivity.class);
        globalData.launchIntent(BaseActivity.appContext, toStart);
    }

    /**
     * Acts only on rows currently in rowsView; rows built later by loadRows start from
     * the layout's own weight.
     */
    public void toggleQtyButtons(View v) {

        ToggleButton btnToggle = (ToggleButton) v;
        View cView;
        LinearLayout toggableView;
        LinearLayout.LayoutParams params;


        for (int i = 0; i < rowsView.getChildCount(); i++) {

            cView = rowsView.getChildAt(i);

            // Retrieve expandable quantity buttons
            toggableView = (LinearLayout) cView.findViewWithTag("expandable_qty_btn");

            if (toggableView != null) {
                // Retrieve parent layout params
                params = (LinearLayout.LayoutParams) toggableView.getLayoutParams();

                // Weight 1 lets the quantity buttons take their share of the row, and 0 collapses
                // them. Calling setLayoutParams again makes the new weight take effect in layout.
                params.weight = (btnToggle.isChecked()) ? 1 : 0;

                toggableView.setLayoutParams(params);

            }

        }

    }

}
