/*
 * A ListView with no scrollbar or dividers whose scrolling can be switched off while item clicks
 * still go to its fixed listener. setAdapter also keeps the adapter as a SimpleBindingAdapter, so
 * only that type may be passed.
 */
package com.lorvinia.mcd.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvinia.mcd.gui.adapter.SimpleBindingAdapter;

public class FastScrollView extends ListView {

    Context context;
    SimpleBindingAdapter adapter;
    private boolean scrollingEnabled = true;

    private AdapterView.OnItemClickListener itemClickListener = new FastScrollViewItemClickListener(this);

    public FastScrollView(Context context) {
        super(context);
        initView(context);
    }

    public FastScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public FastScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context)
    {
        this.context = context;

        setVerticalScrollBarEnabled(false);
        // Asks the ListView to draw its children from their drawing caches whenever it can.
        setAlwaysDrawnWithCacheEnabled(true);
        setDividerHeight(0);
        setOnItemClickListener(itemClickListener);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Swallowing only moves blocks scrolling, while down and up still
        // reach ListView, so item clicks keep working.
        if (!scrollingEnabled && event.getAction() == MotionEvent.ACTION_MOVE)
            return true;
        return super.onTouchEvent(event);
    }

    public void setAdapter(ListAdapter listAdapter)
    {
        super.setAdapter(listAdapter);
        // Any other ListAdapter type throws ClassCastException here, after ListView has already
        // taken it.
        this.adapter = ((SimpleBindingAdapter)listAdapter);
    }

    /**
     * Can be toggled at any time; it takes effect from the next move event.
     */
    public void setScrollingEnabled(boolean scrollingEnabled)
    {
        this.scrollingEnabled = scrollingEnabled;
    }

}
