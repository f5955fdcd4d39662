/*
 * Resolves an image URL to a file in the app cache and loads the bitmap into the view. When the
 * file is not cached and the view has a listener key, it downloads the file first. On success it
 * posts the view's listener notifier through the view's handler.
 */
package com.lorvinia.mcd.components;

import java.net.URLDecoder;

import app.events.ListenerRegistry;
import app.util.CacheUtils;

/**
 * Image download and loading into memory.
 */
class ImageLoadTask implements Runnable {

    final ImageLoaderView view;
    final String url;

    ImageLoadTask(ImageLoaderView aView, String aURL) {
        view = aView;
        url = aURL;
    }

    @Override
    public void run() {

        // The file name comes from the decoded last path segment, so "…/img/b%20c.png" gives "b
        // c.png" before sanitizeName. A URL with no slash uses the whole string, because
        // lastIndexOf returns -1.
        String lastSegment = url.substring(url.lastIndexOf('/') + 1, url.length());
        lastSegment = URLDecoder.decode(lastSegment);
        String fileName = view.sanitizeName(lastSegment);
        String cacheDir = CacheUtils.ensureCacheDir(view.getContext());

        if (CacheUtils.fileExists(cacheDir + fileName, view.getContext())) {
            view.bitmap = CacheUtils.loadBitmap(cacheDir + fileName, view.getContext());
        } else {
            // Without a listener key no download is tried. In that case, and when the download
            // fails, the method returns without posting anything.
            if (view.listenerKey != null) {
                if (CacheUtils.downloadFile(view.getContext(), view.sanitizeName(url), cacheDir)) {
                    view.bitmap = CacheUtils.loadBitmap(cacheDir + fileName, view.getContext());
                } else {
                    return;
                }
            } else {
                return;
            }
        }

        view.handler.post(ListenerRegistry.createNotifier(view.listenerKey, null));
    }
}
