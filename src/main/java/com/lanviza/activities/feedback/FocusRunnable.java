/*
 * When run, moves input focus to the given EditText, then gets the input method service through
 * the form's context and asks it to show the soft keyboard for that field.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focuses the field again and opens the soft keyboard on it.
 */
class FocusRunnable implements Runnable {

    final FeedbackForm form;
    final EditText view;

    FocusRunnable(FeedbackForm form, EditText view) {
        this.form = form;
        this.view = view;
    }

    @Override
    public void run() {
        // Focus is requested first because the input method acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) form.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
