/*
 * Binds an array of menu items to list rows that show an icon resource and a styled title. getView
 * inflates a row only when it is not recycled and keeps the child views in a holder in the row
 * tag. Each call also sets up the parent ListView, clearing its cache color hint and padding and
 * removing its divider when showDivider is false. Every bind attaches a new
 * SimpleItemClickListener for the item shown.
 */
package com.lorvinia.mcd.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.menu.MenuItem;

public class SimpleItemAdapter<T extends MenuItem> extends ArrayAdapter<T> {

	private Context context;
	private int resource;
	private T[] items = null;
	/**
	 * Dividers stay visible unless the four-argument constructor passes false.
	 */
	private boolean showDivider = true;

	public SimpleItemAdapter(Context context, int resource, T[] items) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		this.items = items;
	}
	
	/**
	 * The three-argument constructor runs first, then the divider flag is overridden.
	 */
	public SimpleItemAdapter(Context context, int resource, T[] items,boolean showDivider) {
		this(context, resource, items);
		this.showDivider = showDivider;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The parent ListView is configured again on every bind, for each row.
		if (parent instanceof ListView) {
			((ListView) parent).setCacheColorHint(0);
			((ListView)parent).setPadding(0, 0, 0, 0);
			// the list divider is removed when this flag is cleared
			if(!showDivider){
				((ListView)parent).setDivider(null);
			}
		}
		View row = convertView;
		SimpleItemViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent, false);

			holder = new SimpleItemViewHolder();
			holder.icon = (ImageView) row.findViewById(R.id.ico);
			holder.text = (TextView) row.findViewById(R.id.text);
			row.setTag(holder);

		} else {
			holder = (SimpleItemViewHolder) row.getTag();
		}

		Typeface museo = Typeface.createFromAsset(context.getAssets(),
				"fonts/Museo_Slab_700.otf");
		// The position must be a valid index into the constructor's array.
		MenuItem item = items[position];
		holder.text.setText(item.getText());
		holder.text.setTextColor(Color.parseColor("#333333"));
		holder.text.setTypeface(museo);
		
		// Here the item's icon is a drawable resource id, not a bitmap.
		holder.icon.setImageResource(item.getIcon());
		row.setOnClickListener(new SimpleItemClickListener(this,item));
		return row;
	}

	private static final class SimpleItemViewHolder {
		public ImageView icon;
		public TextView text;
	}
}
