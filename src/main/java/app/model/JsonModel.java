/*
 * Base for models built from a JSON object and a name. toString returns the wrapped JSON's own
 * text, so the object must be non-null.
 */
package app.model;

import org.json.JSONObject;

public abstract class JsonModel {
	JSONObject json;
	String name;

	public JsonModel(JSONObject json, String name) {
		setJson(json);
		setName(name);
	}

	private JSONObject getJson() {
		return json;
	}

	private void setJson(JSONObject json) {
		this.json = json;
	}

	protected void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return getJson().toString();
	}
}
