/*
 * Shrinks a view's layout height from a starting value toward zero as the animation runs, then on
 * the final frame hides the view with GONE and marks the owning ExpandableItem collapsed.
 */
package com.lorvinia.mcd.gui.expandable;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class CollapseAnimation extends Animation {
    final ExpandableItem item;
    final View view;
    final int startHeight;


    CollapseAnimation(ExpandableItem item, View view, int initialHeight) {
        this.item = item;
        this.view = view;
        this.startHeight = initialHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            this.view.setVisibility(View.GONE);
            this.item.expanded = false;
        } else {
            // Height falls linearly with interpolated time, e.g. start 200 at time 0.25 gives 200
            // - 50 = 150.
            this.view.getLayoutParams().height = this.startHeight - (int) (this.startHeight * interpolatedTime);
            this.view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
