package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DrawingPanel extends LinearLayout {

    DrawingView drawingView;
    private final ImageView imageView;
    private final DrawingToolbar toolbar;
    private final FrameLayout frame;

    /**
     * Stacks the screenshot and a DrawingView in one frame, below a DrawingToolbar.
     */
    public DrawingPanel(Context context, Bitmap screenshot, final FeedbackListener listener) {
        super(context);

        setOrientation(VERTICAL);

        // Creating toolbar
        toolbar = new DrawingToolbar(context, new DrawingCallbacks() {
            @Override
            public void onClear() {
                listener.onClearDrawing();
            }

            @Override
            public void onColorSelected(int color) {
                // drawingView is assigned after the toolbar is built; this callback only reads it
                // when a color is picked.
                drawingView.setColor(color);
            }

            @Override
            public void onUndo() {
                listener.onUndoDrawing();
            }
        });
        addView(toolbar);

        frame = new FrameLayout(context);
        frame.setContentDescription("drawing_board");

        // Create an image view with the screenshot as it's content
        imageView = new ImageView(context);
        imageView.setImageBitmap(screenshot);
        imageView.setAdjustViewBounds(false);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageViewParams.gravity = Gravity.CENTER;
        frame.addView(imageView, imageViewParams);

        setBackgroundColor(Color.GRAY);

        // The panel starts hidden; FeedbackView shows it on demand.
        hide();

        drawingView = new DrawingView(context);
        toolbar.drawingView = drawingView;
        // Added after the image, so strokes sit on top of the screenshot and receive touches
        // first.
        frame.addView(drawingView);

        // drawingView must already exist, since layout changes reaching the listener resize it.
        final ScreenshotLayoutListener layoutListener = new ScreenshotLayoutListener(this);

        // Create a listener to catch when the layout is changes and update the
        // views with the appropriate size
        imageView.addOnLayoutChangeListener(layoutListener);

        // Add frame to the panel
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        frameParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        frameParams.setMargins(25, 25, 25, 25);
        addView(frame, frameParams);
    }

    /**
     * Hides drawing panel
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Update the screenshot with the new provided image
     * @param screenshot provided image
     */
    public void setImage(Bitmap screenshot) {
        imageView.setImageBitmap(screenshot);
    }

    /**
     * Extract current drawing of screen as bitmap.
     * @return Bitmap
     */
    public Bitmap captureDrawing() {
        frame.destroyDrawingCache();
        // Destroying first forces the cache to be rebuilt from the current screenshot and strokes.
        frame.buildDrawingCache();
        // The frame holds both children, so the result combines screenshot and drawing. The frame
        // margins are excluded.
        return Bitmap.createBitmap(frame.getDrawingCache());
    }

    /**
     * Shows drawing panel
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void clearDrawing() {
        drawingView.clear();
    }
}
