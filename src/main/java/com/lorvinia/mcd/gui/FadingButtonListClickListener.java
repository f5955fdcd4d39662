/*
 * Passes a tapped FadingButtonList button to the list's context as an ItemCallback, looking up its
 * BindingItem through the Integer position stored in the view tag.
 */
package com.lorvinia.mcd.gui;

import android.view.View;

import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.ItemCallback;

class FadingButtonListClickListener implements View.OnClickListener {
	final FadingButtonList list;

	FadingButtonListClickListener(FadingButtonList fadingbuttonlist) {
		super();
		list = fadingbuttonlist;
	}

	@Override
	public void onClick(View view) {
		((ItemCallback) list.context).onItem((BindingItem) list.adapter.getItem(((Integer) view.getTag())));
	}
}
