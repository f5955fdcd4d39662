/*
 * Log listener that echoes each message through Log.log, appends it to a caller-supplied list,
 * then defers to the base listener.
 */
package app.log;

import java.util.List;

import app.util.log.listener.LogListener;

final class CollectingListener extends LogListener {

    /**
     * The caller's list, filled in place.
     */
    final List collected;

    CollectingListener(int level, boolean shutdown, String[] acceptedTags, List collected) {
        super(level, shutdown, acceptedTags);
        this.collected = collected;
    }

    @Override
    public void onLog(int tag, String text) {
        Log.log(text);
        this.collected.add(text);

        super.onLog(tag, text);
    }
}
