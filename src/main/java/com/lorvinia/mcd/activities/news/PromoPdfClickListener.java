/*
 * Click listener for a promo tile's regulations button that passes the click to
 * PromoActivity.showPDFscreen, which opens the shown promo's attachment.
 */
package com.lorvinia.mcd.activities.news;

import android.view.View;

class PromoPdfClickListener implements View.OnClickListener {
    
    private final PromoActivity promoActivity;
    
    PromoPdfClickListener(PromoActivity argPromoActivity) {
        this.promoActivity = argPromoActivity;
    }
    
	@Override
	public void onClick(View v) {
        promoActivity.showPDFscreen(v);
	}
}
