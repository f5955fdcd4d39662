/*
 * Groups one row's BindingValues by id. The constructor and addValue rebuild the list of distinct
 * ids, and getValuesFor collects one id's values on demand.
 */
package com.lorvinia.mcd.gui.adapter;

import app.content.ContentParser;

import java.util.ArrayList;

public class BindingItem implements Comparable<BindingItem> {

	private ArrayList<BindingValue> values;
	private ArrayList<String> ids;

	public BindingItem(ArrayList<BindingValue> values) {
		this.values = values;
		this.ids = computeIds();
	}

	/**
	 * Keeps ids in first-appearance order; a repeated id adds nothing.
	 */
	private ArrayList<String> computeIds() {
		ArrayList<String> retval = new ArrayList<String>();

		for (BindingValue binding : this.values) {
			if (!retval.contains(binding.getId()))
				retval.add(binding.getId());
		}

		retval.trimToSize();
		return retval;
	}

	@Override
	public int compareTo(BindingItem another) {
		// Orders items by their payload sort values: sort 3 against sort 5 gives -2, so the first
		// item comes first.
		return ((Integer) ContentParser.findValue("sort", getValuesFor("payload"))).intValue()
				- ((Integer) ContentParser.findValue("sort", another.getValuesFor("payload"))).intValue();
	}

	public ArrayList<String> getIds() {
		return this.ids;
	}

	public ArrayList<BindingValue> getValuesFor(String id) {
		// Returns null for an unknown id. Otherwise it returns a new list of that id's values in
		// insertion order.
		if (ids.indexOf(id) == -1)
			return null;

		ArrayList<BindingValue> retval = new ArrayList<BindingValue>();

		for (BindingValue value : values) {
			if (value.getId().compareTo(id) == 0)
				retval.add(value);
		}

		return retval;
	}

	public void addValue(BindingValue value) {
		values.add(value);
		this.ids = computeIds();
	}

}
