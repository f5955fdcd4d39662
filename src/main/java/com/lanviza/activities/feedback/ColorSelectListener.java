package com.lanviza.activities.feedback;

import android.view.View;

/**
 * Implemented by ToolbarColorListener and PaletteColorListener; both clear the drawing before
 * applying the color.
 */
public interface ColorSelectListener {
    /**
     * Called when one of the color picker buttons is being picked
     * @param v view of clicked button
     * @param color value of color the button represents
     */
    void onColorSelected(View v, int color);
}
