/*
 * Runs the bridge activity's back-press handling; the survey bridge queues it on the UI thread.
 */
package com.lorvinia.mcd.activities.survey;

class BackPressRunnable implements Runnable {

    final SurveyJsBridge bridge;

    BackPressRunnable(SurveyJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.activity.onBackPressed();
    }
}
