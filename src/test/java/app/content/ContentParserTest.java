/*
 * Checks the colon-separated paths of JsonWrapper, and the list and lookup helpers of
 * ContentParser, against one fixed reply. A path walks objects by key, skips empty parts so that
 * "error::survey" equals "error:survey", and uses a number to index an array.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.content.model.JsonWrapper;

import com.lorvinia.mcd.gui.adapter.BindingValue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ContentParserTest {

    private final JsonWrapper reply;

    public ContentParserTest() throws Exception {
        reply = new JsonWrapper("{\"data\":{\"token\":\"abc\",\"n\":7,\"items\":[{\"id\":1},\"x\",{\"id\":2}]},"
                + "\"error\":{\"survey\":\"missing\"},\"gone\":null}");
    }

    @Test
    public void pathsReadNestedValuesSkipEmptyPartsAndIndexArrays() throws Exception {
        assertEquals("abc", reply.getValue("data:token"));
        assertEquals(7, reply.getValue("data:n"));
        assertEquals("7", reply.getText("data:n"));
        assertEquals("missing", reply.getText("error::survey"));
        // items:2 is the third element, {"id":2}; the string "x" at index 1 still counts for
        // indexing.
        assertEquals(2, reply.getValue("data:items:2:id"));
    }

    @Test
    public void absentValuesThrowFromGetValueAndAreNullElsewhere() {
        // The three ways a path can fail: a missing key, a step into a string, and a key holding
        // JSON null.
        for (String path : Arrays.asList("data:none", "data:token:deeper", "gone")) {
            try {
                reply.getValue(path);
                fail(path);
            } catch (Exception expected) {
                assertNull(reply.getValueOrNull(path));
                assertNull(reply.getText(path));
            }
        }
    }

    @Test
    public void listsKeepOnlyObjectsAndAreEmptyWhenTheKeyIsMissing() throws Exception {
        JSONObject data = reply.getJson().getJSONObject("data");
        // The string "x" is dropped, so the two objects remain and the second is {"id":2}.
        ArrayList<JsonWrapper> items = ContentParser.parseItemsAt(data, "items");
        assertEquals(2, items.size());
        assertEquals("2", items.get(1).getText("id"));
        assertTrue(ContentParser.parseItemsAt(data, "none").isEmpty());
        assertEquals(1, ContentParser.findValue(reply.getJson(), "error").size());
    }

    @Test
    public void bindingValuesAreFoundByType() {
        // BindingValue's second argument is the type that findValue matches and the third is the
        // value it returns; no match, or a null list, gives null.
        ArrayList<BindingValue> payload = new ArrayList<>(Arrays.asList(
                new BindingValue("payload", "route", "news-3"), new BindingValue("payload", "sort", 2)));
        assertEquals("news-3", ContentParser.findValue("route", payload));
        assertNull(ContentParser.findValue("external", payload));
        assertNull(ContentParser.findValue("route", null));
    }
}
