/*
 * Adapts a ScrollView's vertical scroll offset to the tween engine's get and set calls.
 */
package app.ui;

import android.widget.ScrollView;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Lets the tween engine animate a ScrollView's vertical scroll position (type 2), e.g. a sheet
 * below a full-height map that scrolls up into view and back down.
 */
public class ScrollViewAccessor implements TweenAccessor<ScrollView> {

    public static final int SCROLL_Y = 2;

    @Override
    public int getValues(ScrollView target, int tweenType, float[] returnValues) {
        if (tweenType != SCROLL_Y)
            return 0;

        // Starts from the current offset, so a tween begins where the user left the scroll.
        returnValues[0] = target.getScrollY();
        return 1;
    }

    @Override
    public void setValues(ScrollView target, int tweenType, float[] newValues) {
        if (tweenType != SCROLL_Y)
            return;

        // Keeps the horizontal offset and rounds the vertical one, so 99.5 becomes 100.
        target.scrollTo(target.getScrollX(), Math.round(newValues[0]));
    }
}
