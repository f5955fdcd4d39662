/*
 * Calls populateRows to rebuild the TableRowsView's rows whenever its adapter reports that the
 * data changed.
 */
package com.lorvinia.mcd.gui;

import android.database.DataSetObserver;

class TableRowsViewObserver extends DataSetObserver {
    final TableRowsView view;

    TableRowsViewObserver(TableRowsView tablerowsview) {
        super();
        view = tablerowsview;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        view.populateRows();
    }
}
