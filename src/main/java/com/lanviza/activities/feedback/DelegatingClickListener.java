/*
 * Click listener that forwards every click, with the clicked view, to the feedback listener's send
 * handler.
 */
package com.lanviza.activities.feedback;

import android.view.View;

class DelegatingClickListener implements View.OnClickListener {

    final ToggleView toggleView;
    final FeedbackListener listener;

    DelegatingClickListener(ToggleView toggleView, FeedbackListener listener) {
        this.toggleView = toggleView;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onSendClick(v);
    }
}
