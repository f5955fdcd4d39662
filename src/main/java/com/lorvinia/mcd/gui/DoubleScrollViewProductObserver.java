/*
 * Rebuilds the DoubleScrollViewProduct's child views by calling populateViews after the base
 * handler, whenever its adapter reports that the data changed.
 */
package com.lorvinia.mcd.gui;

import android.database.DataSetObserver;

class DoubleScrollViewProductObserver extends DataSetObserver {
    final DoubleScrollViewProduct product;

    DoubleScrollViewProductObserver(DoubleScrollViewProduct doublescrollviewproduct) {
        super();
        product = doublescrollviewproduct;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        product.populateViews();
    }
}
