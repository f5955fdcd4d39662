/*
 * Keeps one shared store of product filter state: a fixed list of five filter names, the filters
 * the user has selected, and text labels keyed by filter name. Callers add, remove, replace or
 * join the selection and read the labels back by key.
 */
package app.product;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterManager {

    private static FilterManager instance;
    private ArrayList<String> selectedFilters = new ArrayList<>();
    private ArrayList<String> defaultFilters = new ArrayList<>();
    private ArrayList<String> filters = new ArrayList<>();
    private ArrayList<String> allFilters = new ArrayList<>();
    private HashMap<String,String> labels = new HashMap<>();

    public static FilterManager getInstance() {
        if(instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    /**
     * Fills the list with the five names when it is empty. If a caller clears the returned list,
     * the next call fills it again.
     */
    public ArrayList<String> getFilters() {
        if(filters.size() == 0){
            filters.add("manzo");
            filters.add("pollo");
            filters.add("pesce");
            filters.add("snack");
            filters.add("verdura");
        }
        return filters;
    }


    public void addSelected(String value){
        selectedFilters.add(value);
    }
    public void putLabel(String key,String value) {
        labels.put(key,value);
    }

    /**
     * Keeps the caller's list itself, so later addSelected and removeSelected calls change that
     * same list.
     */
    public void setSelected(ArrayList<String> selected) {
        selectedFilters = selected;
    }

    /**
     * Joins in selection order; ["manzo", "pollo"] with "," gives "manzo,pollo".
     */
    public String joinSelected(String separator){
        return TextUtils.join(separator, selectedFilters.toArray());
    }

    public ArrayList<String> getDefaultFilters() {
        if(defaultFilters.size() == 0) {
            defaultFilters.clear();
            defaultFilters.add("manzo");
            defaultFilters.add("pollo");
            defaultFilters.add("pesce");
            defaultFilters.add("snack");
            defaultFilters.add("verdura");
        }
        return defaultFilters;
    }

    public String getLabel(String key) {
        return labels.get(key);
    }

    public ArrayList<String> getSelected(){
        return selectedFilters;
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry.
     */
    public void removeSelected(String key){
        selectedFilters.remove(key);
    }

    public void removeLabel(String key) {
        labels.remove(key);
    }
}
