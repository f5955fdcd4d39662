/*
 * Lays out the palette's colour buttons in a row and tracks every colour button of the toolbar,
 * its own and the toolbar's, so reset and select can move the stroke across both rows.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of color buttons. It also keeps track of the toolbar's own color buttons, so that exactly the
 * button of the current color carries the stroke.
 */
class ColorPalette extends LinearLayout {

    /**
     * buttons and colors run in parallel: the colour at index i belongs to the button at index i,
     * and track is the only place that adds to them.
     */
    private final List<ColorPickerButton> buttons = new ArrayList<ColorPickerButton>();
    private final List<Integer> colors = new ArrayList<Integer>();

    ColorPalette(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Returns the button unchanged so it can be tracked and added to a layout in one expression.
     */
    ColorPickerButton track(ColorPickerButton button, int color) {
        buttons.add(button);
        colors.add(color);
        return button;
    }

    void addColors(int[] paletteColors, ColorSelectListener listener) {
        for (int color : paletteColors) {
            addView(track(new ColorPickerButton(getContext(), color, false, listener), color), DrawingToolbar.buttonParams(getContext()));
        }
    }

    /**
     * Takes the stroke off the current color, so that every color can be picked.
     */
    void reset() {
        for (ColorPickerButton button : buttons) {
            if (!button.isSelectable()) {
                button.updateStroke();
            }
        }
    }

    /**
     * Strokes the buttons of the given color, which then can't be picked again.
     */
    void select(int color) {
        for (int i = 0; i < buttons.size(); i++) {
            // The Integer is unboxed for the comparison, so colours match by value; when two
            // buttons share a colour, both are stroked.
            if (colors.get(i) == color && buttons.get(i).isSelectable()) {
                buttons.get(i).updateStroke();
            }
        }
    }
}
