/*
 * Log listener that, for each message containing both "File: " and the target string, records the
 * fixed path in the caller's list and announces it. Every message is echoed through Log.log before
 * the base listener runs.
 */
package app.log;

import java.util.List;

import app.util.log.listener.LogListener;

final class FileMatchListener extends LogListener {

    final String target;
    final List matches;
    final String path;

    FileMatchListener(int level, boolean shutdown, String[] acceptedTags, String target, List matches, String path) {
        super(level, shutdown, acceptedTags);
        this.target = target;
        this.matches = matches;
        this.path = path;
    }

    @Override
    public void onLog(int tag, String text) {
        if (text.contains("File: ") && text.contains(this.target)) {
            // The same path is added once per matching message, so it can appear more than once.
            this.matches.add(this.path);
            Log.log(this.target + " was found here: " + this.path);
        }

        Log.log(text);

        super.onLog(tag, text);
    }
}
