/*
 * Relays a click on the choice dialog's second action button to that dialog's onSecondActionClick,
 * passing the clicked view.
 */
package com.lorvinia.mcd.components;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {

    final CustomChoiceDialog dialog;

    SecondActionClickListener(CustomChoiceDialog aDialog) {
        dialog = aDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.onSecondActionClick(view);
    }
}
