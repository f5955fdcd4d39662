/*
 * Checks the products menu against the server's raw reply, which ProductsTestData.served fetches
 * directly. The first load must build one row per distinct category, save the reply encrypted as
 * mcd_product.json, and clear the image cache in the files dir. Pausing and resuming must then
 * send the saved hash as the h parameter and, on the short reply, keep both the products and the
 * cache. Finally, a tap on a category and then on its first product must open the detail screen
 * for that product's id.
 */
package com.lorvinia.mcd.activities.products;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.core.system.FileStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.api.request.ProductRequest;
import app.product.ProductManager;
import standin.StandInServer;

/** The products menu: categories from the server, saved products, the stored hash, a tap opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class ProductsHomeMenuTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void menuComesFromServerIsSavedAsksWithHashAndOpensProduct() throws Exception {
        install();
        Context app = RuntimeEnvironment.getApplication();
        // The test creates a file under cache/ so it can see whether the menu clears the image
        // cache.
        File cached = new File(app.getFilesDir(), "cache/old.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        ActivityController<ProductsHomeMenu> menu = Robolectric.buildActivity(ProductsHomeMenu.class).setup();
        ViewGroup rows = (ViewGroup) ((ViewGroup) menu.get().findViewById(R.id.products_main_menu)).getChildAt(0);
        // The rows arrive from a background request, so the test polls until at least one row is
        // drawn.
        waitFor("the menu", () -> rows.getChildCount() > 0);

        JSONObject served = ProductsTestData.served();
        JSONArray products = served.getJSONArray("products");
        // The menu groups products by category, so the number of distinct category ids in the
        // reply is the number of rows to expect.
        Set<Integer> categories = new HashSet<>();
        for (int i = 0; i < products.length(); i++) {
            categories.add(products.getJSONObject(i).getJSONObject("category").getInt("id"));
        }
        assertEquals(categories.size(), rows.getChildCount());
        String hash = served.getJSONObject("meta").getString("hash");
        JSONObject saved = new JSONObject(FileStorage.readEncrypted("mcd_product.json", app));
        assertEquals(hash, saved.getJSONObject("meta").getString("hash"));
        assertEquals(products.length(), saved.getJSONArray("products").length());
        assertFalse("new products clear the image cache", cached.exists());

        // Back on the screen: the stored hash goes out as h, the short reply keeps products and images.
        assertTrue(cached.createNewFile());
        menu.pause().resume();
        // The request keeps a value under "call", and the test waits until that value contains h=
        // followed by the stored hash.
        waitFor("the reply to h", () -> String.valueOf(ProductRequest.getInstance().getResponseHolder().getValue("call"))
                .contains("h=" + hash));
        assertEquals(products.length(), ProductManager.getInstance().getProducts().size());
        // The file was created again before the resume and still exists, so the short reply left
        // the cache alone.
        assertTrue(cached.exists());
        assertEquals(categories.size(), rows.getChildCount());

        // Open the first category, tap its first product.
        rows.getChildAt(0).performClick();
        // The expanded category holds a view tagged itemExpandedScroll, and its first child is the
        // strip of product views.
        ViewGroup strip = (ViewGroup) ((ViewGroup) rows.getChildAt(0).findViewWithTag("itemExpandedScroll")).getChildAt(0);
        strip.getChildAt(0).performClick();
        Intent next = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(ProductsSingleItem.class.getName(), next.getComponent().getClassName());
        // This relies on the reply's first product belonging to the first category row and coming
        // first within it.
        assertEquals(products.getJSONObject(0).get("id").toString(), next.getStringExtra("MCD_PID"));
    }
}
