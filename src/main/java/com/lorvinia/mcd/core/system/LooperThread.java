/*
 * Lazily makes one named HandlerThread for the whole process; getInstance only builds it, so
 * start() must run once before post can reach a Looper.
 */
package com.lorvinia.mcd.core.system;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one background thread with a Looper that the social helpers post their network work to.
 */
public final class LooperThread extends HandlerThread {

    private static LooperThread instance;

    private LooperThread() {
        super("LooperThread");
    }

    public static synchronized LooperThread getInstance() {
        if (instance == null) {
            instance = new LooperThread();
        }
        return instance;
    }

    /** Runs the task on this thread, once it has started. */
    public boolean post(Runnable task) {
        // The Handler's post returns false when the Looper is quitting.
        return new Handler(getLooper()).post(task);
    }
}
