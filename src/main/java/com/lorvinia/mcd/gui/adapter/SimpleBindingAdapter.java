/*
 * A smaller binder that reads the same item format as BindingAdapter. It inflates or reuses a row
 * by its layout_id, then applies text, typeface, color and image URL values to tagged views. Only
 * TEXTVIEW, IMAGEVIEW, ROOT and VIEWGROUP groups change anything; BUTTON and VIEW groups match no
 * branch. addItem and clear do not notify observers, so callers refresh the list themselves.
 */
package com.lorvinia.mcd.gui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.components.ImageLoaderView;

import app.content.ContentParser;

import java.util.ArrayList;

public class SimpleBindingAdapter extends BaseAdapter implements ListAdapter {

	private final LayoutInflater inflater;

	/**
	 * Value names read from each group. Changing one at runtime redirects that lookup for every
	 * later row.
	 */
	public String textKey = "text";
	public String bitmapKey = "bitmap";
	public String resourceKey = "resource";
	public String styleKey = "style";
	public String urlKey = "url";
	public String colorKey = "color";

	private ArrayList<BindingItem> items = new ArrayList<BindingItem>();
	/**
	 * Scratch reference to the group being applied; it is replaced on each loop pass.
	 */
	private ArrayList<BindingValue> currentValues;

	public SimpleBindingAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public enum SimpleViewType {
		ROOT, VIEW, BUTTON, IMAGEVIEW, TEXTVIEW, VIEWGROUP
	}

	public void clear() {
		this.items.clear();
	}

	public void addItem(BindingItem item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BindingItem item = (BindingItem) getItem(position);
		ArrayList<BindingValue> values = item.getValuesFor("payload");
		// The cast unboxes, so an item without an Integer layout_id in its payload throws here.
		int layout_id = (Integer) ContentParser.findValue("layout_id", values);

		View retval = convertView;

		// A recycled row is reused only when it was built from this item's layout, which its
		// row_layout tag records.
		if (retval == null || !Integer.valueOf(layout_id).equals(retval.getTag(R.id.row_layout))) {
			// The row is always inflated with the parent's layout params but not attached; the
			// adapter view attaches it.
			retval = inflater.inflate(layout_id, parent, false);
			retval.setTag(R.id.row_layout, layout_id);
		}

		for (String id : item.getIds()) {
			this.currentValues = item.getValuesFor(id);
			View view = retval.findViewWithTag(ContentParser.findValue("target", this.currentValues));
			SimpleViewType type = (SimpleViewType) ContentParser.findValue("type", this.currentValues);

			// Groups with no type, or whose target tag is absent from this row, are skipped. ROOT
			// is the exception because it needs no target.
			if (type == null || (view == null && !type.equals(SimpleViewType.ROOT)))
				continue;

			if (type.equals(SimpleViewType.TEXTVIEW)) {
				if (ContentParser.findValue(textKey, this.currentValues) != null)
					((TextView) view).setText(ContentParser.findValue(textKey, this.currentValues).toString());

				if (ContentParser.findValue(styleKey, this.currentValues) != null)
					((TextView) view).setTypeface((Typeface) ContentParser.findValue(styleKey, this.currentValues));

				// Here color sets the text view's background, not its text color.
				if (ContentParser.findValue(colorKey, this.currentValues) != null)
					((TextView) view).setBackgroundColor((Integer) ContentParser.findValue(colorKey, this.currentValues));
			} else if (type.equals(SimpleViewType.IMAGEVIEW)) {
				// An image group's target must be an ImageLoaderView, because both the URL and the
				// color cast to it.
				if (ContentParser.findValue(urlKey, this.currentValues) != null)
					((ImageLoaderView) view).setImageURL((String) ContentParser.findValue(urlKey, this.currentValues));

				if (ContentParser.findValue(colorKey, this.currentValues) != null)
					((ImageLoaderView) view).setBackgroundColor((Integer) ContentParser.findValue(colorKey,
							this.currentValues));
			} else if (type.equals(SimpleViewType.ROOT)) {
				// ROOT colors the whole row.
				if (ContentParser.findValue(colorKey, this.currentValues) != null)
					retval.setBackgroundColor((Integer) ContentParser.findValue(colorKey, this.currentValues));
			} else if (type.equals(SimpleViewType.VIEWGROUP)) {
				if (ContentParser.findValue(colorKey, this.currentValues) != null)
					((ViewGroup) view).setBackgroundColor((Integer) ContentParser.findValue(colorKey,
							this.currentValues));
			}
		}

		return retval;
	}

}
