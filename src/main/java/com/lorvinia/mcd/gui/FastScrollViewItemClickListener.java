/*
 * Reports a tapped FastScrollView row to the view's context, which must implement ItemCallback.
 * The row's BindingItem is taken from the adapter at the clicked position, so the view tag is not
 * used.
 */
package com.lorvinia.mcd.gui;

import android.view.View;
import android.widget.AdapterView;

import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.ItemCallback;

class FastScrollViewItemClickListener implements AdapterView.OnItemClickListener {
    final FastScrollView view;

    FastScrollViewItemClickListener(FastScrollView fastscrollview) {
        super();
        view = fastscrollview;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        ((ItemCallback) view.context).onItem((BindingItem) view.adapter.getItem(position));
    }
}
