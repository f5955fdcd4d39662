/*
 * Click listener that confirms only while the toggle view is checked.
 */
package com.lanviza.activities.feedback;

import android.view.View;

class GatedClickListener implements View.OnClickListener {

    final ToggleView toggleView;
    final FeedbackListener listener;

    GatedClickListener(ToggleView toggleView, FeedbackListener listener) {
        this.toggleView = toggleView;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (toggleView.checked) {
            // Toggles before notifying the listener; clicks while unchecked do nothing.
            toggleView.toggle();
            listener.onConfirmClick(v);
        }
    }
}
