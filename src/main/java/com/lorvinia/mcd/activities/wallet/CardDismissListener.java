/*
 * Dialog dismiss callback that sends the card flipper activity back to the wallet home by calling
 * goToWalletHomeWithError, whatever closed the dialog.
 */
package com.lorvinia.mcd.activities.wallet;

import android.content.DialogInterface;

class CardDismissListener implements DialogInterface.OnDismissListener{
		final WalletCardFlipper flipper;

		CardDismissListener(WalletCardFlipper flipper){
			this.flipper = flipper;
		}
	  
		public void onDismiss(DialogInterface dialogInterface){
			flipper.goToWalletHomeWithError();
		}
}
