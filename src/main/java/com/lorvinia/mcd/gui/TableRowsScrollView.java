/*
 * Puts a TableLayout inside a ScrollView and fills it with one TableRow per adapter item. Each row
 * is tagged with its item rather than its position, and all rows share one click listener.
 * setAdapter registers the data-set observer and builds the rows at once. Detaching empties and
 * drops the table, and populateRows makes a new one if called after that.
 */
package com.lorvinia.mcd.gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lorvinia.mcd.gui.adapter.BindingAdapter;

public class TableRowsScrollView extends ScrollView {

    Context context;
    private TableLayout table;
    private BindingAdapter adapter;
    private final DataSetObserver dataSetObserver = new TableRowsScrollViewObserver(this);
    private OnClickListener clickListener = new TableRowsScrollViewClickListener(this);

    public TableRowsScrollView(Context context)
    {
        super(context);
        this.initTable(context);
    }

    public TableRowsScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initTable(context);
    }

    public TableRowsScrollView(Context context, AttributeSet attrs, int style)
    {
        super(context, attrs, style);
        this.initTable(context);
    }

    /**
     * If table is null, initTable builds a fresh one and adds it to this view, which detaching
     * left empty. Rows are skipped while adapter is null, so a call after detach yields an empty
     * table. Each adapter view must be a TableRow.
     */
    final void populateRows()
    {
        if (table != null)
            table.removeAllViews();
        else
            initTable(this.context);

        if ((table != null) && (adapter != null))
            for (int i = 0; i < adapter.getCount(); i++) {
                TableRow tableRow = (TableRow)adapter.getView(i, null, null);

                tableRow.setTag(adapter.getItem(i));
                tableRow.setOnClickListener(clickListener);
                table.addView(tableRow , table.getChildCount());
            }
    }

    /**
     * Also reached from populateRows. It may only run while this ScrollView has no child, since a
     * ScrollView accepts at most one.
     */
    private void initTable(Context context)
    {
        this.context = context;
        this.table = new TableLayout(this.context);
        this.table.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT));
        setVerticalScrollBarEnabled(false);
        addView(this.table);
    }

    public BindingAdapter getAdapter() {
        return adapter;
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (table != null)
            this.table.removeAllViews();
        this.removeAllViews();
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        this.adapter = null;
        table = null;
    }

    public void setAdapter(BindingAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(this.dataSetObserver);
        populateRows();
    }
}
