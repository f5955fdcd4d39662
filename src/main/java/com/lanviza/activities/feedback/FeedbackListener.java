package com.lanviza.activities.feedback;

import android.view.View;

/**
 * Receives every user action from the feedback dialog. Clear and undo are only reported here, not
 * applied to the canvas.
 */
public interface FeedbackListener {
    /**
     * Click listener for send a screenshot button
     *
     * @param view clicked button
     */
    void onSendClick(View view);

    /**
     * Click listener for "without screenshot" Yes button
     *
     * @param view clicked button
     */
    void onConfirmClick(View view);

    /**
     * Click listener for screen shot view
     *
     * @param view clicked button
     */
    void onScreenshotClick(View view);

    /**
     * On clear drawing on screen
     */
    void onClearDrawing();

    /**
     * On undo drawing on screen
     */
    void onUndoDrawing();
}
