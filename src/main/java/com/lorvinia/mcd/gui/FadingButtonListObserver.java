/*
 * Calls populateViews to rebuild the FadingButtonList's buttons whenever its adapter's data
 * changes.
 */
package com.lorvinia.mcd.gui;

import android.database.DataSetObserver;

class FadingButtonListObserver extends DataSetObserver {
	final FadingButtonList list;

	FadingButtonListObserver(FadingButtonList fadingbuttonlist) {
		super();
		list = fadingbuttonlist;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		list.populateViews();
	}
}
