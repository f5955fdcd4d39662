/*
 * Turns a tap on the toolbar's Clear button into a call to the drawing callbacks' onClear.
 */
package com.lanviza.activities.feedback;

import android.view.View;

/**
 * Click listener of 'clear' button
 */
class ClearClickListener implements View.OnClickListener {

    final DrawingToolbar toolbar;
    /**
     * DrawingToolbar passes its caller's callbacks here, not its colour-marking wrapper, so a
     * clear leaves the stroke where it is.
     */
    final DrawingCallbacks callbacks;

    ClearClickListener(DrawingToolbar toolbar, DrawingCallbacks callbacks) {
        this.toolbar = toolbar;
        this.callbacks = callbacks;
    }

    /**
     * Only calls onClear; DrawingPanel routes it to FeedbackListener.onClearDrawing rather than
     * clearing the view.
     */
    @Override
    public void onClick(View v) {
        callbacks.onClear();
    }
}
