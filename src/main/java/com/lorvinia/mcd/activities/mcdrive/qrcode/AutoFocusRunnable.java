/*
 * Starts one focus attempt while the activity is scanning; AutoFocusHandler reschedules it, and a
 * cleared flag ends the loop.
 */
package com.lorvinia.mcd.activities.mcdrive.qrcode;

class AutoFocusRunnable implements Runnable {
    final QrCaptureActivity activity;

    AutoFocusRunnable(QrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.scanning) {
            activity.camera.autoFocus(activity.autoFocusCallback);
        }
    }
}
