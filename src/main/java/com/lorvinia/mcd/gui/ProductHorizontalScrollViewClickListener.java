/*
 * Reports a tapped ProductHorizontalScrollView item to the view's context, which must implement
 * ItemCallback. The BindingItem is fetched from the adapter using the Integer position stored in
 * the row tag.
 */
package com.lorvinia.mcd.gui;

import android.view.View;

import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.ItemCallback;

class ProductHorizontalScrollViewClickListener implements View.OnClickListener {
    final ProductHorizontalScrollView view;

    ProductHorizontalScrollViewClickListener(ProductHorizontalScrollView producthorizontalscrollview) {
        super();
        view = producthorizontalscrollview;
    }

    @Override
    public void onClick(View row) {
        ((ItemCallback) view.context).onItem((BindingItem) view.adapter.getItem(((Integer) row.getTag())));
    }
}
