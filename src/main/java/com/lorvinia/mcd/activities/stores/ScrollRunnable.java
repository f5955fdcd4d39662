package com.lorvinia.mcd.activities.stores;

class ScrollRunnable implements Runnable {

	final RistorantiResultsActivity activity;

	ScrollRunnable(RistorantiResultsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		// Advances the animation by one 33 ms frame.
		activity.sheetAnimation.update(0.033f);

		// Reschedules the resize task every 33 ms while tweens or timelines are still running.
		if (activity.sheetAnimation.getRunningTweensCount() + activity.sheetAnimation.getRunningTimelinesCount() > 0)
			activity.handler.postDelayed(activity.resizeTask, 33L);
	}
}
