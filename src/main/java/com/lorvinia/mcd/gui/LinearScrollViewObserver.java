/*
 * Calls populateViews to rebuild the LinearScrollView's rows each time its adapter signals a data
 * change.
 */
package com.lorvinia.mcd.gui;

import android.database.DataSetObserver;

class LinearScrollViewObserver extends DataSetObserver {
    final LinearScrollView view;

    LinearScrollViewObserver(LinearScrollView linearscrollview) {
        super();
        view = linearscrollview;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        view.populateViews();
    }
}
