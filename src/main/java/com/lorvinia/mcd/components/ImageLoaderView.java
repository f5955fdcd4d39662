/*
 * setImageURL registers the view in ListenerRegistry under its own key and runs ImageLoadTask on a
 * new thread. The task fills bitmap and notifies the key, and onMessage posts ImageApplyTask to
 * the main looper to show the image. Detaching unregisters and clears the key, and a later
 * setImageURL creates a new one.
 */
package com.lorvinia.mcd.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicInteger;

import app.events.ListenerRegistry;
import app.events.StringListener;

/**
 * An ImageView that shows a remote image. setImageURL loads it from the cache directory, or
 * downloads it there first, off the UI thread, then shows it scaled to the view's width.
 */
public class ImageLoaderView extends ImageView implements StringListener {

    /**
     * Shared by all instances so each view gets a distinct key. incrementAndGet is atomic, so
     * views set up on different threads never get the same number.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * Last loaded image; ImageLoadTask writes it and ImageApplyTask replaces it with the scaled
     * copy.
     */
    Bitmap bitmap;
    /**
     * ListenerRegistry key this view listens under while attached; null once detached, so a
     * view no longer shown downloads nothing.
     */
    String listenerKey;
    /**
     * Tied to the main looper, so posted work runs on the UI thread whichever thread delivers
     * onMessage.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Scale type applied when the loaded image is shown.
     */
    ImageView.ScaleType scaleType;

    public ImageLoaderView(Context context) {
        super(context);
        scaleType = getScaleType();
    }

    public ImageLoaderView(Context context, ImageView.ScaleType scaleType) {
        super(context);
        // The overridden setScaleType also stores the value in the field, so this constructor
        // needs no getScaleType call.
        setScaleType(scaleType);
    }

    public ImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleType = getScaleType();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        super.setScaleType(scaleType);
    }

    /**
     * Starts loading the image at url; a null url loads nothing.
     */
    public void setImageURL(String url) {
        if (url == null)
            return;

        // The key is kept between calls, so loading again on an attached view registers again
        // under the same name.
        if (listenerKey == null)
            listenerKey = "ImageLoaderView_" + counter.incrementAndGet();
        ListenerRegistry.register(listenerKey, this);

        new Thread(new ImageLoadTask(this, url)).start();
    }

    /**
     * ImageLoadTask's notification, on the UI thread: the loaded bitmap goes into this view.
     */
    @Override
    public void onMessage(String key, String message) {
        handler.post(new ImageApplyTask(this, this));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listenerKey != null)
            ListenerRegistry.unregister(listenerKey);
        listenerKey = null;
    }

    /**
     * Keeps a cache file name or a URL usable as one: surrounding blanks are dropped.
     */
    String sanitizeName(String name) {
        return name.trim();
    }

    /**
     * Scales source to width, keeping its aspect ratio unless a height is given. A view not yet
     * laid out (width 0) or a missing bitmap leaves source as it is.
     */
    Bitmap scaleBitmap(Bitmap source, int width, Integer height) {
        if (source == null || width <= 0 || source.getWidth() <= 0)
            return source;

        // Example: a 400×300 source scaled to width 800 with no height gets round(300 × 800 / 400)
        // = 600. The float cast keeps fractional results before rounding.
        int newHeight = (height != null) ? height : Math.round(source.getHeight() * (float) width / source.getWidth());
        // A target equal to the source size returns the source itself, with no new bitmap.
        if (newHeight <= 0 || (width == source.getWidth() && newHeight == source.getHeight()))
            return source;

        return Bitmap.createScaledBitmap(source, width, newHeight, true);
    }
}
