/*
 * A TableLayout that builds one TableRow per adapter item, tags each with its Integer position and
 * gives every row the same click listener. setAdapter swaps the data-set observer and rebuilds at
 * once. Detaching removes the rows and the adapter. findParentRow maps a view inside a row back to
 * that row.
 */
package com.lorvinia.mcd.gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lorvinia.mcd.gui.adapter.BindingAdapter;

public class TableRowsView extends TableLayout {

    Context context;
    BindingAdapter adapter;
    private final DataSetObserver dataSetObserver = new TableRowsViewObserver(this);
    private OnClickListener clickListener = new TableRowsViewClickListener(this);

    public TableRowsView(Context context)
    {
        super(context);
        this.setContext(context);
    }

    public TableRowsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setContext(context);
    }

    /**
     * There is no cap on count, and every item becomes a row appended at the end. For example, 3
     * items give rows tagged 0, 1 and 2. adapter must be set.
     */
    final void populateRows()
    {
        removeAllViews();

        for (int j = 0; j < this.adapter.getCount() ; j++)
        {
            TableRow tr = (TableRow)this.adapter.getView(j, null, null);
            tr.setTag(Integer.valueOf(j));
            tr.setOnClickListener(this.clickListener);
            addView(tr, this.getChildCount());
        }
    }

    private void setContext(Context context)
    {
        this.context = context;
        setVerticalScrollBarEnabled(false);
    }
    /**
     * Walks up from view and returns the first TableRow ancestor. view must not be null.
     */
    public TableRow findParentRow(View view)
    {
        View current = view;
        while (true)
        {
            if (current.getParent() instanceof TableRow)
                return (TableRow)current.getParent();
            // If no TableRow ancestor has been found by the time the walk reaches the root view,
            // the root's parent is returned cast to TableRow, and the walk stops there.
            if (current.equals(getRootView()))
                return (TableRow)current.getParent();
            current = (View)current.getParent();
        }
    }

    public BindingAdapter getAdapter() {
        return adapter;
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        removeAllViews();
        if (adapter != null)
            adapter.unregisterDataSetObserver(this.dataSetObserver);
        adapter = null;
    }

    /**
     * adapter must not be null. Rows are rebuilt right away.
     */
    public void setAdapter(BindingAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(this.dataSetObserver);
        populateRows();
    }
}
