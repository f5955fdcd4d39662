/*
 * Drives the nutrition screen for the product whose id comes in the MCD_PID extra, after
 * ProductsTestData has loaded the served products. One test reads the eight-row nutrition table
 * and the fourteen allergen rows. A second gives the allergen strip its adapter again and then
 * detaches the strip. A third passes an id with no product, and the activity then finishes itself.
 */
package com.lorvinia.mcd.activities.products;

import static com.lorvinia.mcd.AppTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.HLinearWeightedList;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Nutrition info: the nutrition table and every allergen, present and trace ones marked. */
@RunWith(RobolectricTestRunner.class)
public class InfoNutritionalTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
        ProductsTestData.load();
    }

    /**
     * The row layouts are tagged instead of given ids, so the child is found by its tag and its
     * shown text is returned.
     */
    private static String text(View row, String tag) {
        return ((TextView) row.findViewWithTag(tag)).getText().toString();
    }

    /**
     * Returns the resource id that the tagged ImageView's drawable was created from, read through
     * the Robolectric shadow.
     */
    private static int image(View row, String tag) {
        return shadowOf(((ImageView) row.findViewWithTag(tag)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsNutritionTableAndAllergensWithTraces() {
        install();
        Intent intent = new Intent().putExtra("MCD_PID", "1");
        InfoNutritional info = Robolectric.buildActivity(InfoNutritional.class, intent).setup().get();

        // Big Burger, 215 g: 503 kcal a serving, 234 kcal in 100 g, 25% of 2000 kcal.
        ViewGroup table = info.findViewById(R.id.nutritional_info);
        assertEquals(8, table.getChildCount());
        View cal = table.getChildAt(0);
        assertEquals("Energia (kcal)", text(cal, "info_name"));
        assertEquals("503kcal", text(cal, "per_porzione"));
        // 503 kcal for 215 g gives 503 × 100 / 215 ≈ 233.95, which is shown rounded as 234.
        assertEquals("234kcal", text(cal, "per_100g"));
        // 503 / 2000 ≈ 25.15 %, so the label and the progress bar both carry 25.
        assertEquals("25%", text(cal, "text_progress"));
        assertEquals(25, ((ProgressBar) cal.findViewWithTag("progress_bar")).getProgress());
        View fat = table.getChildAt(1);
        assertEquals("25g", text(fat, "per_porzione"));
        // Row 5 keeps its progress bar but makes it INVISIBLE and not GONE, so the bar still takes
        // up its space in the row.
        assertEquals(View.INVISIBLE, table.getChildAt(5).findViewWithTag("progress_bar").getVisibility()); // fibre

        // All 14 allergens; gluten present, crustaceans absent, sesame as traces.
        ViewGroup allergens = info.findViewById(R.id.allergeni);
        assertEquals(14, allergens.getChildCount());
        View gluten = allergens.getChildAt(0);
        assertEquals("Glutine", text(gluten, "nome_allergene"));
        assertEquals(R.drawable.glutine, image(gluten, "image_allergene"));
        // The level drawable tells the three cases apart: a filled circle when the allergen is
        // present, the transparent colour when it is absent (row 1), and a bordered circle for
        // traces (row 10).
        assertEquals(R.drawable.circle_allergene_active, image(gluten, "level_allergene"));
        assertEquals(R.color.transparent, image(allergens.getChildAt(1), "level_allergene"));
        assertEquals(R.drawable.circle_allergene_border, image(allergens.getChildAt(10), "level_allergene"));
    }

    @Test
    public void theAllergenStripRebindsItsAdapterAndLetsItGoWhenDetached() {
        install();
        InfoNutritional info = Robolectric.buildActivity(InfoNutritional.class, new Intent().putExtra("MCD_PID", "1")).setup().get();
        HLinearWeightedList allergens = info.findViewById(R.id.allergeni);
        BindingAdapter adapter = allergens.getAdapter();
        // Setting the same adapter again and firing a change must still leave exactly one row per
        // allergen, with no rows doubled.
        allergens.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        assertEquals(14, allergens.getChildCount());

        ((ViewGroup) allergens.getParent()).removeView(allergens);
        // Once the strip is out of the window, an adapter change no longer builds rows, and the
        // strip holds none.
        adapter.notifyDataSetChanged();
        assertEquals(0, allergens.getChildCount());
    }

    @Test
    public void unknownProductTellsAndCloses() {
        install();
        // 999 matches none of the loaded products, so the screen has nothing to show and closes.
        Intent intent = new Intent().putExtra("MCD_PID", "999");
        InfoNutritional info = Robolectric.buildActivity(InfoNutritional.class, intent).setup().get();
        assertTrue(info.isFinishing());
    }
}
