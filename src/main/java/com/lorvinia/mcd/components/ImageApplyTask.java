/*
 * Copies the source view's scale type to the target, rescales the source's bitmap to the target's
 * current width, keeps the result in source and displays it in target.
 */
package com.lorvinia.mcd.components;

class ImageApplyTask implements Runnable {

    final ImageLoaderView source;
    final ImageLoaderView target;

    ImageApplyTask(ImageLoaderView aSource, ImageLoaderView aTarget) {
        source = aSource;
        target = aTarget;
    }

    @Override
    public void run() {
        target.setScaleType(source.scaleType);
        source.bitmap = source.scaleBitmap(source.bitmap, target.getWidth(), null);
        target.setImageBitmap(source.bitmap);
        target.requestLayout();
    }
}
