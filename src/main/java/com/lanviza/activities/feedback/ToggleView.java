/*
 * Builds a right-aligned horizontal bar: a confirmation bar (the question plus Yes) that starts
 * hidden, followed by the Send button. The checked flag and the confirmation bar's visibility
 * change together. Both buttons pass their clicks to the same FeedbackListener through wrapper
 * listeners that also hold this view.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bar on top of the feedback form with the Send button. Checked, it also asks "Send without
 * screenshot?" with a Yes button; toggle() switches that question on and off (a listener can reach
 * this view as the parent of the Send button it is given), and Yes confirms and switches it off.
 */
public class ToggleView extends LinearLayout {

    /**
     * toggle() flips this together with confirmBar's visibility, so true means the question is
     * showing.
     */
    boolean checked;
    private final LinearLayout confirmBar;

    ToggleView(Context context, FeedbackListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);

        confirmBar = new LinearLayout(context);
        confirmBar.setOrientation(HORIZONTAL);
        confirmBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView question = new TextView(context);
        question.setText("Send without screenshot?");
        confirmBar.addView(question);
        Button yesButton = new Button(context);
        yesButton.setText("Yes");
        yesButton.setContentDescription("send without screenshot");
        // Yes goes through GatedClickListener and Send through DelegatingClickListener; each
        // wrapper gets this view and the same listener.
        yesButton.setOnClickListener(new GatedClickListener(this, listener));
        confirmBar.addView(yesButton);
        // Hidden at start, which matches checked starting false.
        confirmBar.setVisibility(GONE);
        addView(confirmBar);

        Button sendButton = new Button(context);
        sendButton.setText("Send");
        sendButton.setContentDescription("send feedback");
        sendButton.setOnClickListener(new DelegatingClickListener(this, listener));
        addView(sendButton);
    }

    /**
     * Shows the question when unchecked and hides it when checked.
     */
    public void toggle() {
        checked = !checked;
        confirmBar.setVisibility(checked ? VISIBLE : GONE);
    }

    /**
     * Back to unchecked, the question hidden.
     */
    void reset() {
        // toggle() is called only when checked, so an unchecked view stays unchecked instead of
        // flipping to checked.
        if (checked) {
            toggle();
        }
    }
}
