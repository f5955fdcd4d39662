/*
 * Runnable that resizes the panel's drawing view to the width and height it was built with.
 */
package com.lanviza.activities.feedback;

import android.util.Log;
import sdk.core.Constants;

/**
 * Update drawing view with content size
 */
class LayoutSizeUpdater implements Runnable {

    final ScreenshotLayoutListener listener;
    final int width;
    final int height;

    LayoutSizeUpdater(ScreenshotLayoutListener listener, int width, int height) {
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        Log.d(Constants.sdkTag, "run: set new LayoutParams");
        // Mutates the view's current LayoutParams in place; the new size takes effect only after
        // requestLayout below.
        listener.panel.drawingView.getLayoutParams().width = width;
        listener.panel.drawingView.getLayoutParams().height = height;
        listener.panel.drawingView.requestLayout();
    }

}
