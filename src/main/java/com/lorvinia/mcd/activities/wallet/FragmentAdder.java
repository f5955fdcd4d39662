/*
 * Runnable that begins a fragment transaction on the flipper activity, adds a new
 * CardFrontFragment into flipCardContainer, and commits it.
 */
package com.lorvinia.mcd.activities.wallet;

import android.app.FragmentTransaction;

import com.lorvinia.android.mcdonalds.R;

class FragmentAdder implements Runnable{
	  final WalletCardFlipper flipper;


      FragmentAdder(WalletCardFlipper flipper){
    	  this.flipper = flipper;
      }


        public void run() {

        FragmentTransaction ft = this.flipper.getFragmentManager().beginTransaction();
        ft.add(R.id.flipCardContainer, new WalletCardFlipper.CardFrontFragment());
        ft.commit();

      }
}
