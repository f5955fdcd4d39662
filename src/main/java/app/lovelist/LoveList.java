package app.lovelist;

import android.content.Context;

import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;

import java.util.ArrayList;

/**
 * Singleton list of normal items (quantity plus extras) and special items (toggled, one per key).
 * Changes stay in memory until saveItems is called.
 */
public class LoveList {
    private static LoveList instance;

    private ArrayList<LoveListItem> items = new ArrayList<>();


    public static LoveList getInstance() {
        if (instance == null) {
            instance = new LoveList();
        }
        return instance;
    }

    /**
     * Apply a filter
     * @param special boolean
     * @return filtered items
     */
    private ArrayList<LoveListItem> filterItems(Boolean special) {
        ArrayList<LoveListItem> output = new ArrayList<>();
        for (LoveListItem item : items) {
            if (item.getSpecial().equals(special)) {
                output.add(item);
            }
        }
        return output;
    }

    /**
     * Find Items into LoveList Group using an ID
     * @param id product ID
     * @return LoveListItem
     */
    public LoveListItem findItemById(Integer id) {
        // Only special items are searched, so a normal item with the same id never matches.
        ArrayList<LoveListItem> specialItems = filterItems(true);
        for (LoveListItem item : specialItems) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Load previously saved items
     * @param context application context
     */
    public void loadItems(Context context) {
        // The file is read only while the list is empty. A null read creates an empty list and
        // saves it.
        if (items.size() <= 0) {
            items = (ArrayList) FileStorage.readObject(AppConfig.LOVELIST_FILENAME.getValue(),context);

            if (items == null) {
                items = new ArrayList<>();
                saveItems(context);
            }
        }
    }

    /**
     * Add a normal item to list
     * @param id product id
     * @param quantity quantity
     * @param extras extras
     */
    public void addItem(Integer id, Integer quantity, ArrayList<Integer> extras) {
        if (id != null) {
            // The key covers the id plus the sorted extras. So id 5 with extras [3,1] merges into
            // an existing line for id 5 with [1,3].
            LoveListItem keygen = new LoveListItem(id, false, quantity, extras);

            boolean itemIsFound = false;

            for (int idx = 0; idx < items.size(); idx++) {
                if (items.get(idx).getSpecial().equals(false) && items.get(idx).getHashKey().equals(keygen.getHashKey())) {
                    // A positive quantity is added to the matching line. Zero or less removes that
                    // line. A new line is created only for a positive quantity.
                    if (quantity > 0) {
                        items.get(idx).setQuantity(items.get(idx).getQuantity() + quantity);
                    } else {
                        items.remove(idx);
                    }

                    itemIsFound = true;
                    break;
                }
            }

            if (!itemIsFound && quantity>0) {
                items.add(keygen);
            }
        }

    }

    /**
     * Update quantity of an item, if quantity is not positive the item will be removed
     * @param hashKey product key
     * @param quantity quantity
     */
    public void updateQuantity(String hashKey, Integer quantity) {
        for (int idx = 0; idx < items.size(); idx++) {
            // Only normal items: a loved (special) item with no extras has the same key.
            if (items.get(idx).getSpecial().equals(false) && items.get(idx).getHashKey().equals(hashKey)) {
                if (quantity > 0) {
                    items.get(idx).setQuantity(quantity);
                } else {
                    items.remove(idx);
                }
            }
        }
    }

    /**
     * Toggle a special item from product list
     *
     * @param id product id
     * @return true if the item was added, false if it was removed
     */
    public Boolean addSpecialItem(Integer id) {
        if (id != null) {
            // Special items always carry quantity 1 and no extras.
            LoveListItem keygen = new LoveListItem(id, true, 1, null);
            for (int idx = 0; idx < items.size(); idx++) {
                if (items.get(idx).getSpecial().equals(true) && items.get(idx).getHashKey().equals(keygen.getHashKey())) {
                    items.remove(idx);
                    return false;
                }
            }

            // ArrayList.add returns true, so the result is true when added, false when removed,
            // and null only for a null id.
            return items.add(keygen);
        }
        return null;
    }

    /**
     * Returns all normal items
     *
     * @return LoveListItem
     */
    public ArrayList<LoveListItem> getPendingItems() {
        return filterItems(false);
    }

    /**
     * Save all items
     *
     * @param context application Context
     */
    public void saveItems(Context context) {
        FileStorage.saveObject(AppConfig.LOVELIST_FILENAME.getValue(), items ,context);
    }

    /**
     * Removes any normal item
     */
    public void removePendingItems() {

        // Only special items are kept, in the same list object. The change is not saved until
        // saveItems is called.
        ArrayList<LoveListItem> newItems = new ArrayList<>();
        for(LoveListItem item : items) {
            if(item.getSpecial().equals(true)) {
                newItems.add(item);
            }
        }
        items.clear();
        items.addAll(newItems);
    }

    /**
     * Returns the total quantity of all normal items
     * @return int
     */
    public Integer getTotalQuantity() {
        Integer qty = 0;

        for (LoveListItem item : items) {
            if (item.getSpecial().equals(false)) {
                // Only normal quantities count. Lines of 2 and 3 plus any special item give 5.
                qty += item.getQuantity();
            }
        }
        return qty;
    }
}
