/*
 * Receives a bitmap from a BitmapCallback-based loader and sets it on the ImageView given at
 * construction, so each instance serves exactly one image view of the profile screen.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.network.BitmapCallback;

class ImageViewBitmapCallback implements BitmapCallback {
    final ProfileActivity activity;
    final ImageView imageView;

    /**
     * Constructor.
     * @param profileActivity profileActivity
     * @param imageView imageView
     */
    ImageViewBitmapCallback(final ProfileActivity profileActivity, final ImageView imageView) {
        this.activity = profileActivity;
        this.imageView = imageView;
    }

    @Override
    public void onBitmap(final Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
