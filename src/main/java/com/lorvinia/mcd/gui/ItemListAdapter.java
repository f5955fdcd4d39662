/*
 * Binds an array of MenuItem objects to list rows that show an icon bitmap, a title and an
 * optional subtitle. getView inflates a row only when no recycled one is given, and it caches that
 * row's child views in a holder kept in the row tag. Each bind styles the title and attaches a
 * fresh MenuItemClickListener for the item shown.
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

public class ItemListAdapter<T extends MenuItem> extends ArrayAdapter<T> {

	private Context context;
	private int resource;
	private T[] items = null;

	public ItemListAdapter(Context context, int resource, T[] items) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A cache color hint of 0 keeps the list background transparent while it scrolls.
		if (parent instanceof ListView) {
			((ListView) parent).setCacheColorHint(0);
		}
		View row = convertView;
		ItemViewHolder holder = null;

		// A new row is inflated only when nothing is recycled, and the lookups are stored in the
		// tag so that reused rows skip findViewById.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent, false);

			holder = new ItemViewHolder();
			holder.icon = (ImageView) row.findViewById(R.id.ico);
			holder.text = (TextView) row.findViewById(R.id.text);
			holder.subtext = (TextView) row.findViewById(R.id.subbatext);
			row.setTag(holder);

		} else {
			holder = (ItemViewHolder) row.getTag();
		}

		Typeface museo = Typeface.createFromAsset(context.getAssets(),
				"fonts/Museo_Slab_700.otf");
		// The position indexes the same array that was given to the constructor, so it must lie
		// within that array's length.
		MenuItem item = items[position];
		holder.text.setText(item.getText());
		holder.text.setTextColor(Color.parseColor("#333333"));
		holder.text.setTypeface(museo);
		// the layout may have no subtitle view
		if(holder.subtext!=null){
			holder.subtext.setText(item.getDescription());	
		}
		
		holder.icon.setImageBitmap(item.getIcon());
		// A new listener replaces the old one on a recycled row, so taps report the item now
		// shown.
		row.setOnClickListener(new MenuItemClickListener(this, item));
		return row;
	}

	private static final class ItemViewHolder {
		public ImageView icon;
		public TextView text;
		public TextView subtext;
	}
}
