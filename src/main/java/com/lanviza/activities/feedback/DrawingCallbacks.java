package com.lanviza.activities.feedback;

/**
 * Methods for interacting with and making changes to a DrawingView.
 * Each method directly related to an action a user can apply in the
 * drawing mode.
 */
public interface DrawingCallbacks {
    /**
     * Clear drawing on canvas
     */
    void onClear();

    /**
     * Paint drawings with the selected color
     * @param color  as ARGB color
     */
    void onColorSelected(int color);

    /**
     * Undo last drawing on canvas
     */
    void onUndo();
}
