package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import sdk.core.Config;

/**
 * Feedback form: a toggle view on top, then a scroll view. The scroll view holds the optional
 * unsent banner, the email and feedback fields, and, when a screenshot exists, its checkbox,
 * thumbnail and edit label.
 */
public class FeedbackForm extends LinearLayout {

    private final EditText feedbackField, emailField;
    private ToggleView toggleView;
    private ImageView screenshotView;
    private TextView editScreenshotLabel;
    /**
     * Starts true, matching the checkbox's initial checked state.
     */
    private boolean screenshotIncluded = true;

    public FeedbackForm(Context context, String lastEmailUsed, Config config, Bitmap screenshot, final FeedbackListener listener, int unsentCount) {
        super(context);
        setOrientation(VERTICAL);

        toggleView = new ToggleView(context, listener);
        addView(toggleView);

        // Stores the contents inside a scroll view
        LinearLayout scrollViewContent = new LinearLayout(context);
        scrollViewContent.setOrientation(VERTICAL);

        // If there are any unsent feedbacks
        if (unsentCount > 0) {
            scrollViewContent.addView(unsentBanner(context, unsentCount));
        }

        /*
         * Create the fields views. Add them to the scroll view with a 25 px margin.
         */

        // Ask for the user email
        emailField = new EditText(context);
        emailField.setContentDescription("your email");
        emailField.setHint("Write your email");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // A null or empty value leaves the field blank, showing only the hint.
        if (lastEmailUsed != null && !lastEmailUsed.isEmpty()) {
            emailField.setText(lastEmailUsed);
        }
        if (!config.getEnabled()) {
            // The field is still added to the layout when hidden; getEmailField returns it either
            // way.
            emailField.setVisibility(GONE);
        }
        // Apply default layout
        LinearLayout.LayoutParams emailLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emailLayout.setMargins(25, 25, 25, 25);
        scrollViewContent.addView(emailField, emailLayout);

        // Let the user enter feedback
        feedbackField = new EditText(context);
        feedbackField.setContentDescription("feedback text");
        feedbackField.setHint("Write your feedback");
        feedbackField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // If email is not enabled, we need to focus on the feedback field
        if ((lastEmailUsed != null && !lastEmailUsed.isEmpty()) || !config.getEnabled()) {
            feedbackField.requestFocus();
        }
        // Apply default layout
        LinearLayout.LayoutParams feedbackLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        feedbackLayout.setMargins(25, 25, 25, 25);
        scrollViewContent.addView(feedbackField, feedbackLayout);

        // If there is a screenshot available, we will add it here.
        if (screenshot != null) {
            // Checkbox to toggle the screen capture
            CheckBox includeScreenshot = new CheckBox(context);
            includeScreenshot.setText("Include screenshot");
            includeScreenshot.setContentDescription("Attach screenshot checkbox");
            includeScreenshot.setChecked(true);
            includeScreenshot.setTextSize(11);
            // onClick runs after the CheckBox has toggled, so isChecked already holds the new
            // state. Calling setChecked from code does not reach toggleScreenshot.
            includeScreenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleScreenshot((CheckBox) v);
                }
            });
            LinearLayout.LayoutParams includeScreenshotLayout = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            includeScreenshotLayout.setMargins(37, 0, 25, 12);
            scrollViewContent.addView(includeScreenshot, includeScreenshotLayout);

            // Add an image view with a background to make it look nicer
            screenshotView = new ImageView(context);
            screenshotView.setContentDescription("screenshot_thumbnail");
            screenshotView.setImageBitmap(screenshot);
            // CENTER_CROP fills the square thumbnail and cuts off the screenshot's excess edges.
            screenshotView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Only available in api 16 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setStroke(2, Color.BLACK);
                screenshotView.setBackground(shape);
            }

            // When the screenshot is clicked, make sure to let the listener know about.
            screenshotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onScreenshotClick(v);
                }
            });
            // The thumbnail is square: both sides use the platform thumbnail_height dimension.
            LinearLayout.LayoutParams screenshotLayout = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height), context.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height));
            screenshotLayout.setMargins(25, 0, 25, 0);
            scrollViewContent.addView(screenshotView, screenshotLayout);

            // Add a label that also has click capabilities beneath the thumbnail
            editScreenshotLabel = new TextView(context);
            editScreenshotLabel.setText("Click to edit screenshot");
            editScreenshotLabel.setTextColor(Color.rgb(137, 166, 155));
            editScreenshotLabel.setTextSize(11);
            editScreenshotLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label and the thumbnail report the same event, each passing its own
                    // view.
                    listener.onScreenshotClick(v);
                }
            });
            LinearLayout.LayoutParams editScreenshotLayout = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            editScreenshotLayout.setMargins(50, 25, 25, 25);
            scrollViewContent.addView(editScreenshotLabel, editScreenshotLayout);
        }

        /*
         * Create the scroll view, add the scroll view content and add it to the dialog
         */

        // Create the scroll view, add it to the linear layout and add the scroll view content
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(scrollViewContent);
        addView(scrollView);
    }

    /**
     * Create a banner indicating the user had unsent feedbacks
     */
    private View unsentBanner(Context context, int unsentCount) {
        // Create the banner
        TextView banner = new TextView(context);
        banner.setBackgroundColor(Color.YELLOW);
        // Example: 1 gives "There is 1 unsent feedback", and 3 gives "There are 3 unsent
        // feedbacks". The constructor calls this only for counts above 0.
        String pluralSuffix = unsentCount == 1 ? " unsent feedback" : " unsent feedbacks";
        String auxVerb = unsentCount == 1 ? "is " : "are ";
        banner.setText("There " + auxVerb + unsentCount + pluralSuffix);
        banner.setGravity(Gravity.CENTER);

        // Get banner pixel padding
        int paddingInPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // This is 4 dp in pixels, e.g. 8 px at density 2.0, truncated by the cast.
        banner.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);

        // Set the banner layout.
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        banner.setLayoutParams(bannerParams);
        return banner;
    }

    /**
     * Only reached when a screenshot was given, since the checkbox exists only then.
     */
    private void toggleScreenshot(CheckBox checkBox) {
        // The flag follows the checkbox state.
        if (checkBox.isChecked()) {
            showScreenshot();
            screenshotIncluded = true;
        } else {
            hideScreenshot();
            screenshotIncluded = false;
        }
    }

    /**
     * Focus the provided view after a short amount of time.
     *
     * @param view that will gain focus later
     */
    private void focusWithDelay(EditText view) {
        // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread,
        // normally the UI thread. The delay is 200 ms.
        new Handler().postDelayed(new FocusRunnable(this, view), 200);
    }

    /**
     * Hide screenshot from panel
     */
    private void hideScreenshot() {
        // Requires a screenshot at construction; otherwise both views are null.
        screenshotView.setVisibility(GONE);
        editScreenshotLabel.setVisibility(GONE);
    }

    /**
     * Show screenshot to the panel
     */
    private void showScreenshot() {
        screenshotView.setVisibility(VISIBLE);
        editScreenshotLabel.setVisibility(VISIBLE);
    }

    /**
     * Get Email field view
     *
     * @return Email field view
     */
    public EditText getEmailField() {
        return emailField;
    }

    /**
     * Set screenshot to the view
     */
    public void setScreenshot(Bitmap screenshot) {
        // screenshotView is null when no screenshot was given at construction, so this must not be
        // called then.
        screenshotView.setImageBitmap(screenshot);
    }

    /**
     * Get Feedback field view
     *
     * @return feedback field
     */
    public EditText getFeedbackField() {
        return feedbackField;
    }

    /**
     * Hide panel from view
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Display panel to main view
     */
    public void show() {
        setVisibility(VISIBLE);
        // Each time the form reappears, focus returns to the feedback text, including after the
        // drawing panel closes.
        feedbackField.requestFocus();
    }

    /**
     * Focus feedback
     */
    void focusFeedback() {
        feedbackField.requestFocus();
        // Focus is requested now and again after 200 ms through FocusRunnable.
        focusWithDelay(feedbackField);
    }

    /**
     * Focus email
     */
    void focusEmail() {
        emailField.requestFocus();
        focusWithDelay(emailField);
    }

    /**
     * @return true while the include screenshot checkbox is checked, false once it was unchecked
     */
    public boolean isScreenshotIncluded() {
        return screenshotIncluded;
    }

    /**
     * Resets the toggle view
     */
    public void resetUnsent() {
        // Delegates to ToggleView.reset; the unsent banner is not removed.
        toggleView.reset();
    }
}
