/*
 * Touch listener for the promo flipper when there are several promos. A horizontal move of more
 * than 50 pixels between down and up flips to the next or previous tile, and a shorter one counts
 * as a tap that opens the shown promo's link. After a flip it syncs the indicator and page
 * background to the new tile, using the tile id minus one as the promos index. The start X is kept
 * in PromoActivity.touchStartX between the two events.
 */
package com.lorvinia.mcd.activities.news;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;

import com.lorvinia.android.mcdonalds.R;
import app.content.model.JsonWrapper;

class PromoSwipeListener implements View.OnTouchListener {

    private final PromoActivity promoActivity;
    
    PromoSwipeListener(PromoActivity argPromoActivity) {
        this.promoActivity = argPromoActivity;
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            promoActivity.touchStartX = event.getX();
            break;
        case MotionEvent.ACTION_UP:
            float touchEndX = event.getX();
            float diff = Math.abs(promoActivity.touchStartX - touchEndX);
            // The threshold is in raw pixels, not dp. Starting at x=300 and lifting at x=220 gives
            // diff 80, a swipe to the left.
            if (diff > 50) {
                // The finger moved left, so the next tile is shown; ViewFlipper wraps from the
                // last tile back to the first.
                if (promoActivity.touchStartX > touchEndX) {
                    promoActivity.promoFlipper.setInAnimation(promoActivity.animFlipInNext);
                    promoActivity.promoFlipper
                            .setOutAnimation(promoActivity.animFlipOutPrevious);
                    promoActivity.promoFlipper.showNext();
                } else {
                    promoActivity.promoFlipper.setInAnimation(promoActivity.animFlipInPrevious);
                    promoActivity.promoFlipper.setOutAnimation(promoActivity.animFlipOutNext);
                    promoActivity.promoFlipper.showPrevious();
                }

                // Tile ids are 1-based, matching the indicator's positions.
                promoActivity.promoFlowIndicator.setSelectedIndex(promoActivity.promoFlipper.getCurrentView()
                        .getId());

                JsonWrapper promo = promoActivity.promos.get(promoActivity.promoFlipper
                        .getCurrentView().getId() - 1);

                if (!promo.getText("color").isEmpty()) {
                    TableLayout promoParent = (TableLayout) promoActivity.
                            findViewById(R.id.promoParent);
                    promoParent.setBackgroundColor(Color.parseColor("#" + promo
                            .getText("color")));
                } else {
                    TableLayout promoParent = (TableLayout) promoActivity.
                            findViewById(R.id.promoParent);
                    promoParent.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }

            } else {
                promoActivity.openLink(promoActivity.promoFlipper.getCurrentView().getId());
            }

            break;
        }
        // Returning true consumes every event, including ACTION_DOWN, so the matching ACTION_UP is
        // still delivered here.
        return true;
	}
}
