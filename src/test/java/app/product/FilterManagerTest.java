/*
 * FilterManager keeps a default filter list, a selected list in tap order and a label map. Editing
 * the selection must leave the defaults untouched.
 */
package app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

    @Test
    public void selectionJoinsInTapOrderAndLeavesDefaultsAlone() {
        FilterManager filters = new FilterManager();
        assertEquals(filters.getFilters(), filters.getDefaultFilters());
        assertEquals("", filters.joinSelected(","));

        // The selection starts as a copy of the defaults. Removing pollo and manzo and then
        // re-adding manzo puts manzo last in the join, while the defaults keep their order.
        filters.setSelected(new ArrayList<>(filters.getDefaultFilters()));
        filters.removeSelected("pollo");
        filters.removeSelected("manzo");
        filters.addSelected("manzo");
        assertEquals("pesce,snack,verdura,manzo", filters.joinSelected(","));
        assertEquals(Arrays.asList("manzo", "pollo", "pesce", "snack", "verdura"), filters.getDefaultFilters());

        // After removeLabel, getLabel returns null for that key.
        filters.putLabel("when", "cena");
        filters.removeLabel("when");
        assertNull(filters.getLabel("when"));
    }
}
