/*
 * Relays a click on the choice dialog's first action button to that dialog's onFirstActionClick,
 * passing the clicked view.
 */
package com.lorvinia.mcd.components;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {

    final CustomChoiceDialog dialog;

    FirstActionClickListener(CustomChoiceDialog aDialog) {
        dialog = aDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.onFirstActionClick(view);
    }
}
