package app.model;

import lib.json.JsonObject;

/**
 * Keeps the source JSON for toString, so a null json makes toString throw.
 */
public abstract class JsonModel {
	JsonObject json;
	String name;

	public JsonModel(JsonObject json, String name) {
		setJson(json);
		setName(name);
	}

	private JsonObject getJson() {
		return json;
	}

	private void setJson(JsonObject json) {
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
