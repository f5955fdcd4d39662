/*
 * Decodes each camera preview frame with the activity's zbar scanner. On the first frame with a
 * result, it stops the camera and passes the first symbol's text to handleResult.
 */
package com.lorvinia.mcd.activities.mcdrive.qrcode;

import android.hardware.Camera;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

class PreviewFrameCallback implements Camera.PreviewCallback {
    final QrCaptureActivity activity;

    PreviewFrameCallback(QrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();

        // Y800 reads width×height bytes as 8-bit gray, which matches the luminance plane at the
        // start of the camera's default NV21 frames; a 640×480 preview uses the first 307200
        // bytes.
        Image barcode = new Image(size.width, size.height, "Y800");
        barcode.setData(data);

        int result = activity.scanner.scanImage(barcode);
        if (result != 0) {
            // Clearing scanning stops the autofocus loop, and dropping the callback keeps further
            // frames from reaching the scanner.
            activity.scanning = false;
            activity.camera.setPreviewCallback(null);
            activity.camera.stopPreview();
            SymbolSet syms = activity.scanner.getResults();
            // Only the first symbol of the set starts a prize check, which finishes the activity.
            for (Symbol sym: syms) {
                activity.scanPending = true;
                activity.handleResult(sym.getData());
                break;
            }
        }
    }
}
