/*
 * Serializable holder of two boolean flags and a Callback. The callback is transient, so a
 * deserialized copy has it null. The empty constructor leaves both flags false.
 */
package sdk.core;

import java.io.Serializable;

public class Config implements Serializable {

    public static interface Callback {
        public void onComplete();
        public void onEntry(int sessionCount, WeightedEntry entry);
        public void onItem(WeightedEntry item);
    }

    private boolean enabled;
    private boolean verbose;
    private transient Callback entry;

    public Config () {

    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getVerbose() {
        return verbose;
    }

    public Callback getEntry() {
        return entry;
    }
}
