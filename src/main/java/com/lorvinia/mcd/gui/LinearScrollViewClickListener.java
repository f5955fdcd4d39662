/*
 * Passes a tapped LinearScrollView row to the view's context as an ItemCallback, fetching its
 * BindingItem from the adapter with the Integer position held in the row's tag.
 */
package com.lorvinia.mcd.gui;

import android.view.View;

import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.ItemCallback;

class LinearScrollViewClickListener implements View.OnClickListener {
    final LinearScrollView view;

    LinearScrollViewClickListener(LinearScrollView linearscrollview) {
        super();
        view = linearscrollview;
    }

    @Override
    public void onClick(View row) {
        ((ItemCallback) view.context).onItem((BindingItem) view.adapter.getItem(((Integer) row.getTag())));
    }
}
