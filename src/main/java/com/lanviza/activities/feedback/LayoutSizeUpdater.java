package com.lanviza.activities.feedback;

import android.util.Log;
import sdk.core.Constants;

/**
 * Update drawing view with content size
 */
class LayoutSizeUpdater implements Runnable {

    final RequestManager manager;
    final int width;
    final int height;

    LayoutSizeUpdater(RequestManager manager, int width, int height) {
        this.manager = manager;
        this.width = width;
        this.height = height;
    }

    /**
     * Changes view layout params, so it must run on the UI thread. The drawing view must already
     * have layout params.
     */
    @Override
    public void run() {
        Log.d(Constants.sdkTag, "run: set new LayoutParams");
        manager.panel.drawingView.getLayoutParams().width = width;
        manager.panel.drawingView.getLayoutParams().height = height;
        manager.panel.drawingView.requestLayout();
    }

}
