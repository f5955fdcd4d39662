/*
 * Calls populateRows to rebuild the TableRowsScrollView's rows whenever the data set it observes
 * reports a change.
 */
package com.lorvinia.mcd.gui;

import android.database.DataSetObserver;

class TableRowsScrollViewObserver extends DataSetObserver {
    final TableRowsScrollView view;

    TableRowsScrollViewObserver(TableRowsScrollView tablerowsscrollview) {
        super();
        view = tablerowsscrollview;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        view.populateRows();
    }
}
