/*
 * Adapts a LinearLayout's height to the tween engine's get and set calls, so the height can be
 * animated through its layout params.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Lets the tween engine animate a LinearLayout's height (type 1), e.g. a row that grows to show
 * its expanded content and shrinks back.
 */
public class LinearLayoutAccessor implements TweenAccessor<LinearLayout> {

    public static final int HEIGHT = 1;

    @Override
    public int getValues(LinearLayout target, int tweenType, float[] returnValues) {
        // Returning 0 tells the engine this type has no values, so other tween types leave the
        // view alone.
        if (tweenType != HEIGHT)
            return 0;

        // The height asked for in the layout params wins; a MATCH_PARENT or WRAP_CONTENT row
        // starts from its laid-out height.
        ViewGroup.LayoutParams params = target.getLayoutParams();
        returnValues[0] = (params != null && params.height >= 0) ? params.height : target.getHeight();
        return 1;
    }

    @Override
    public void setValues(LinearLayout target, int tweenType, float[] newValues) {
        if (tweenType != HEIGHT)
            return;

        ViewGroup.LayoutParams params = target.getLayoutParams();
        // Rounded to whole pixels, so 120.6 becomes 121; setLayoutParams is needed so the new
        // height brings a layout pass.
        params.height = Math.round(newValues[0]);
        target.setLayoutParams(params);
    }
}
