package com.lorvinia.mcd.activities.mymc;

/**
 * Runnable whose only job is to finish the reactivation screen.
 */
class ReactivateUserFinisher implements Runnable {
	
	final MyMcReactivateUser reactivateUser;

	ReactivateUserFinisher(MyMcReactivateUser r) {
		reactivateUser = r;
	}
	
	@Override
	public void run() {
		reactivateUser.finish();
	}

}
