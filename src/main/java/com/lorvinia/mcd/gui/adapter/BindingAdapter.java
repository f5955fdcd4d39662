/*
 * Turns a list of BindingItems into list rows. Each item names a layout in its payload group, and
 * each group names a tagged view in that layout, a view kind and the properties to set on it.
 * getView inflates or reuses a row, then walks the item's groups in order. For each group it finds
 * the target by tag and pushes the properties that are present onto it. The public key fields
 * choose which value names are read, so changing one changes the lookups for every later row.
 * Items live in one list that the add, replace and find methods share with the ListView callbacks.
 */
package com.lorvinia.mcd.gui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.components.ImageLoaderView;

import app.content.ContentParser;

import java.util.ArrayList;

public class BindingAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;
	private final Resources resources;

	/**
	 * These are value names looked up in each group, and they are public and mutable. Setting
	 * textKey to "label" makes every later getView read text from a "label" value instead.
	 */
	public String textKey = "text";
	public String bitmapKey = "bitmap";
	public String colorKey = "color";
	public String visibilityKey = "visibility";
	public String resourceKey = "resource";
	public String progressKey = "progress";
	public String progressDrawableKey = "progress_draw";
	public String buttonBackgroundKey = "buttonbackground";
	public String checkedKey = "checked";
	public String styleKey = "style";
	public String urlKey = "url";
	public String filterKey = "filter";
	public String weightKey = "weight";
	public String heightKey = "height";
	public String widthKey = "width";

	private ArrayList<BindingItem> items = new ArrayList<BindingItem>();
	/**
	 * Scratch reference to the group being applied in getView. It is replaced on each loop pass
	 * and means nothing between calls.
	 */
	private ArrayList<BindingValue> currentValues;
	private BindingFilter bindingFilter;

	public BindingAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
	}

	/**
	 * Kind of view a group targets; it picks which properties apply and which widget class the
	 * target is cast to. ROOT acts on the row itself and needs no target.
	 */
	public enum BindingViewType {
		ROOT, VIEW, BUTTON, IMAGEVIEW, TEXTVIEW, PROGRESSBAR, VIEWGROUP, SWITCH
	}

	/**
	 * Linear scan that returns the first item whose payload value under key equals match, or null
	 * when none does. match is the receiver of equals, so a null match throws
	 * NullPointerException.
	 */
	public BindingItem findItem(String key, Object match) {
		for (BindingItem cur : items) {
			ArrayList<BindingValue> values = cur.getValuesFor("payload");
			Object value = ContentParser.findValue(key, values);
			if (match.equals(value))
				return cur;
		}

		return null;
	}

	/**
	 * Empties the list without notifying observers, so the list redraws only after
	 * notifyDataSetChanged or a later addItem.
	 */
	public void clear() {
		this.items.clear();
	}

	public void addItem(BindingItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * indexOf uses equals, which BindingItem does not override, so existing must be the same
	 * object. If it is absent, indexOf gives -1 and set throws IndexOutOfBoundsException.
	 */
	public void replaceItem(BindingItem existing, BindingItem newItem) {
		int pos = items.indexOf(existing);
		items.set(pos, newItem);
		notifyDataSetChanged();
	}

	/**
	 * Adds without notifying, so many items can be appended and the list refreshed once with
	 * notifyDataSetChanged.
	 */
	public void appendItem(BindingItem item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		return bindingFilter;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when the items before it change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BindingItem item = (BindingItem) getItem(position);
		ArrayList<BindingValue> values = item.getValuesFor("payload");
		// The cast unboxes, so every item needs an Integer layout_id in its payload group or this
		// line throws.
		int layout_id = (Integer) ContentParser.findValue("layout_id", values);

		View retval = convertView;

		// A recycled row is reused only when it was built from this item's layout, which its
		// row_layout tag records. Each group overwrites only the properties it carries, so any
		// property left out keeps the recycled row's value.
		if (retval == null || !Integer.valueOf(layout_id).equals(retval.getTag(R.id.row_layout))) {
			// Inside a ListView the layout is inflated without a parent. Otherwise it gets the
			// parent's layout params but is not attached to it.
			if (parent instanceof ListView) {
				retval = inflater.inflate(layout_id, null);
			} else {
				retval = inflater.inflate(layout_id, parent, false);
			}
			retval.setTag(R.id.row_layout, layout_id);
		}

		// Groups are applied in the order their ids first appear in the item's values.
		for (String id : item.getIds()) {
			this.currentValues = item.getValuesFor(id);
			View view = retval.findViewWithTag(ContentParser.findValue("target", this.currentValues));
			BindingViewType type = (BindingViewType) ContentParser.findValue("type", this.currentValues);

			// Groups without a type are skipped, and so are groups whose target tag is not in this
			// row. ROOT is kept because it writes to the row itself.
			if (type == null || (view == null && !type.equals(BindingViewType.ROOT)))
				continue;

			switch (type) {
			case IMAGEVIEW:
				if (ContentParser.findValue(urlKey, this.currentValues) != null)
					((ImageLoaderView) view).setImageURL((String) ContentParser.findValue(urlKey, this.currentValues));

				if (ContentParser.findValue(resourceKey, this.currentValues) != null) {
					// A negative resource shows the transparent color resource, so -1 clears the
					// image.
					int resource = (Integer) ContentParser.findValue(resourceKey, this.currentValues);
					((ImageView) view).setImageResource(resource < 0 ? R.color.transparent : resource);
				}

				if (ContentParser.findValue(bitmapKey, this.currentValues) != null)
					((ImageView) view).setImageBitmap((Bitmap) ContentParser.findValue(bitmapKey, this.currentValues));

				if (ContentParser.findValue(colorKey, this.currentValues) != null)
					((ImageView) view).setBackgroundColor((Integer) ContentParser.findValue(colorKey, this.currentValues));

				if (ContentParser.findValue(visibilityKey, this.currentValues) != null)
					((ImageView) view).setVisibility((Integer) ContentParser.findValue(visibilityKey, this.currentValues));

				// The background must be a LayerDrawable whose bg_color layer is a
				// GradientDrawable. Only that layer's fill color changes.
				if (ContentParser.findValue(buttonBackgroundKey, this.currentValues) != null) {
					LayerDrawable layers = (LayerDrawable) view.getBackground();
					GradientDrawable gradient = (GradientDrawable) layers.findDrawableByLayerId(R.id.bg_color);
					gradient.setColor((Integer) ContentParser.findValue(buttonBackgroundKey, this.currentValues));
				}
				break;

			case TEXTVIEW:
				if (ContentParser.findValue(visibilityKey, this.currentValues) != null)
					((TextView) view).setVisibility((Integer) ContentParser.findValue(visibilityKey, this.currentValues));

				if (ContentParser.findValue(textKey, this.currentValues) != null)
					((TextView) view).setText(ContentParser.findValue(textKey, this.currentValues).toString());

				if (ContentParser.findValue(styleKey, this.currentValues) != null)
					((TextView) view).setTypeface((Typeface) ContentParser.findValue(styleKey, this.currentValues));

				if (ContentParser.findValue(colorKey, this.currentValues) != null)
					((TextView) view).setTextColor((Integer) ContentParser.findValue(colorKey, this.currentValues));

				break;

			case BUTTON:
				if (ContentParser.findValue(textKey, this.currentValues) != null)
					((Button) view).setText(ContentParser.findValue(textKey, this.currentValues).toString());

				if (ContentParser.findValue(styleKey, this.currentValues) != null)
					((Button) view).setTypeface((Typeface) ContentParser.findValue(styleKey, this.currentValues));

				break;

			case PROGRESSBAR:
				// Progress goes through toString and parseInt, so both Integer 42 and String "42"
				// set 42. A non-numeric string throws NumberFormatException.
				if (ContentParser.findValue(progressKey, this.currentValues) != null)
					((ProgressBar) view).setProgress(Integer.parseInt(ContentParser.findValue(progressKey,
							this.currentValues).toString()));

				// The drawable id is parsed the same way, so it may be given as an Integer or a
				// numeric string.
				if (ContentParser.findValue(progressDrawableKey, this.currentValues) != null)
					((ProgressBar) view).setProgressDrawable(resources.getDrawable(Integer
							.parseInt(ContentParser.findValue(progressDrawableKey, this.currentValues).toString())));

				if (ContentParser.findValue(visibilityKey, this.currentValues) != null)
					((ProgressBar) view).setVisibility((Integer) ContentParser.findValue(visibilityKey,
							this.currentValues));
				break;

			case VIEW:
				if (ContentParser.findValue(resourceKey, this.currentValues) != null) {
					int resource = (Integer) ContentParser.findValue(resourceKey, this.currentValues);
					view.setBackgroundResource(resource < 0 ? R.color.transparent : resource);
				}

				if (ContentParser.findValue(colorKey, this.currentValues) != null)
					view.setBackgroundColor((Integer) ContentParser.findValue(colorKey, this.currentValues));

				if (ContentParser.findValue(visibilityKey, this.currentValues) != null)
					view.setVisibility((Integer) ContentParser.findValue(visibilityKey, this.currentValues));
				break;

			case VIEWGROUP:
				if (ContentParser.findValue(resourceKey, this.currentValues) != null) {
					int resource = (Integer) ContentParser.findValue(resourceKey, this.currentValues);
					((ViewGroup) view).setBackgroundResource(resource < 0 ? R.color.transparent : resource);
				}

				if (ContentParser.findValue(colorKey, this.currentValues) != null)
					((ViewGroup) view).setBackgroundColor((Integer) ContentParser.findValue(colorKey,
							this.currentValues));

				if (ContentParser.findValue(visibilityKey, this.currentValues) != null)
					((ViewGroup) view).setVisibility((Integer) ContentParser.findValue(visibilityKey,
							this.currentValues));
				break;

			case ROOT:
				if (ContentParser.findValue(resourceKey, this.currentValues) != null) {
					int resource = (Integer) ContentParser.findValue(resourceKey, this.currentValues);
					retval.setBackgroundResource(resource < 0 ? R.color.transparent : resource);
				}

				if (ContentParser.findValue(colorKey, this.currentValues) != null)
					retval.setBackgroundColor((Integer) ContentParser.findValue(colorKey, this.currentValues));

				// Sizing casts the row's params to LinearLayout params, so the parent must supply
				// that type. A row inflated with a null parent has no params, so a default is
				// built here.
				if (ContentParser.findValue(weightKey, this.currentValues) != null) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) retval.getLayoutParams();

					if (params == null)
						params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);

					params.weight = ((Integer) ContentParser.findValue(weightKey, this.currentValues)).intValue();
					retval.setLayoutParams(params);
				}

				// Each sizing block reads the params the previous block set. So weight 1 with
				// height 40 on a fresh row gives FILL_PARENT width, height 40 and weight 1.
				if (ContentParser.findValue(heightKey, this.currentValues) != null) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) retval.getLayoutParams();

					if (params == null)
						params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

					params.height = ((Integer) ContentParser.findValue(heightKey, this.currentValues)).intValue();
					retval.setLayoutParams(params);
				}

				if (ContentParser.findValue(widthKey, this.currentValues) != null) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) retval.getLayoutParams();

					if (params == null)
						params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

					params.width = ((Integer) ContentParser.findValue(widthKey, this.currentValues)).intValue();
					retval.setLayoutParams(params);
				}
				break;

			case SWITCH:
				// parseBoolean ignores case, so true or "TRUE" checks the switch and any other
				// value unchecks it.
				if (ContentParser.findValue(checkedKey, this.currentValues) != null)
					((Switch) view).setChecked(Boolean.parseBoolean(ContentParser.findValue(checkedKey,
							this.currentValues).toString()));
				break;

			default:
				break;
			}

		}

		return retval;
	}

}
