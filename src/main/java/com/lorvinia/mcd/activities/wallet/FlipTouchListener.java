/*
 * Turns horizontal swipes on WalletHome's ViewFlipper into page flips and keeps the flow indicator
 * in step. ACTION_DOWN stores the start x in home.pendingOffset, and ACTION_UP measures the
 * distance from it and flips in the swipe's direction, using the matching pair from
 * home.animations.
 */
package com.lorvinia.mcd.activities.wallet;

import android.view.MotionEvent;
import android.view.View;

class FlipTouchListener
  implements View.OnTouchListener
{
	final WalletHome home;

	FlipTouchListener(WalletHome home){
		this.home = home;
	}
  

	public boolean onTouch(View v, MotionEvent event){
		int action = event.getAction();

		switch (action){
			case MotionEvent.ACTION_UP:
				float eventX = event.getX();
				// Before the first flip no in-animation is set, which counts as finished so that
				// hasEnded is never called on null.
				boolean lastAnimatorCompleted = (this.home.flipper.getInAnimation() == null) || (this.home.flipper.getInAnimation().hasEnded());
		   
				// Flip only on a swipe long enough and once the previous animation has finished
				if ((Math.abs(this.home.pendingOffset - eventX) / this.home.globalData.density > 0.2F) && (lastAnimatorCompleted)){
					this.home.flipper.clearDisappearingChildren();

					if (this.home.pendingOffset < eventX){
						this.home.flipper.setInAnimation(this.home.animations.get("in_left"));
						this.home.flipper.setOutAnimation(this.home.animations.get("out_right"));
						this.home.flipper.showPrevious();
					}else{
						this.home.flipper.setInAnimation(this.home.animations.get("in_right"));
						this.home.flipper.setOutAnimation(this.home.animations.get("out_left"));
						this.home.flipper.showNext();
					}
					
					// The page index is read from the current child's tag, so every flipper child
					// needs a tag that parses as an integer.
					this.home.flowIndicator.setSelectedIndex(Integer.parseInt(this.home.flipper.getCurrentView().getTag().toString()));
				}
				break;
		}
	  
		if(action == MotionEvent.ACTION_DOWN)
			this.home.pendingOffset = event.getX();

		// Returning true claims the gesture, so the ACTION_UP that follows an ACTION_DOWN is
		// delivered here.
		return true;
	}
}
