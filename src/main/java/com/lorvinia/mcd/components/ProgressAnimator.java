/*
 * Animates a progress bar on its own thread, starting at 0 and rising toward target × 100, capped
 * at 10000. The interpolated factor grows in 0.02 steps every 30 ms, about 1.5 s in all. An
 * interrupt ends the loop early, and animating is cleared at the end.
 */
package com.lorvinia.mcd.components;

class ProgressAnimator extends Thread {

    final AnimatedProgressBar bar;
    final int target;

    ProgressAnimator(AnimatedProgressBar aBar, int aTarget) {
        bar = aBar;
        target = aTarget;
    }

    @Override
    public void run() {

        int target = Math.min(this.target * 100, 10000);
        bar.currentProgress = 0;
        float factor = 0.0f;
        while (factor < 1.0f) {
            try {
                factor += 0.02f;
                bar.currentProgress = (int)(target * bar.interpolator.getInterpolation(factor));
                bar.setProgress(bar.currentProgress);
                Thread.sleep(30);
                Thread.yield();
            } catch (InterruptedException e) {
                factor = 1.0f;
            }
        }
        bar.animating.set(false);
    }
}
