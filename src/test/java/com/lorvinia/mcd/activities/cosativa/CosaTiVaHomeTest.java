/*
 * Tests the suggestion screen end to end. With nothing stored, it downloads and stores the
 * products. The toggles, meal, hunger bar and allergens then shape the query it sends, and the
 * first suggestion opens the product with a way back. FilterManager and AllergenManager are shared
 * singletons, so a screen built later shows the choices an earlier one made.
 */
package com.lorvinia.mcd.activities.cosativa;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.products.ProductsHomeMenu;
import com.lorvinia.mcd.activities.products.ProductsSingleItem;
import com.lorvinia.mcd.core.system.FileStorage;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import app.api.request.ServiceClient;
import app.product.AllergenManager;
import app.product.FilterManager;
import app.product.ProductManager;
import standin.StandInServer;

/** "Cosa ti va": products downloaded when none are stored, the choices sent, the first suggestion opened. */
@RunWith(RobolectricTestRunner.class)
public class CosaTiVaHomeTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    private static boolean checked(CosaTiVaHome home, int id) {
        return ((ToggleButton) home.findViewById(id)).isChecked();
    }

    @Test
    public void queryOpensFirstSuggestionWithHeader() throws Exception {
        install();
        ActivityController<CosaTiVaHome> screen = Robolectric.buildActivity(CosaTiVaHome.class).setup();
        CosaTiVaHome home = screen.get();
        // Products are fetched when none are stored; after the wait they must also be saved under
        // mcd_product.json.
        waitFor("the products", () -> ProductManager.getInstance().getProducts() != null);
        assertNotNull(FileStorage.readEncrypted("mcd_product.json", RuntimeEnvironment.getApplication()));
        // The defaults are beef, chicken and vegetables on, with + shown while no allergen is set.
        assertTrue(checked(home, R.id.manzo) && checked(home, R.id.pollo) && checked(home, R.id.verdura));
        assertEquals("+", ((TextView) home.findViewById(R.id.number_my_allergen)).getText().toString());

        // No chicken, lunch, very hungry, allergic to sesame.
        home.findViewById(R.id.pollo).performClick();
        home.findViewById(R.id.pranzo).performClick();
        SeekBar hunger = home.findViewById(R.id.volume_bar);
        // setProgress alone does not call onStopTrackingTouch, which Android calls only at the end
        // of a drag, so the test calls it to make the screen take the new value.
        hunger.setProgress(hunger.getMax());
        shadowOf(hunger).getOnSeekBarChangeListener().onStopTrackingTouch(hunger);
        AllergenManager.getInstance().addAllergen(11, "Sesamo");
        // Pausing and resuming makes the screen read the allergen list again, so the counter shows
        // 1.
        screen.pause().resume();
        assertEquals("1", ((TextView) home.findViewById(R.id.number_my_allergen)).getText().toString());
        // Unchecking chicken leaves these four food filters selected, in this order, out of five
        // defaults.
        assertEquals(Arrays.asList("manzo", "pesce", "snack", "verdura"), FilterManager.getInstance().getSelected());
        assertEquals(5, FilterManager.getInstance().getDefaultFilters().size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pranzo).findViewWithTag("selector").getVisibility());

        home.setQuery(null);
        waitFor("the suggestion", () -> shadowOf(home).peekNextStartedActivity() != null);
        // The last call's url is decoded so its query can be matched as plain text. Foods are
        // joined by commas, followed by when, hungry at the bar's maximum and the allergen id,
        // with fields split by semicolons.
        String call = URLDecoder.decode(ServiceClient.getInstance().getResponseHolder().getValue("call").toString(), "UTF-8");
        assertTrue(call, call.contains("q=what:manzo,pesce,snack,verdura;when:pranzo;hungry:" + hunger.getMax() + ";allergene:11"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductsSingleItem.class.getName(), next.getComponent().getClassName());
        // The first suggestion's product id, 14, is passed as MCD_PID.
        assertEquals("14", next.getStringExtra("MCD_PID"));
        assertTrue(home.isFinishing());

        ActivityController<ProductsSingleItem> detail = Robolectric.buildActivity(ProductsSingleItem.class, next).setup();
        assertEquals("Menu Big Burger", ((TextView) detail.get().findViewById(R.id.product_title)).getText().toString());
        // A product reached from this screen shows the message strip. Clicking it goes back to the
        // suggestion screen, while back opens the product menu.
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.message).getVisibility());
        detail.get().findViewById(R.id.message).performClick();
        assertEquals(CosaTiVaHome.class.getName(), shadowOf(detail.get()).getNextStartedActivity().getComponent().getClassName());
        detail.get().onBackPressed();
        assertEquals(ProductsHomeMenu.class.getName(), shadowOf(detail.get()).getNextStartedActivity().getComponent().getClassName());

        // Coming back, the toggles show the choices that are sent.
        CosaTiVaHome again = Robolectric.buildActivity(CosaTiVaHome.class).setup().get();
        // A new screen reads the filters kept by FilterManager, so chicken stays off.
        assertFalse(checked(again, R.id.pollo));
        assertTrue(checked(again, R.id.manzo) && checked(again, R.id.pesce) && checked(again, R.id.snack) && checked(again, R.id.verdura));
        assertEquals(Arrays.asList("manzo", "pesce", "snack", "verdura"), FilterManager.getInstance().getSelected());

        // A filter read from data (not the same string object as the literal) checks its own toggle.
        ArrayList<String> filters = FilterManager.getInstance().getFilters();
        ArrayList<String> saved = new ArrayList<>(filters);
        filters.clear();
        // getFilters gives the list that refreshToggles reads. The string from JSON is a different
        // object from the "pollo" literal, so the toggle must be matched by equals, not by ==.
        filters.add(new JSONArray("[\"pollo\"]").getString(0));
        try {
            again.refreshToggles(true);
            assertTrue(checked(again, R.id.pollo));
        } finally {
            // The list is restored even when the assertion fails, because the singleton outlives
            // this test.
            filters.clear();
            filters.addAll(saved);
        }
    }
}
