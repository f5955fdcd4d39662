/*
 * Exercises the static Log. Listeners from collect gather the messages at or above a level whose
 * tag is one of the given tags. A findFile listener watches "File: " lines for one file name and
 * records the directory. A plain LogListener counts what it gets. The second test changes the
 * global level and shows that messages below it reach neither listeners nor the platform log
 * captured by ShadowLog. Listeners are static state, so each test removes the ones it added.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.util.log.listener.LogListener;

/** app.log: listeners take the messages of their level and tags; the log's own level drops the rest. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void listenersCollectByLevelAndTagAndFindFilesUntilRemoved() {
        List<String> warnings = new ArrayList<>();
        List<String> found = new ArrayList<>();
        // WARN floor with tags net and db: "timeout" (WARN, net) and "locked" (ERROR, db) pass,
        // "retrying" is only DEBUG, and "ui" is not a listed tag.
        LogListener collector = Log.collect(android.util.Log.WARN, warnings, "net", "db");
        LogListener finder = Log.findFile("menu.json", "/data/cache", found);
        LogListener once = new LogListener(android.util.Log.VERBOSE, true, null);
        Log.addListener(once);

        Log.log("net", "timeout", Log.Level.WARN);
        Log.log("db", "locked", Log.Level.ERROR);
        Log.log("net", "retrying", Log.Level.DEBUG);
        Log.log("ui", "no view", Log.Level.ERROR);
        // Only this line names menu.json, so found gets a single directory. The finder also logs
        // its own found-here message under Log.TAG, which the last check reads.
        Log.log("File: /data/cache/menu.json");
        Log.log("File: /data/cache/news.json");
        assertEquals(List.of("timeout", "locked"), warnings);
        assertEquals(List.of("/data/cache"), found);
        assertEquals(1, once.getCount());
        assertEquals(2, collector.getCount());
        assertTrue(ShadowLog.getLogsForTag(Log.TAG).stream().anyMatch(l -> l.msg.equals("menu.json was found here: /data/cache")));

        // An ERROR on net would pass the collector's filter, so warnings staying at two shows the
        // removal took effect.
        Log.removeListener(collector);
        Log.removeListener(finder);
        Log.log("net", "gone", Log.Level.ERROR);
        assertEquals(2, warnings.size());
    }

    @Test
    public void theLogLevelDropsLowerMessagesForEveryone() {
        List<String> all = new ArrayList<>();
        LogListener collector = Log.collect(android.util.Log.VERBOSE, all);
        // WARN drops v and d, ERROR then drops w2, and VERBOSE lets v2 through. The listener and
        // the platform log both see w, e and v2 in that order.
        Log.setLevel(Log.Level.WARN);
        Log.log("a", "v", Log.Level.VERBOSE);
        Log.log("a", "d", Log.Level.DEBUG);
        Log.log("a", "w", Log.Level.WARN);
        Log.log("a", "e", Log.Level.ERROR);
        Log.setLevel(Log.Level.ERROR);
        Log.log("a", "w2", Log.Level.WARN);
        Log.setLevel(Log.Level.VERBOSE);
        Log.log("a", "v2", Log.Level.VERBOSE);
        Log.removeListener(collector);
        assertEquals(List.of("w", "e", "v2"), all);
        assertEquals(List.of(android.util.Log.WARN, android.util.Log.ERROR, android.util.Log.VERBOSE),
                ShadowLog.getLogsForTag("a").stream().map(l -> l.type).toList());
    }
}
