/*
 * Passes a tapped HLinearWeightedList cell to the list's context as an ItemCallback, using the
 * Integer position stored in the cell's tag to fetch its BindingItem.
 */
package com.lorvinia.mcd.gui;

import android.view.View;

import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.ItemCallback;

class HLinearWeightedListClickListener implements View.OnClickListener {
	final HLinearWeightedList list;

	HLinearWeightedListClickListener(HLinearWeightedList hlinearweightedlist) {
		super();
		list = hlinearweightedlist;
	}

	@Override
	public void onClick(View view) {
		((ItemCallback) list.context).onItem((BindingItem) list.adapter.getItem(((Integer) view.getTag())));
	}
}
