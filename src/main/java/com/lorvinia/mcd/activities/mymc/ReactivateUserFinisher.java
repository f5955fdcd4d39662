/*
 * Finishes the stored reactivation screen when run; whoever schedules it decides when that screen
 * closes.
 */
package com.lorvinia.mcd.activities.mymc;

class ReactivateUserFinisher implements Runnable {
	
	final MyMcReactivateUser reactivateUser;

	ReactivateUserFinisher(MyMcReactivateUser reactivateUser) {
		this.reactivateUser = reactivateUser;
	}
	
	@Override
	public void run() {
		reactivateUser.finish();
	}

}
