/*
 * Receives the image BitmapDownloadTask decoded, or null when downloading or decoding failed.
 */
package app.network;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmapImage);
}
