/*
 * Holds one shared set of allergens as a sparse map from numeric id to name. Callers add, remove
 * and test ids, count them, or join the ids into a string. A static lookup picks the drawable for
 * an allergen id in a plain or a selected style.
 */
package app.product;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lorvinia.android.mcdonalds.R;

public class AllergenManager {
    private static AllergenManager instance;
    private SparseArray<String> names = new SparseArray<>();

    public static AllergenManager getInstance() {
        if(instance == null) {
            instance = new AllergenManager();
        }
        return instance;
    }

    public Integer getCount(){
        return names.size();
    }

    /**
     * SparseArray keeps its keys in ascending order, so adding 5 and then 2 and joining with ","
     * gives "2,5". An empty set yields "".
     */
    public String joinIds(String separator) {

        if(names.size() > 0) {
            Integer[] allergens= new Integer[names.size()];
            for(int i=0; i<names.size(); i++){
                allergens[i] = names.keyAt(i);
            }

            return TextUtils.join(separator,allergens);
        }
        return "";
    }

    public void addAllergen(Integer id,String name) {
        names.put(id,name);
    }

    /**
     * Tests the stored name rather than the key alone, so an id added with a null name reports
     * false.
     */
    public boolean hasAllergen(Integer id) {
        return names.get(id) != null;
    }

    public void removeAllergen(Integer id) {
        names.delete(id);
    }
    /**
     * Icons map
     */
    public static int getAllergenIcon(int id, Boolean selected) {
        switch (id) {
            case 1:
                return selected ? R.drawable.glutine_white: R.drawable.glutine;
            case 2:
                return selected ? R.drawable.crostacei_white: R.drawable.crostacei;
            case 3:
                return selected ? R.drawable.uova_white: R.drawable.uova;
            case 4:
                return selected ? R.drawable.pesce_white: R.drawable.pesce;
            case 5:
                return selected ? R.drawable.arachidi_white: R.drawable.arachidi;
            case 6:
                return selected ? R.drawable.soia_white: R.drawable.soia;
            case 7:
                return selected ? R.drawable.latte_white: R.drawable.latte;
            case 8:
                return selected ? R.drawable.frutta_secca_white: R.drawable.frutta_secca;
            case 9:
                return selected ? R.drawable.sedano_white: R.drawable.sedano;
            case 10:
                return selected ? R.drawable.senape_white: R.drawable.senape;
            case 11:
                return selected ? R.drawable.sesamo_white: R.drawable.sesamo;
            case 12:
                return selected ? R.drawable.biossido_zolfo_white: R.drawable.biossido_zolfo;
            case 13:
                return selected ? R.drawable.molluschi_white: R.drawable.molluschi;
            case 14:
                return selected ? R.drawable.lupini_white: R.drawable.lupini;
            default:
                return 0;
        }
    }
}
