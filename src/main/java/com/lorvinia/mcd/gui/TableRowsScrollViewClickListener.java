/*
 * Passes a tapped TableRowsScrollView row to the view's context as an ItemCallback. The row's tag
 * holds the BindingItem itself, not a position, so no adapter lookup takes place.
 */
package com.lorvinia.mcd.gui;

import android.view.View;

import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.ItemCallback;

class TableRowsScrollViewClickListener implements View.OnClickListener {
    final TableRowsScrollView view;

    TableRowsScrollViewClickListener(TableRowsScrollView tablerowsscrollview) {
        super();
        view = tablerowsscrollview;
    }

    @Override
    public void onClick(View row) {
        ((ItemCallback) view.context).onItem(((BindingItem) row.getTag()));
    }
}
