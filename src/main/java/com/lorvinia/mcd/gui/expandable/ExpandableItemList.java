/*
 * Lays out one child view per adapter position in a vertical LinearLayout and rebuilds them all
 * whenever the adapter reports a change through ListDataObserver. Each row is tagged with its
 * index and shares one ItemClickHandler, which opens that row's ExpandableItem and closes the
 * others. Switches in the rows are tagged and wired to SwitchCheckedHandler or SwitchClickHandler,
 * which send results to the Context given at construction, so that Context must implement
 * ItemCallback.
 */
package com.lorvinia.mcd.gui.expandable;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;

/**
 * ExpandableItemList Layout
 */
public class ExpandableItemList extends LinearLayout {

    // Adapter
    BindingAdapter adapter;

    /**
     * The switch handlers cast this to ItemCallback; a Context that is not one fails with
     * ClassCastException on the first switch event.
     */
    Context context;

    // Initialisation flag
    private Boolean initialized = false;

    /* Data change observe */
    private final DataSetObserver dataObserver = new ListDataObserver(this);

    /* Items click listener */
    private View.OnClickListener itemClickListener = new ItemClickHandler(this);
    /** Switches checked listener */
    private CompoundButton.OnCheckedChangeListener switchCheckedListener = new SwitchCheckedHandler(this);
    /** Switches click listener */
    private View.OnClickListener switchClickListener = new SwitchClickHandler(this);


    /**
     * Constructor
     */
    public ExpandableItemList(Context context) {
        super(context);
        initList(context);
    }


    /* Constructor 2 */
    public ExpandableItemList(Context context, AttributeSet as) {
        super(context, as);
        initList(context);
    }


    /**
     * Rebuilds item views from the adapter
     */
    final void rebuildItems() {
        this.removeAllViews();

        for (int i = 0; i < this.adapter.getCount(); i++) {
            // No convertView is passed, so every rebuild inflates fresh rows; the Integer index
            // tag set below is what ItemClickHandler compares to find the clicked row.
            View item = this.adapter.getView(i, null, null);

            // Set index tag
            item.setTag(i);

            // Set click listener...
            item.setOnClickListener(this.itemClickListener);

            // Proxy userdata
            bindSwitchListener(item, "userdata_" + i, R.id.mymc_userdata);
            // The userdata tag carries the row index, e.g. row 2 gets userdata_2, which
            // SwitchCheckedHandler parses back; these four social tags are the same in every row,
            // so setSwitchChecked reaches only one switch per tag.
            bindSwitchClick(item, "facebook", R.id.mymc_userFB);
            bindSwitchClick(item, "google", R.id.mymc_userGP);
            bindSwitchClick(item, "instagram", R.id.mymc_userIG);
            bindSwitchClick(item, "twitter", R.id.mymc_userTW);


            // Add...
            this.addView(item, this.getChildCount());
        }
    }


    /* Init list */
    private void initList(Context context) {
        this.context = context;

        this.setOrientation(VERTICAL);
        this.setVerticalScrollBarEnabled(false);
    }

    private void bindSwitchListener(View item, String id, int rid) {
        Switch switcher = (Switch)item.findViewById(rid);
        if (switcher != null) {
            switcher.setTag(id);
            switcher.setOnCheckedChangeListener(this.switchCheckedListener);
        }
    }

    private void bindSwitchClick(View item, String id, int rid) {
        Switch switcher = (Switch)item.findViewById(rid);
        if (switcher != null) {
            switcher.setTag(id);
            // The checked listener is cleared so these switches report only through the click
            // listener, which fires on user taps and not on setChecked calls.
            switcher.setOnCheckedChangeListener(null);
            switcher.setOnClickListener(this.switchClickListener);
        }
    }


    /* Checks proper switch */
    public void setSwitchChecked(String id, Boolean state) {
        // For a userdata switch a state change here triggers SwitchCheckedHandler and so the
        // ItemCallback, while a social switch changes silently.
        Switch item = (Switch)this.findViewWithTag(id);
        if (item != null) {
            item.setChecked(state);
        }
    }


    /**
     * Returns associated adapter
     */
    public BindingAdapter getAdapter() {
        return adapter;
    }

    /**
     * Bind detachment from window
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // After detaching, the adapter is dropped and its observer unregistered, so setAdapter
        // must be called again for rows to reappear.
        this.removeAllViews();
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataObserver);
        this.adapter = null;
    }

    /**
     * Adapter setup
     */
    public void setAdapter(BindingAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataObserver);
        this.adapter = adapter;
        // A null adapter throws here. The observer moves from the previous adapter to this one.
        this.adapter.registerDataSetObserver(this.dataObserver);

        // Build list...
        this.rebuildItems();
    }
}
