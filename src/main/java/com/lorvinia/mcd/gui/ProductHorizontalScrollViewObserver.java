/*
 * Keeps the ProductHorizontalScrollView in step with its adapter by calling populateViews whenever
 * the adapter reports that its data changed.
 */
package com.lorvinia.mcd.gui;

import android.database.DataSetObserver;

class ProductHorizontalScrollViewObserver extends DataSetObserver {
    final ProductHorizontalScrollView view;

    ProductHorizontalScrollViewObserver(ProductHorizontalScrollView producthorizontalscrollview) {
        super();
        view = producthorizontalscrollview;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        view.populateViews();
    }
}
