/*
 * Lays out every view from a BindingAdapter in one horizontal row inside a HorizontalScrollView
 * with no scrollbars. Each view is tagged with its Integer position, and all share one click
 * listener. setAdapter only swaps the data-set observer; populateViews builds the row. After
 * detaching, container is null and populateViews does nothing.
 */
package com.lorvinia.mcd.gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorvinia.mcd.gui.adapter.BindingAdapter;

public class ProductHorizontalScrollView extends HorizontalScrollView {
    BindingAdapter adapter;
    Context context;
    public LinearLayout container;
    public Integer displayedElements = 0;

    private final DataSetObserver dataSetObserver = new ProductHorizontalScrollViewObserver(this);
    private OnClickListener clickListener = new ProductHorizontalScrollViewClickListener(this);


    public ProductHorizontalScrollView(final Context context)
    {
        super(context);
        initLayout(context);
    }

    public ProductHorizontalScrollView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initLayout(context);
    }

    public ProductHorizontalScrollView(final Context context, final AttributeSet attrs,
                                          final int defStyle)
    {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * The null check turns this into a no-op once onDetachedFromWindow has cleared container.
     * There is no cap on count, so 40 items give 40 children at indices 0 to 39. The adapter must
     * be set, and its views must be ViewGroups.
     */
    final void populateViews()
    {
        if (this.container != null) {
            this.container.removeAllViews();
            int i = 0;
            for (int j = 0; ; j = i)
            {
                if (j >= this.adapter.getCount())
                    return;
                ViewGroup view = (ViewGroup)this.adapter.getView(j, null, null);
                i = j + 1;
                view.setTag(Integer.valueOf(j));
                view.setOnClickListener(this.clickListener);
                this.container.addView(view, j);
            }
        }
    }

    private void initLayout(Context context)
    {
        this.context = context;
        this.container = new LinearLayout(this.context);
        this.container.setOrientation(LinearLayout.HORIZONTAL);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        addView(this.container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public BindingAdapter getAdapter() {
        return adapter;
    }

    public Integer getDisplayedElements() {
        return displayedElements;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The first detach nulls container, so a repeated detach runs only the superclass step.
        if (this.container != null) {
            this.container.removeAllViews();
            this.removeAllViews();
            if (this.adapter != null)
                this.adapter.unregisterDataSetObserver(this.dataSetObserver);
            this.adapter = null;
            this.container = null;
        }

    }

    /**
     * adapter must not be null. populateViews must be called separately to show its views.
     */
    public void setAdapter(BindingAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(this.dataSetObserver);
    }

    public void setDisplayedElements(Integer newDisplayedElements) {
        this.displayedElements = newDisplayedElements;
    }


}
