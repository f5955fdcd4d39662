/*
 * Undo button listener that forwards each click to the drawing callbacks' onUndo, ignoring the
 * clicked view.
 */
package com.lanviza.activities.feedback;

import android.view.View;

/**
 * Click listener for the 'undo' button
 */
class UndoClickListener implements View.OnClickListener {

    final DrawingToolbar toolbar;
    final DrawingCallbacks callbacks;

    UndoClickListener(DrawingToolbar toolbar, DrawingCallbacks callbacks) {
        this.toolbar = toolbar;
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        callbacks.onUndo();
    }
}
