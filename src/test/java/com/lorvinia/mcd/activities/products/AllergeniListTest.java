/*
 * Checks the allergen picker against the products loaded by ProductsTestData: its list shows 14
 * rows, and each tap on a row toggles that allergen in the AllergenManager singleton and redraws
 * the row. The test calls StandInServer.ensureStarted and then ProductsTestData.load, and calls
 * install() before it builds the activity.
 */
package com.lorvinia.mcd.activities.products;

import static com.lorvinia.mcd.AppTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.product.AllergenManager;
import standin.StandInServer;

/** The "I am allergic" picker: every allergen, a tap toggles it for the finder. */
@RunWith(RobolectricTestRunner.class)
public class AllergeniListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
        ProductsTestData.load();
    }

    /**
     * Returns the drawable resource that the tagged ImageView in the given row was created from,
     * so icons are compared by resource id and not by bitmap.
     */
    private static int image(ViewGroup list, int row, String tag) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewWithTag(tag)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapsToggleAllergens() {
        install();
        AllergeniList picker = Robolectric.buildActivity(AllergeniList.class).setup().get();
        ViewGroup list = picker.findViewById(R.id.allergeni);
        assertEquals(14, list.getChildCount());
        assertEquals("Uova", ((TextView) list.getChildAt(2).findViewWithTag("nome_allergene")).getText().toString());
        assertEquals(R.drawable.uova, image(list, 2, "image_allergene"));

        // Row 2 maps to allergen id 3 and row 13 to id 14, so these two taps leave "3,14" chosen.
        // A chosen row switches to the white icon and shows the check mark.
        list.getChildAt(2).performClick();
        list.getChildAt(13).performClick();
        AllergenManager chosen = AllergenManager.getInstance();
        assertTrue(chosen.hasAllergen(3));
        assertEquals("3,14", chosen.joinIds(","));
        assertEquals(14, list.getChildCount());
        assertEquals(R.drawable.uova_white, image(list, 2, "image_allergene"));
        assertEquals(R.drawable.check_allergeni, image(list, 2, "level_allergene"));

        // A second tap on the same row clears only that id, which leaves "14". The row gets back
        // its plain icon and the transparent circle.
        list.getChildAt(2).performClick();
        assertFalse(chosen.hasAllergen(3));
        assertEquals("14", chosen.joinIds(","));
        assertEquals(R.drawable.uova, image(list, 2, "image_allergene"));
        assertEquals(R.drawable.circle_allergene_transparent, image(list, 2, "level_allergene"));
    }
}
