/*
 * Rebuilds every row of its ExpandableItemList each time the bound adapter reports changed data.
 */
package com.lorvinia.mcd.gui.expandable;

import android.database.DataSetObserver;

class ListDataObserver extends DataSetObserver {


    final ExpandableItemList list;

    ListDataObserver(ExpandableItemList list) {
        this.list = list;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        this.list.rebuildItems();
    }
}
