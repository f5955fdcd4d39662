package app.log;

/**
 Maps each log level to its case number in the switch over log levels.
 */
class LevelSwitchMap {
    static final int[] LEVEL_SWITCH = new int[Log.Level.values().length];

    static {
        // Each entry is guarded so that a level missing from Log.Level skips its slot, which then
        // stays 0.
        try {
            LEVEL_SWITCH[Log.Level.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LEVEL_SWITCH[Log.Level.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            LEVEL_SWITCH[Log.Level.DEBUG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            LEVEL_SWITCH[Log.Level.WARN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
