/*
 * A ScrollView that claims a gesture for itself when the touch lands inside any registered view,
 * and otherwise leaves the decision to normal ScrollView interception. With interceptEnabled false
 * it never intercepts, so children get every touch, and the events it does receive are consumed
 * without scrolling.
 */
package com.lorvinia.mcd.gui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Iterator;

// intercetta i tocchi che cadono nelle viste registrate con addInterceptView
public class InterceptorScrollView extends ScrollView {

    /**
     * contains makes duplicate adds no-ops. Entries are never removed, so registered views stay
     * referenced by this view.
     */
    private ArrayList<View> interceptViews = new ArrayList<View>();
    public Boolean interceptEnabled = true;


    public InterceptorScrollView(Context context)
    {
        super(context);
    }

    public InterceptorScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InterceptorScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void addInterceptView(View view)
    {
        if (!this.interceptViews.contains(view))
            this.interceptViews.add(view);
    }

    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (this.interceptEnabled)
        {
            // One Rect is reused for every registered view; getDrawingRect overwrites it on each
            // pass.
            Rect rect  = new Rect();

            Iterator iterator = this.interceptViews.iterator();

            while (true) {
                if (!iterator.hasNext())
                    return super.onInterceptTouchEvent(event);

                View interceptView = (View) iterator.next();

                // Null entries are skipped. The first view whose rect contains the point wins, and
                // the gesture is taken from the children.
                if (interceptView != null) {
                    interceptView.getDrawingRect(rect);
                    // The rect is moved from the registered view's own coordinates into this
                    // view's content coordinates, where the touch Y is taken by adding getScrollY
                    // (clamped at 0). X is rounded.
                    offsetDescendantRectToMyCoords(interceptView, rect);
                    int touchY = (int) Math.max(0.0f, event.getY() + getScrollY());
                    if (rect.contains(Math.round(event.getX()), touchY))
                        return true;
                }
            }
        }

        return this.interceptEnabled;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        if (!this.interceptEnabled)
            return true;

        return super.onTouchEvent(event);
    }

}
