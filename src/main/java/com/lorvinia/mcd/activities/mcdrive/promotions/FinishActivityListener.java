/*
 * Closes the promotions list once the error dialog reports a result, after the promotions data is
 * found missing.
 */
package com.lorvinia.mcd.activities.mcdrive.promotions;

import app.network.Callback;

class FinishActivityListener implements Callback<Void> {
    final MCDrivePromotions promotions;

    FinishActivityListener(MCDrivePromotions promotions) {
        this.promotions = promotions;
    }

    @Override
    public <T extends Void> void onResult(T holder) {
        promotions.finish();
    }
}
