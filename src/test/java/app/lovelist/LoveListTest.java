/*
 * Tests LoveList, which keeps pending lines keyed by product id plus extras, and a separate set of
 * loved products. Adding under a matching key merges quantities, and a quantity of zero removes
 * the line. saveItems and loadItems round-trip both kinds through a Context. The second test shows
 * the two collections are independent: clearing pending lines leaves the hearts in place, and
 * addSpecialItem toggles a heart.
 */
package app.lovelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoveListTest {

    /**
     * Wraps the ids in an ArrayList, the type addItem takes for extras.
     */
    private static ArrayList<Integer> extras(Integer... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    @Test
    public void quantitiesMergeBySortedExtrasAndZeroRemoves() {
        LoveList list = new LoveList();
        // Extras [3,1] and [1,3] give the same key, so this add and the next merge into quantity
        // 3. Extras [1] make a second line of 1, and product 6 at zero adds nothing, which gives
        // two lines and a total of 4.
        list.addItem(5, 2, extras(3, 1));
        list.addItem(5, 1, extras(1, 3));
        list.addItem(5, 1, extras(1));
        list.addItem(6, 0, null);
        assertEquals(2, list.getPendingItems().size());
        assertEquals(Integer.valueOf(3), list.getPendingItems().get(0).getQuantity());
        assertEquals(Integer.valueOf(4), list.getTotalQuantity());

        // Zero on an existing key removes that line. The merged line that is left is set to 7,
        // then to 0, which removes it too.
        list.addItem(5, 0, extras(1));
        assertEquals(1, list.getPendingItems().size());
        String key = list.getPendingItems().get(0).getHashKey();
        list.updateQuantity(key, 7);
        assertEquals(Integer.valueOf(7), list.getTotalQuantity());
        list.updateQuantity(key, 0);
        assertTrue(list.getPendingItems().isEmpty());
    }

    @Test
    public void lovedItemsStayApartFromPendingOnes() {
        Context context = RuntimeEnvironment.getApplication();
        LoveList list = new LoveList();
        // True means the heart was added. The same call on id 1 further down returns false and
        // removes it.
        assertTrue(list.addSpecialItem(1));
        list.addItem(1, 2, null);
        assertEquals(Integer.valueOf(2), list.getTotalQuantity());
        assertEquals(1, list.getPendingItems().size());

        // Taking a product without extras to 0 in my list removes that line, not the heart.
        list.updateQuantity(list.getPendingItems().get(0).getHashKey(), 0);
        assertTrue(list.getPendingItems().isEmpty());
        assertNotNull(list.findItemById(1));

        list.addItem(2, 1, null);
        list.saveItems(context);
        // Only pending lines go. The saved copy still holds product 2 and the heart for 1, which
        // loadItems brings back.
        list.removePendingItems();
        assertTrue(list.getPendingItems().isEmpty());
        assertNotNull(list.findItemById(1));
        assertFalse(list.addSpecialItem(1));
        assertNull(list.findItemById(1));

        // An empty list reads the saved one back.
        list.loadItems(context);
        assertEquals(Integer.valueOf(2), list.getPendingItems().get(0).getId());
        assertNotNull(list.findItemById(1));
    }
}
