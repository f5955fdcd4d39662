/*
 * Base listener holding a minimum priority, a tag filter and a one-shot flag; accepts applies the
 * filter and onLog counts the messages taken. A subclass that overrides onLog keeps the count only
 * if it calls super.
 */
package app.util.log.listener;

/**
 * Listener for the messages of app.log.Log. It takes those of at least its level (an
 * android.util.Log priority, e.g. android.util.Log.WARN) whose tag is one of acceptedTags, or of
 * any tag when acceptedTags is null or empty. With shutdown set, the log drops it after the first
 * message it took.
 */
public class LogListener {

    public final int level;
    public final boolean shutdown;
    public final String[] acceptedTags;
    private int count;

    public LogListener(int level, boolean shutdown, String[] acceptedTags) {
        this.level = level;
        this.shutdown = shutdown;
        this.acceptedTags = acceptedTags;
    }

    public boolean accepts(int priority, String tag) {
        // Priorities compare as Android log levels, so with level WARN an ERROR message passes and
        // a DEBUG one does not.
        if (priority < level) {
            return false;
        }
        if (acceptedTags == null || acceptedTags.length == 0) {
            return true;
        }
        for (String accepted : acceptedTags) {
            // Exact, case-sensitive match; with a non-empty list a null tag is never accepted.
            if (accepted.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called with the priority and text of each message taken; the base only counts them.
     */
    public void onLog(int priority, String text) {
        count++;
    }

    public int getCount() {
        return count;
    }
}
