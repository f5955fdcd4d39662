/*
 * Checks UrlBuilder.buildUrl. Each {name} placeholder is replaced by its value, form-encoded as
 * UTF-8, so "caffè & latte" becomes caff%C3%A8+%26+latte and 42 becomes "42". A placeholder with
 * no entry, or with a null value, is left as written. With the last argument true, the access
 * token is appended as an access_token query parameter.
 */
package app.auth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void placeholdersTakeEncodedValuesAndTheTokenIsAppendedOnRequest() {
        UrlBuilder builder = new UrlBuilder();
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", 42);
        params.put("q", "caffè & latte");
        assertEquals("https://h/users/42/search?q=caff%C3%A8+%26+latte&n={n}",
                builder.buildUrl("https://h/users/{id}/search?q={q}&n={n}", params, false));

        builder.accessToken = "tok";
        assertEquals("https://h/users/42/media?access_token=tok", builder.buildUrl("https://h/users/{id}/media", params, true));

        HashMap<String, Object> missing = new HashMap<>();
        missing.put("id", null);
        assertEquals("https://h/users/{id}", builder.buildUrl("https://h/users/{id}", missing, false));
    }
}
