/*
 * Finishes the survey activity when the dialog it is set on is dismissed, so closing the error
 * message also leaves the screen.
 */
package com.lorvinia.mcd.activities.survey;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    final SurveyActivity activity;

    FinishOnDismissListener(SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
