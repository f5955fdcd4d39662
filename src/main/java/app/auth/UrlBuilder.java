/*
 * Fills a URL template by replacing each {key} placeholder with the URL-encoded value from a
 * parameter map, then optionally appends the stored access token as a query parameter. accessToken
 * should be set before calling buildUrl with forceAccessToken true.
 */
package app.auth;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UrlBuilder {
	String accessToken;

	private String getAccessToken() {
		return accessToken;
	}

	public String buildUrl(String url, HashMap<String, Object> params,
                           boolean forceAccessToken) {
		String key;
		String value;

		try {
			Set<Entry<String, Object>> set = params.entrySet();
			Iterator<Entry<String, Object>> i = set.iterator();

			while (i.hasNext()) {
				Map.Entry<String, Object> me = i.next();

				key = URLEncoder.encode(me.getKey(), "UTF-8");
				// Values are stringified before encoding, so the entry {id: 42} turns
				// "/users/{id}" into "/users/42".
				value = URLEncoder.encode(me.getValue().toString(), "UTF-8");

				// replace the "{key}" placeholder in the url template
				url = url.replaceAll("\\{" + key + "\\}", value);
			}
		} catch (Exception e) {
		}

		if (forceAccessToken) {
			url += "?access_token=" + getAccessToken();
		}
		return url;
	}

}
