package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import sdk.core.Config;

/**
 * This is the main class of the feedback dialog. It contains the actual
 * feedback form and the drawing panel.
 */
public class FeedbackView extends LinearLayout {

    private final DrawingPanel drawingPanel;
    private FeedbackForm form;
    private Bitmap screenshot;

    /**
     * hideBranding is unboxed, so passing null throws NullPointerException.
     */
    public FeedbackView(Context context, Config config, String lastEmailUsed, final Bitmap screenshot, final FeedbackListener listener, int unsentCount, Boolean hideBranding) {
        super(context);
        this.screenshot = screenshot;

        // Keep all components vertical
        setOrientation(VERTICAL);

        form = new FeedbackForm(context, lastEmailUsed, config, this.screenshot, listener, unsentCount);
        drawingPanel = new DrawingPanel(context, screenshot, listener);

        // Create a frame for the form and drawing
        FrameLayout panelsHolder = new FrameLayout(context);
        panelsHolder.addView(form);
        // Form and drawing panel share one frame. The panel starts hidden, and showForm and
        // showDrawing keep exactly one of them visible.
        panelsHolder.addView(drawingPanel);
        // Touches are discarded while another visible window covers this one.
        panelsHolder.setFilterTouchesWhenObscured(true);

        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        panelParams.weight = 0.9f; // make room for the branding label below
        addView(panelsHolder, panelParams);

        if (!hideBranding) {
            TextView label = new TextView(context);
            label.setText("Powered by LanviZa");
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(label);
        }
    }

    /**
     * Get the email field view from the feedback form
     *
     * @return email field view
     */
    public EditText getEmailField() {
        return form.getEmailField();
    }

    /**
     * Get the feedback field view from the feedback form
     *
     * @return feedback field view
     */
    public EditText getFeedbackField() {
        return form.getFeedbackField();
    }

    /**
     * Show the drawing panel, hiding the feedback form
     */
    public void showDrawing() {
        drawingPanel.show();
        form.hide();
    }

    /**
     * Show the feedback form, hiding the drawing panel
     */
    public void showForm() {
        form.show();
        drawingPanel.hide();
    }

    /**
     * Discards the drawing and reset's the screenshot to the original
     */
    public void resetToScreenshot() {
        // Restores the screenshot field. Once captureScreenshot has run, that field holds the
        // latest capture, not necessarily the constructor's bitmap.
        drawingPanel.clearDrawing();
        drawingPanel.setImage(screenshot);
        // Requires a form built with a screenshot; otherwise the form has no thumbnail view.
        form.setScreenshot(screenshot);
        showForm();
    }

    /**
     * Captures the modified drawing pad
     */
    public void captureScreenshot() {
        // The captured composite becomes the new base image for both the panel and the form
        // thumbnail.
        screenshot = drawingPanel.captureDrawing();
        drawingPanel.setImage(screenshot);
        form.setScreenshot(screenshot);
        showForm();
    }

    /**
     * Check if drawing panel is visible or not
     *
     * @return true visible drawing panel
     */
    public boolean isDrawingVisible() {
        return drawingPanel.getVisibility() == VISIBLE;
    }

    /**
     * Get screenshot of screen as bitmap
     *
     * @return Bitmap
     */
    public Bitmap getScreenshot() {
        return screenshot;
    }

    /**
     * Request focus to feedback field view
     */
    public void focusFeedback() {
        form.focusFeedback();
    }

    /**
     * Request focus to email field view
     */
    public void focusEmail() {
        form.focusEmail();
    }

    /**
     * Returns the form's screenshot flag, which is true while the include screenshot checkbox is checked
     *
     * @return boolean
     */
    public boolean isScreenshotIncluded() {
        return form.isScreenshotIncluded();
    }

    /**
     * Resets the form's toggle view
     */
    public void resetUnsent() {
        form.resetUnsent();
    }
}
