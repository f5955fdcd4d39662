/*
 * Toolbar color listener that clears the drawing view, resets the palette, then forwards the
 * picked color to the drawing callbacks.
 */
package com.lanviza.activities.feedback;

import android.view.View;

/**
 * Click listener for toolbar's colors
 */
class ToolbarColorListener implements ColorSelectListener {

    final DrawingToolbar toolbar;
    final DrawingCallbacks callbacks;

    ToolbarColorListener(DrawingToolbar toolbar, DrawingCallbacks callbacks) {
        this.toolbar = toolbar;
        this.callbacks = callbacks;
    }

    @Override
    public void onColorSelected(View v, int color) {
        // Each selection erases the current strokes.
        toolbar.drawingView.clear();
        toolbar.palette.reset();
        callbacks.onColorSelected(color);
    }
}
