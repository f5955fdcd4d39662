package com.lorvinia.mcd.activities.news;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener used when only one promo exists. Each finger lift opens the shown tile's link,
 * and every event is consumed so the lift is delivered after the down.
 */
class PromoTapListener implements View.OnTouchListener {

    private final PromoActivity promoActivity;
    
    PromoTapListener(PromoActivity argPromoActivity) {
        this.promoActivity = argPromoActivity;
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            promoActivity.openLink(promoActivity.promoFlipper.getCurrentView().getId());
            break;
        }
        return true;
	}
}
