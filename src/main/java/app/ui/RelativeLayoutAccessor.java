/*
 * Adapts a RelativeLayout's width to the tween engine's get and set calls, so the width can be
 * animated through its layout params.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Lets the tween engine animate a RelativeLayout's width (type 2), e.g. a tab that slides open to
 * the screen width and back to its icon.
 */
public class RelativeLayoutAccessor implements TweenAccessor<RelativeLayout> {

    public static final int WIDTH = 2;

    @Override
    public int getValues(RelativeLayout target, int tweenType, float[] returnValues) {
        // Returning 0 tells the engine there are no values for any other type, and setValues then
        // does nothing for it either.
        if (tweenType != WIDTH)
            return 0;

        // A fixed width in the layout params wins; MATCH_PARENT or WRAP_CONTENT starts from the
        // laid-out width.
        ViewGroup.LayoutParams params = target.getLayoutParams();
        returnValues[0] = (params != null && params.width >= 0) ? params.width : target.getWidth();
        return 1;
    }

    @Override
    public void setValues(RelativeLayout target, int tweenType, float[] newValues) {
        if (tweenType != WIDTH)
            return;

        ViewGroup.LayoutParams params = target.getLayoutParams();
        // Rounded to whole pixels, so 99.4 becomes 99; setLayoutParams makes the change take
        // effect by asking for a new layout.
        params.width = Math.round(newValues[0]);
        target.setLayoutParams(params);
    }
}
