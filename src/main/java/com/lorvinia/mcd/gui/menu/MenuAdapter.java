/*
 * Renders an array of MenuItem objects as rows inflated from a given layout. Each row's title and
 * icon views are found once and cached in a ViewHolder kept as the row's tag, so recycled rows
 * skip the lookups. The item text is split at slashes into a title and an optional subtitle, both
 * get a font from the assets and an optional text size, and the row's click listener runs the
 * item's action.
 */
package com.lorvinia.mcd.gui.menu;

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

/** Menu adapter */
public class MenuAdapter<T extends MenuItem> extends ArrayAdapter<T> {
    private int layoutId;
    private Context context;
    private T[] items = null;

    // Text size
    private int textSize = -1;

    /**
     * Constructor
     *
     * @param textSize Text size in sp
     */
    public MenuAdapter(int textSize, Context context, int res, T[] arr) {
        super(context, res, arr);
        this.textSize = textSize;
        this.layoutId = res;
        this.context = context;
        this.items = arr;
    }

    /** Constructor */
    public MenuAdapter(Context context, int res, T[] arr) {
        super(context, res, arr);
        this.layoutId = res;
        this.context = context;
        this.items = arr;
    }


    /* View holder */
    private static final class ViewHolder {
        public TextView text;
        public ImageView icon;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (parent instanceof ListView) {
            ListView list = (ListView) parent;
            list.setCacheColorHint(0);
        }

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ico);
            holder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            // A recycled view must come from this adapter, since its tag is cast to ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Museo_Slab_700.otf");

        MenuItem item = items[position];

        // "Lunch/Daily" gives title Lunch and subtitle Daily; text without a slash has only a
        // title, and parts after the second are dropped.
        String[] split = item.getText().split("/");

        holder.text.setText(split[0]);
        holder.text.setTextColor(Color.parseColor("#333333"));

        // Set subtitle, if exists
        TextView subtitle = (TextView)convertView.findViewById(R.id.text1);
        if (subtitle != null && split.length > 1) {
            subtitle.setText(split[1]);
            subtitle.setTextColor(Color.parseColor("#666666"));

            // Setup font
            subtitle.setTypeface(font);

            // Set text size
            if (textSize > 12) {
                subtitle.setTextSize(textSize);
            }
        } else if (subtitle != null) {
            // A recycled row drops the subtitle of the item it showed before.
            subtitle.setText("");
        }

        // setTextSize takes sp here, so a textSize of 14 makes titles 14 sp, while 12 leaves the
        // layout size.
        if (textSize > 12) {
            holder.text.setTextSize(textSize);
        }
        holder.text.setTypeface(font);


        holder.icon.setImageResource(item.getIcon());
        // A new listener per bind makes a recycled row fire the action of the item it now shows.
        convertView.setOnClickListener(new ItemClickListener(this, item));

        return convertView;
    }
}
