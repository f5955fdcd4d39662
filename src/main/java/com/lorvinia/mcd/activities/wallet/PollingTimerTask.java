/*
 * Timer task that, on each tick, posts the TIMER_POLLING notifier to the flipper activity's UI
 * thread rather than running it on the timer thread.
 */
package com.lorvinia.mcd.activities.wallet;

import java.util.TimerTask;

import app.events.ListenerRegistry;

class PollingTimerTask extends TimerTask{
	final WalletCardFlipper flipper;

    PollingTimerTask(WalletCardFlipper flipper){
        this.flipper = flipper;
    }

    public void run() {
        this.flipper.runOnUiThread(ListenerRegistry.createNotifier("TIMER_POLLING", null));
    }
}
