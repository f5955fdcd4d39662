/*
 * Relays a click on the survey dialog's action button to that dialog's onActionClick, passing the
 * clicked view.
 */
package com.lorvinia.mcd.components;

import android.view.View;

class SurveyActionClickListener implements View.OnClickListener {

    final SurveyDialog dialog;

    SurveyActionClickListener(SurveyDialog aDialog) {
        dialog = aDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.onActionClick(view);
    }
}
