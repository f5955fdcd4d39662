/*
 * Filters messages by a global minimum priority, prints them to the Android log, then passes each
 * one to the registered listeners whose accepts test passes. A per-thread flag keeps that hand-off
 * from nesting, and a one-shot listener is removed after its first accepted message. collect and
 * findFile register ready-made listeners and return them so the caller can remove them.
 */
package app.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.log.listener.LogListener;

/**
 * Writes messages to the Android log and hands them on to the listeners that accept them.
 * Messages below the level set with setLevel are dropped. What a listener logs while it handles
 * a message is written to the Android log only.
 */
public final class Log {

    public enum Level {
        VERBOSE, ERROR, DEBUG, WARN
    }

    public static final String TAG = "app.log";

    /**
     * Copy-on-write, so dispatch can iterate while listeners are added or removed, including the
     * removal inside log itself.
     */
    private static final List<LogListener> listeners = new CopyOnWriteArrayList<LogListener>();
    /**
     * Set only while this thread is handing a message to listeners; non-null means a nested call.
     */
    private static final ThreadLocal<Boolean> dispatching = new ThreadLocal<Boolean>();
    /**
     * Starts at VERBOSE so everything passes until setLevel is called; volatile so every logging
     * thread sees a change.
     */
    private static volatile int minPriority = android.util.Log.VERBOSE;

    private Log() {
    }

    public static void setLevel(Level level) {
        minPriority = priority(level);
    }

    public static void addListener(LogListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(LogListener listener) {
        listeners.remove(listener);
    }

    /**
     * Logs at DEBUG under TAG.
     */
    public static void log(String text) {
        log(TAG, text, Level.DEBUG);
    }

    public static void log(String tag, String text, Level level) {
        int priority = priority(level);
        if (priority < minPriority) {
            return;
        }
        android.util.Log.println(priority, tag, text);

        // A listener that logs from onLog would otherwise re-enter dispatch and could recurse
        // without end.
        if (dispatching.get() != null) {
            return;
        }
        dispatching.set(Boolean.TRUE);
        try {
            for (LogListener listener : listeners) {
                if (listener.accepts(priority, tag)) {
                    listener.onLog(priority, text);
                    if (listener.shutdown) {
                        // Removing during the loop works because the iterator walks a snapshot;
                        // the removed listener has still received this message.
                        listeners.remove(listener);
                    }
                }
            }
        } finally {
            // Cleared in finally so an exception from a listener does not leave this thread muted
            // for later messages.
            dispatching.remove();
        }
    }

    /**
     * Adds the text of each message of at least level with one of tags (any tag when none) to
     * collected, and echoes it to the Android log. Returns the listener, for removeListener.
     */
    public static LogListener collect(int level, List<String> collected, String... tags) {
        LogListener listener = new CollectingListener(level, false, tags, collected);
        addListener(listener);
        return listener;
    }

    /**
     * Adds path to matches for each message that reports the file target ("File: " and target in
     * its text). Returns the listener, for removeListener.
     */
    public static LogListener findFile(String target, String path, List<String> matches, String... tags) {
        LogListener listener = new FileMatchListener(android.util.Log.VERBOSE, false, tags, target, matches, path);
        addListener(listener);
        return listener;
    }

    private static int priority(Level level) {
        // The ordinal is looked up in LEVEL_SWITCH, and cases 1 to 4 pick the priority; any other
        // entry gives INFO.
        switch (LevelSwitchMap.LEVEL_SWITCH[level.ordinal()]) {
        case 1:
            return android.util.Log.VERBOSE;
        case 2:
            return android.util.Log.ERROR;
        case 3:
            return android.util.Log.DEBUG;
        case 4:
            return android.util.Log.WARN;
        default:
            return android.util.Log.INFO;
        }
    }
}
