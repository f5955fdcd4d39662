/*
 * Checks the static icon map: allergen ids 1 through 14 each have a plain drawable and a "_white"
 * one for the selected state, and ids outside that range give 0. The second test covers the
 * instance set of chosen allergens, which joins in ascending id order whatever the insertion
 * order.
 */
package app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvinia.android.mcdonalds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AllergenManagerTest {

    @Test
    public void eachAllergenHasItsOwnIconPerState() {
        Context context = RuntimeEnvironment.getApplication();
        Set<Integer> icons = new HashSet<>();
        for (int id = 1; id <= 14; id++) {
            for (boolean selected : new boolean[] {false, true}) {
                int icon = AllergenManager.getAllergenIcon(id, selected);
                // getDrawable throws for an unknown resource id, so a wrong mapping fails here and
                // not only as a mismatch.
                context.getDrawable(icon);
                icons.add(icon);
                String name = context.getResources().getResourceEntryName(icon);
                assertEquals(selected, name.endsWith("_white"));
            }
        }
        // 14 ids times two states, all distinct, so no two allergens or states share an icon.
        assertEquals(28, icons.size());
        assertEquals(R.drawable.glutine, AllergenManager.getAllergenIcon(1, false));
        assertEquals(R.drawable.lupini_white, AllergenManager.getAllergenIcon(14, true));
        assertEquals(0, AllergenManager.getAllergenIcon(0, false));
        assertEquals(0, AllergenManager.getAllergenIcon(15, true));
    }

    @Test
    public void chosenAllergensJoinInIdOrder() {
        AllergenManager chosen = new AllergenManager();
        assertEquals("", chosen.joinIds(","));
        chosen.addAllergen(7, "Latte");
        chosen.addAllergen(1, "Glutine");
        // A null name still registers id 3 for joining, though hasAllergen reports false for it.
        // After its removal, 1 and 7 give a count of 2.
        chosen.addAllergen(3, null);
        assertFalse(chosen.hasAllergen(3));
        assertEquals("1,3,7", chosen.joinIds(","));
        chosen.removeAllergen(3);
        assertTrue(chosen.hasAllergen(7));
        assertEquals(Integer.valueOf(2), chosen.getCount());
    }
}
