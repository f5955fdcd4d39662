/*
 * Dialog dismiss callback that calls the flipper activity's goToWalletHomeWithError whenever the
 * PIN dialog is dismissed, by any means.
 */
package com.lorvinia.mcd.activities.wallet;

import android.content.DialogInterface;

class PinDismissListener implements DialogInterface.OnDismissListener{
	final WalletCardFlipper flipper;

	PinDismissListener(WalletCardFlipper flipper){
		this.flipper = flipper;
	}
  
	public void onDismiss(DialogInterface dialogInterface){
		flipper.goToWalletHomeWithError();
	}
}
