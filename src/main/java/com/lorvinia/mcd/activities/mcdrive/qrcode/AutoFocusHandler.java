/*
 * After every focus attempt, successful or not, schedules the activity's autofocus task 750 ms
 * later, which keeps the focus loop running.
 */
package com.lorvinia.mcd.activities.mcdrive.qrcode;

import android.hardware.Camera;

class AutoFocusHandler implements Camera.AutoFocusCallback {
    final QrCaptureActivity activity;

    AutoFocusHandler(QrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        activity.handler.postDelayed(activity.autoFocusTask, 750);
    }
}
