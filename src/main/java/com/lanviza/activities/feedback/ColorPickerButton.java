/*
 * Round color swatch button that hands its color to a ColorSelectListener when pressed while its
 * selected flag is true. On API 16 and up, the constructor builds a rounded GradientDrawable
 * background and calls updateStroke, which inverts that flag.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.Button;

/**
 * Creates a Button to be used in color picker
 */
public class ColorPickerButton extends Button {

    private final ColorSelectListener listener;
    private boolean selected;
    /**
     * Null below API 16; used only inside SDK checks.
     */
    private GradientDrawable shape = null; // Api 16+
    private final int color;

    public ColorPickerButton(Context context, int color, boolean selected, ColorSelectListener listener) {
        super(context);
        this.listener = listener;
        this.selected = selected;
        this.color = color;

        // View.setBackground() was added in API 16
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(500);
            shape.setColor(color);
            shape.setSize(500, 500);
            shape.setStroke(8, 0xff00ff00);
            this.setBackground(shape);
            // Inverts the passed flag: true ends false with the 8 px stroke, false ends true with
            // no stroke.
            updateStroke();
        }
    }

    /**
     * Flips the selectable state and draws a stroke while the button is not selectable
     */
    public void updateStroke() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int strokeWidth = 0;
            if (isSelectable()) {
                selected = false;
                strokeWidth = 8;
            } else {
                selected = true;
            }
            shape.setStroke(strokeWidth, 0xff00ff00);
        }
    }

    public boolean isSelectable() {
        return this.selected;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Only presses report; a release just updates the pressed state.
        if (!pressed) {
            return;
        }
        // Below API 16 the flag is never flipped, so the button reports exactly when it was
        // constructed selected.
        if (this.selected) {
            listener.onColorSelected(this, this.color);
        }
    }
}
