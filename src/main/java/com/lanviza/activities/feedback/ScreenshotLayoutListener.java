/*
 * Layout listener on the screenshot view. Each new non-empty size gives the panel's drawingView a
 * fresh canvas of exactly those dimensions, then posts a LayoutSizeUpdater that applies the same
 * width and height once the layout pass is over.
 */
package com.lanviza.activities.feedback;

import android.view.View;

/**
 * Follows the screenshot's size: gives the panel's DrawingView a canvas of that size and posts
 * the matching resize of the view.
 */
class ScreenshotLayoutListener implements View.OnLayoutChangeListener {

    final DrawingPanel panel;

    ScreenshotLayoutListener(DrawingPanel panel) {
        this.panel = panel;
    }

    /**
     * Only a new, non-empty size makes a new canvas, so a layout pass at the same size keeps the
     * strokes.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Example: left 0, right 720, top 0, bottom 1280 gives a 720×1280 canvas, and a later pass
        // that is again 720×1280 returns early.
        int width = right - left;
        int height = bottom - top;
        if (width <= 0 || height <= 0 || (width == oldRight - oldLeft && height == oldBottom - oldTop)) {
            return;
        }
        panel.drawingView.createCanvas(width, height);
        // Layout params must not change during a layout pass, so the resize runs after it.
        v.post(new LayoutSizeUpdater(this, width, height));
    }
}
