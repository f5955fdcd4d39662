/*
 * Drives the product detail screen for a meal with sizes and tabbed choices. The first test opens
 * product 14 and toggles the heart in LoveList. It then picks a size, a side and an extra, adds
 * the item, and checks the links to the list, the nutrition screen and the store finder. The
 * second test adds a copy of product 14 to ProductManager as product 99. It checks that a chosen
 * size survives pause and resume, and that after a new intent only product 99's own groups feed
 * the added item.
 */
package com.lorvinia.mcd.activities.products;

import static com.lorvinia.mcd.AppTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.stores.RistorantiHomeActivity;
import com.lorvinia.mcd.gui.ProductHorizontalScrollView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.content.model.JsonWrapper;
import app.lovelist.LoveList;
import app.lovelist.LoveListItem;
import app.product.ProductManager;
import standin.StandInServer;

/** The product detail: sizes, tabs, extras, the heart, add to my list and the links. */
@RunWith(RobolectricTestRunner.class)
public class ProductsSingleItemTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
        ProductsTestData.load();
    }

    /**
     * Gives the resource id of the heart image's current drawable: icon_heart_green while the
     * product is in LoveList, icon_heart_grey when it is not.
     */
    private static int heart(ProductsSingleItem detail) {
        ImageView love = detail.findViewById(R.id.loveButton);
        return shadowOf(love.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuDetailTogglesHeartAndAddsChosenItemsToList() throws Exception {
        install();
        Intent intent = new Intent().putExtra("MCD_PID", "14");
        ProductsSingleItem detail = Robolectric.buildActivity(ProductsSingleItem.class, intent).setup().get();
        assertEquals("Menu Big Burger", ((TextView) detail.findViewById(R.id.product_title)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.message).getVisibility());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.sizesContainer)).getChildCount());
        ViewGroup tabs = detail.findViewById(R.id.tabWrapper);
        // Three of the tabs come from the product's groups and one holds the extras. The strip
        // below shows the products of the selected tab, and there is one at first.
        assertEquals(4, tabs.getChildCount()); // Panino, Contorno, Bevanda, extras
        ViewGroup strip = ((ProductHorizontalScrollView) detail.findViewById(R.id.productsTabScroll)).container;
        assertEquals(1, strip.getChildCount());

        // The heart toggles the loved item.
        detail.findViewById(R.id.loveButton).performClick();
        assertNotNull(LoveList.getInstance().findItemById(14));
        assertEquals(R.drawable.icon_heart_green, heart(detail));
        detail.findViewById(R.id.loveButton).performClick();
        assertNull(LoveList.getInstance().findItemById(14));
        assertEquals(R.drawable.icon_heart_grey, heart(detail));

        // Large size, its second side dish, then the sauce from the extras tab.
        ((ViewGroup) detail.findViewById(R.id.sizesContainer)).getChildAt(1).performClick();
        // After the second size is picked, the side tab offers two products, and the second one is
        // tapped to replace the first.
        tabs.getChildAt(1).performClick();
        assertEquals(2, strip.getChildCount());
        assertEquals("Patatine grandi", ((TextView) strip.getChildAt(0).findViewWithTag("product_name")).getText().toString());
        strip.getChildAt(1).performClick();
        tabs.getChildAt(3).performClick();
        assertEquals(1, strip.getChildCount());
        // Tapping the only extra selects it, and the extras tab's tab_number then counts 1 chosen
        // extra.
        strip.getChildAt(0).performClick();
        assertEquals("1", ((TextView) tabs.getChildAt(3).findViewWithTag("tab_number")).getText().toString());

        detail.findViewById(R.id.add).performClick();
        LoveListItem item = LoveList.getInstance().getPendingItems().get(0);
        assertEquals(Integer.valueOf(14), item.getId());
        // The list item holds one chosen id per group followed by the picked extra: four ids for
        // three groups and one extra.
        assertEquals(Arrays.asList(1, 6, 13, 11), item.getExtras());
        assertEquals(ProductListItem.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Both handlers accept a null View here; each one starts its screen, and the test consumes
        // the intents in order.
        detail.InfoNutrizionali(null);
        Intent info = shadowOf(detail).getNextStartedActivity();
        assertEquals(InfoNutritional.class.getName(), info.getComponent().getClassName());
        assertEquals("14", info.getStringExtra("MCD_PID"));
        detail.searchButtonClick(null);
        Intent stores = shadowOf(detail).getNextStartedActivity();
        assertEquals(RistorantiHomeActivity.class.getName(), stores.getComponent().getClassName());
        // MCD_NEAREST_STORE asks the finder to search around the user's own position.
        assertTrue(stores.getBooleanExtra("MCD_NEAREST_STORE", false));
    }

    @Test
    public void sizeAndTabChoicesFollowTheProductShown() throws Exception {
        install();
        // Passing the product through toString and a new JSONObject gives a separate tree, so
        // editing it leaves product 14 unchanged.
        JSONObject json = new JSONObject(ProductManager.getInstance().getProductById(14).toString());
        // The groups are written with single quotes and turned into valid JSON by replace. The
        // copy has one size, Medio, with two groups that hold products 2 and 5.
        json.put("id", 99).put("title", "Menu Chicken Burger").put("related_groups", new JSONArray((
                "[{'id':1,'title':'Medio','related':[{'id':1,'title':'Panino','related':[{'related_id':2,'extras_id':[]}]},"
                + "{'id':2,'title':'Contorno','related':[{'related_id':5,'extras_id':[]}]}]}]").replace('\'', '"')));
        JsonWrapper chicken = new JsonWrapper(json);
        // The copy goes into the product list that ProductManager shares across tests, so the
        // finally block takes it out again.
        ProductManager.getInstance().getProducts().add(chicken);
        try {
            ActivityController<ProductsSingleItem> screen =
                    Robolectric.buildActivity(ProductsSingleItem.class, new Intent().putExtra("MCD_PID", "14")).setup();
            ViewGroup sizes = screen.get().findViewById(R.id.sizesContainer);
            sizes.getChildAt(1).performClick();
            // Back on the screen, the chosen size still shows as chosen.
            screen.pause().resume();
            // A background created from grayborder_border_thin_white_bg marks the chosen size, and
            // it must still be there after pause and resume.
            assertEquals(R.drawable.grayborder_border_thin_white_bg,
                    shadowOf(sizes.getChildAt(1).getBackground()).getCreatedFromResId());

            // Another menu with one size and two groups: only its own choices go to the list.
            screen.pause().newIntent(new Intent().putExtra("MCD_PID", "99")).resume();
            // The same activity receives a new intent, which checks that the choices made for
            // product 14 do not carry over to product 99.
            assertEquals("Menu Chicken Burger", ((TextView) screen.get().findViewById(R.id.product_title)).getText().toString());
            screen.get().findViewById(R.id.add).performClick();
            LoveListItem added = null;
            for (LoveListItem item : LoveList.getInstance().getPendingItems()) {
                if (item.getId() == 99) added = item;
            }
            // Each group holds a single product, so the extras are just their related ids, 2 and
            // 5, with nothing left over from the two-size menu.
            assertEquals(Arrays.asList(2, 5), added.getExtras());
        } finally {
            ProductManager.getInstance().getProducts().remove(chicken);
            LoveList.getInstance().removePendingItems();
        }
    }
}
