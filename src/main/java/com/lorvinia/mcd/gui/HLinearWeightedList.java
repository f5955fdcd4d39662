/*
 * Fills a LinearLayout with up to 20 views from a BindingAdapter, each tagged with its Integer
 * position and all sharing one click listener. Views are built only by populateViews, while
 * setAdapter just swaps the data-set observer. Detaching from the window drops the children, the
 * observer registration and the adapter.
 */
package com.lorvinia.mcd.gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorvinia.mcd.gui.adapter.BindingAdapter;

public class HLinearWeightedList extends LinearLayout {

    Context context;
    BindingAdapter adapter;

    private final DataSetObserver dataSetObserver = new HLinearWeightedListObserver(this);
    private OnClickListener clickListener = new HLinearWeightedListClickListener(this);

    public HLinearWeightedList(Context context)
    {
        super(context);
        this.setContext(context);
    }

    public HLinearWeightedList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setContext(context);
    }

    public HLinearWeightedList(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setContext(context);
    }

    /**
     * The bound min(count, 20) is rechecked on each pass, so 25 items yield positions 0 to 19 and
     * zero items leave the layout empty. Each view is added at its own index, so child order
     * matches adapter order.
     */
    final void populateViews()
    {
        removeAllViews();

        int i = 0;
        for (int j = 0; ; j = i)
        {
            if (j >= Math.min(this.adapter.getCount(), 20))
                return;
            LinearLayout view = (LinearLayout)this.adapter.getView(j, null, null);
            i = j + 1;
            view.setTag(Integer.valueOf(j));
            view.setOnClickListener(this.clickListener);
            addView(view, j);
        }
    }

    private void setContext(Context context)
    {
        this.context = context;
    }
    public BindingAdapter getAdapter() {
        return adapter;
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        removeAllViews();
        // Unregistering stops the adapter from notifying this detached view. After a later attach,
        // nothing shows until setAdapter and a rebuild.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        this.adapter = null;
    }

    public void setAdapter(BindingAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(this.dataSetObserver);
    }

}
