/*
 * Passes a tapped TableRowsView row to the view's context as an ItemCallback, looking up its
 * BindingItem in the adapter through the Integer position kept in the row's tag.
 */
package com.lorvinia.mcd.gui;

import android.view.View;

import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.ItemCallback;

class TableRowsViewClickListener implements View.OnClickListener {
    final TableRowsView view;

    TableRowsViewClickListener(TableRowsView tablerowsview) {
        super();
        view = tablerowsview;
    }

    @Override
    public void onClick(View row) {
        ((ItemCallback) view.context).onItem((BindingItem) view.adapter.getItem(((Integer) row.getTag())));
    }
}
