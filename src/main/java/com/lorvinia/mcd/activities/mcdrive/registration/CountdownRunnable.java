/*
 * Re-posts itself each second until 15 whole seconds have passed since startTime; 14.9 s truncates
 * to 14 and reposts, while 15.0 s stops.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

class CountdownRunnable implements Runnable {
    final AfterRegisterActivity activity;

    CountdownRunnable(AfterRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (((System.currentTimeMillis() - activity.startTime) / 1000L) < 15L) {
            activity.mHandler.postDelayed(this, 1000L);
        }
    }
}
