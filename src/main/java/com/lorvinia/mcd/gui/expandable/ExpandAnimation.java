/*
 * Grows a view's layout height from zero to a target height in step with interpolated time,
 * leaving it at exactly the target in pixels when the animation ends.
 */
package com.lorvinia.mcd.gui.expandable;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ExpandAnimation extends Animation {

    final ExpandableItem item;
    final View view;
    final int targetHeight;


    ExpandAnimation(ExpandableItem item, View view, int targetHeight) {
        this.item = item;
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example a target of 300 at time 0.5 gives 150.
        this.view.getLayoutParams().height = (int) (this.targetHeight * interpolatedTime);
        this.view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
