/*
 * Palette color listener that wipes the drawing, resets the palette, then passes the chosen color
 * to the drawing callbacks.
 */
package com.lanviza.activities.feedback;

import android.view.View;

/**
 * Click listener for palette's colors
 */
class PaletteColorListener implements ColorSelectListener {

    final DrawingToolbar toolbar;
    final DrawingCallbacks callbacks;

    PaletteColorListener(DrawingToolbar toolbar, DrawingCallbacks callbacks) {
        this.toolbar = toolbar;
        this.callbacks = callbacks;
    }

    @Override
    public void onColorSelected(View v, int color) {
        // Every color pick erases the strokes drawn so far.
        toolbar.drawingView.clear();
        toolbar.palette.reset();
        callbacks.onColorSelected(color);
    }
}
