package app.util.log.listener;

/**
 * Listener for the messages of app.log.Log. It takes those of at least its level (an
 * android.util.Log priority, e.g. android.util.Log.WARN) whose tag is one of taccept, or of any tag
 * when taccept is null or empty. With shutdown set, the log drops it after the first message it
 * took.
 */
public class LogListener {

    public final int level;
    public final boolean shutdown;
    public final String[] taccept;
    private int count;

    public LogListener(int level, boolean shutdown, String[] taccept) {
        this.level = level;
        this.shutdown = shutdown;
        this.taccept = taccept;
    }

    public boolean accepts(int priority, String tag) {
        if (priority < level) {
            return false;
        }
        if (taccept == null || taccept.length == 0) {
            return true;
        }
        for (String accepted : taccept) {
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
