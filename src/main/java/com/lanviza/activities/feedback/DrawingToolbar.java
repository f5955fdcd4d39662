/*
 * Builds the drawing toolbar row and wires its buttons to the caller's DrawingCallbacks. Colour
 * taps go through a wrapper that first strokes the picked colour in the palette and then forwards
 * the choice, while Undo and Clear go straight to the caller. The ColorPalette tracks both the
 * toolbar's black and white buttons and its own four, so one select call covers every colour
 * button.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Toolbar above the drawing: the pen colors black and white, the palette, then Undo and Clear.
 * The current color (black at first, as DrawingView starts) carries a stroke.
 */
public class DrawingToolbar extends LinearLayout {

    private static final int[] TOOLBAR_COLORS = {Color.BLACK, Color.WHITE};
    /**
     * These go inside the ColorPalette row, after black and white.
     */
    private static final int[] PALETTE_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};

    /**
     * Set by DrawingPanel once its DrawingView exists.
     */
    DrawingView drawingView;
    final ColorPalette palette;

    DrawingToolbar(Context context, final DrawingCallbacks callbacks) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        palette = new ColorPalette(context);
        // A picked color gets the stroke once the listeners have reset the palette.
        DrawingCallbacks marking = new DrawingCallbacks() {
            @Override
            public void onClear() {
                callbacks.onClear();
            }

            @Override
            public void onColorSelected(int color) {
                // Strokes before forwarding, so the new colour is already marked when the caller's
                // onColorSelected runs.
                palette.select(color);
                callbacks.onColorSelected(color);
            }

            @Override
            public void onUndo() {
                callbacks.onUndo();
            }
        };

        ColorSelectListener toolbarListener = new ToolbarColorListener(this, marking);
        for (int color : TOOLBAR_COLORS) {
            // Only black is built with true, matching the pen's starting colour; tracking puts
            // these two under the same select and reset as the palette colours.
            addView(palette.track(new ColorPickerButton(context, color, color == Color.BLACK, toolbarListener), color), buttonParams(context));
        }
        palette.addColors(PALETTE_COLORS, new PaletteColorListener(this, marking));
        addView(palette);

        Button undoButton = new Button(context);
        undoButton.setText("Undo");
        // Undo and Clear bypass the marking wrapper, so the stroke stays on the current colour.
        undoButton.setOnClickListener(new UndoClickListener(this, callbacks));
        addView(undoButton);

        Button clearButton = new Button(context);
        clearButton.setText("Clear");
        clearButton.setOnClickListener(new ClearClickListener(this, callbacks));
        addView(clearButton);
    }

    /**
     * A 32 dp square with 4 dp margins for one color button.
     */
    static LinearLayout.LayoutParams buttonParams(Context context) {
        // The cast truncates: at a density of 1.5, 32 dp is 48 px and 4 dp is 6 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        // A new params object on every call, since each view needs its own.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }
}
