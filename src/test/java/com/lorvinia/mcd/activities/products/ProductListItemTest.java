/*
 * Exercises the "my list" screen, which shows the pending items of the LoveList singleton as rows
 * of a TableRowsView. Each test fills LoveList before it builds the activity. It then drives the
 * quantity buttons, the mail action, pause and resume, and the confirm dialog that empties the
 * list. After each step it checks both the rows and LoveList. Each test empties LoveList when it
 * ends.
 */
package com.lorvinia.mcd.activities.products;

import static com.lorvinia.mcd.AppTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;
import com.lorvinia.mcd.gui.TableRowsView;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lovelist.LoveList;
import standin.StandInServer;

/** My list: quantities, removal at 0, the quantity buttons, the e-mail, emptying with its confirm. */
@RunWith(RobolectricTestRunner.class)
public class ProductListItemTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
        ProductsTestData.load();
    }

    /**
     * Despite its name, this returns a quantity button of row i: "-" gives the first child of the
     * row's button group, and any other text gives the second.
     */
    private static View row(ViewGroup rows, int i, String text) {
        ViewGroup buttons = (ViewGroup) rows.getChildAt(i).findViewWithTag("expandable_qty_btn");
        return text.equals("-") ? buttons.getChildAt(0) : buttons.getChildAt(1);
    }

    @Test
    public void theRowsRebindTheirAdapterAndLetItGoWhenDetached() {
        install();
        LoveList.getInstance().addItem(5, 1, null);
        ProductListItem activity = Robolectric.buildActivity(ProductListItem.class).setup().get();
        TableRowsView rows = activity.findViewById(R.id.products_item_list);
        BindingAdapter adapter = rows.getAdapter();
        rows.setAdapter(adapter);
        // Adding the first item again through the adapter must give two rows, which shows that the
        // view still follows the adapter after being given it a second time.
        adapter.addItem((BindingItem) adapter.getItem(0));
        assertEquals(2, rows.getChildCount());

        ((ViewGroup) rows.getParent()).removeView(rows);
        // After the view is detached from its parent, the same change builds no rows, so the count
        // stays 0.
        adapter.addItem((BindingItem) adapter.getItem(0));
        assertEquals(0, rows.getChildCount());
        LoveList.getInstance().removePendingItems();
    }

    @Test
    public void quantitiesMailAndEmptying() {
        install();
        LoveList list = LoveList.getInstance();
        // Product 1 with quantity 2 and extra 11, plus product 5 with quantity 1 and no extras,
        // give two rows.
        list.addItem(1, 2, new ArrayList<>(Arrays.asList(11)));
        list.addItem(5, 1, null);
        ActivityController<ProductListItem> screen = Robolectric.buildActivity(ProductListItem.class).setup();
        ProductListItem activity = screen.get();
        ViewGroup rows = activity.findViewById(R.id.products_item_list);
        assertEquals(2, rows.getChildCount());
        assertEquals("Salsa barbecue", ((TextView) rows.getChildAt(0).findViewWithTag("val_related_string")).getText().toString());

        ToggleButton edit = (ToggleButton) ((ViewGroup) activity.findViewById(R.id.products_item)).getChildAt(1);
        // The toggle is the second child of the products_item header. Switching it on widens the
        // quantity buttons to weight 1.
        edit.performClick();
        assertEquals(1f, ((LinearLayout.LayoutParams) rows.getChildAt(0).findViewWithTag("expandable_qty_btn").getLayoutParams()).weight, 0f);

        // "+" on row 0 raises 2 to 3. "-" on row 1 takes 1 to 0, which drops that row and its
        // item, leaving one pending item with a total quantity of 3.
        row(rows, 0, "+").performClick();
        assertEquals("3", ((TextView) rows.getChildAt(0).findViewWithTag("counter")).getText().toString());
        row(rows, 1, "-").performClick();
        assertEquals(1, rows.getChildCount());
        assertEquals(1, list.getPendingItems().size());
        assertEquals(Integer.valueOf(3), list.getTotalQuantity());

        int adapterRows = ((TableRowsView) rows).getAdapter().getCount();
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT. Its body
        // lists the remaining item with its quantity, title and extra, and sending must not add or
        // remove adapter rows.
        activity.SendEmail(null);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(" 3x Big Burger - Salsa barbecue\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(adapterRows, ((TableRowsView) rows).getAdapter().getCount());
        assertEquals(1, rows.getChildCount());

        // Pausing writes the pending items to the file named by AppConfig.LOVELIST_FILENAME.
        // Resuming must not duplicate the single row.
        screen.pause();
        List<?> saved = (List<?>) FileStorage.readObject(AppConfig.LOVELIST_FILENAME.getValue(), RuntimeEnvironment.getApplication());
        assertEquals(1, saved.size());
        screen.resume();
        assertEquals(1, rows.getChildCount());

        activity.emptyList(null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // AlertDialog delivers button clicks through a Handler message, so the main looper is
        // idled before the check. The negative button keeps the item.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getPendingItems().size());
        activity.emptyList(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button empties LoveList, removes every row and shows the empty-list text.
        assertTrue(list.getPendingItems().isEmpty());
        assertEquals(0, rows.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptylistText).getVisibility());
    }
}
