/*
 * Calls populateViews to rebuild the HLinearWeightedList's cells whenever its adapter reports a
 * data change.
 */
package com.lorvinia.mcd.gui;

import android.database.DataSetObserver;

class HLinearWeightedListObserver extends DataSetObserver {
	final HLinearWeightedList list;

	HLinearWeightedListObserver(HLinearWeightedList hlinearweightedlist) {
		super();
		list = hlinearweightedlist;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		list.populateViews();
	}
}
