/*
 * Lays out up to the first 20 adapter views as children of a LinearLayout, tagging each with its
 * Integer position and sharing one click listener. setAdapter only swaps the data-set observer;
 * the views appear when populateViews runs. Detaching clears the children, the observer
 * registration and the adapter.
 */
package com.lorvinia.mcd.gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorvinia.mcd.gui.adapter.BindingAdapter;

public class FadingButtonList extends LinearLayout {

    Context context;
    BindingAdapter adapter;

    private final DataSetObserver dataSetObserver = new FadingButtonListObserver(this);
    private OnClickListener clickListener = new FadingButtonListClickListener(this);


    public FadingButtonList(Context context)
    {
        super(context);
        this.setContext(context);
    }

    public FadingButtonList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setContext(context);
    }

    public FadingButtonList(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setContext(context);
    }

    /**
     * j steps 0, 1, 2 and so on, and the bound min(count, 20) is re-read on each pass. For
     * example, 35 items give children 0 to 19, and 3 items give 0 to 2. The adapter must be set,
     * and each view must be a LinearLayout.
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
        // The observer leaves the old adapter with it. Nothing is shown until setAdapter runs
        // again.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        this.adapter = null;
    }

    /**
     * adapter must not be null. No views are built here.
     */
    public void setAdapter(BindingAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(this.dataSetObserver);
    }

}
