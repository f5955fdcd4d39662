/*
 * Filter type that BindingAdapter holds for getFilter; both of its callbacks throw
 * AbstractMethodError when invoked.
 */
package com.lorvinia.mcd.gui.adapter;

import android.widget.Filter;

public class BindingFilter extends Filter {

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		throw new AbstractMethodError();
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		throw new AbstractMethodError();
	}

}
