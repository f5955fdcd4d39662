/*
 * Wraps a vertical LinearLayout in a ScrollView and fills it with up to maxResults views from a
 * BindingAdapter. Each view is tagged with its position, and all share one click listener. Extra
 * margins can be set on the first item's top and the last item's bottom. setAdapter only swaps the
 * data-set observer, and the views come from populateViews. Detaching releases the container, the
 * adapter and the observer registration.
 */
package com.lorvinia.mcd.gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.lorvinia.mcd.gui.adapter.BindingAdapter;

public class LinearScrollView extends ScrollView {

    Context context;
    BindingAdapter adapter;
    public LinearLayout container;
    private int firstItemTopMargin = 0;
    private int lastItemBottomMargin = 0;
    /**
     * Defaults to 250. setMaxResults changes it for the next populateViews only.
     */
    private int maxResults = 250;

    private final DataSetObserver dataSetObserver = new LinearScrollViewObserver(this);
    private OnClickListener clickListener = new LinearScrollViewClickListener(this);

    public LinearScrollView(Context context)
    {
        super(context);
        initLayout(context);
    }

    public LinearScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayout(context);
    }

    public LinearScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Margins are edited after addView, once the view carries the container's LinearLayout params,
     * and are then set back. A non-zero firstItemTopMargin takes precedence for item 0. Otherwise
     * item 0 can get the bottom margin if it is also the last item. For example, margins 10 and 0
     * with 5 items change only item 0. A single item with margins 10 and 20 gets only the top
     * margin.
     */
    final void populateViews() {
        container.removeAllViews();
        for (int i = 0; i < Math.min(adapter.getCount(), maxResults); i++) {
            LinearLayout view = (LinearLayout) adapter.getView(i, null, null);
            view.setTag(i);
            view.setOnClickListener(this.clickListener);
            container.addView(view, i);

            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)view.getLayoutParams();

            if (i == 0 && firstItemTopMargin != 0)
                lParams.topMargin = firstItemTopMargin;
            else {
                if (i == Math.min(adapter.getCount(), maxResults) - 1 && lastItemBottomMargin != 0)
                    lParams.bottomMargin = lastItemBottomMargin;
                else
                    continue;
            }

            view.setLayoutParams(lParams);
        }
    }

    private void initLayout(Context context) {
        this.context = context;

        this.container = new LinearLayout(this.context);
        this.container.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT));
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.setVerticalScrollBarEnabled(false);

        this.addView(this.container);
    }

    /**
     * These values are only stored and take effect the next time populateViews runs. Zero means
     * that margin is left as the view already has it.
     */
    public void setMargins(int firstItemTopMargin, int lastItemBottomMargin)
    {
        this.firstItemTopMargin = firstItemTopMargin;
        this.lastItemBottomMargin = lastItemBottomMargin;
    }



    public BindingAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        container.removeAllViews();
        this.removeAllViews();
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        this.adapter = null;
        container = null;
    }


    public void setAdapter(BindingAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(this.dataSetObserver);
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }
}
