/*
 * Both constructors set a maximum of 10000. Each accepted animateTo call hands the target
 * percentage to a new ProgressAnimator and starts it. The animating flag lets only one animation
 * run at a time.
 */
package com.lorvinia.mcd.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Horizontal progress bar that fills up to a percentage with an eased animation. Progress runs on
 * a 0..10000 scale so the animation steps stay smooth.
 */
public class AnimatedProgressBar extends ProgressBar {

    int currentProgress = 0;
    Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Nothing in this class sets it back to false, so it must be cleared when an animation ends;
     * otherwise every later animateTo call is ignored.
     */
    final AtomicBoolean animating = new AtomicBoolean(false);

    public AnimatedProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(10000);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(10000);
    }

    /**
     * Animates from empty to percent (0..100). Ignored while an animation is running.
     */
    public void animateTo(int percent) {
        // compareAndSet tests and claims the flag in one atomic step, so two quick calls cannot
        // both start an animator.
        if (animating.compareAndSet(false, true))
            new ProgressAnimator(this, percent).start();
    }
}
