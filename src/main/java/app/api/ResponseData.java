/*
 * Holds the latest JSON reply wrapped in a JsonWrapper, which BaseRequest.logAndStore replaces on
 * each store, and gives lookups of values and text by key.
 */
package app.api;

import app.content.model.JsonWrapper;

import org.json.JSONObject;

public final class ResponseData
{

	private JsonWrapper response = null;

	public JsonWrapper getResponse()
	{
		return response;
	}

	public Object getValue(String key)
	{

		try
		{
			return response.getValue(key);
		}
		catch (Exception e)
		{
			// An absent value, or no response stored yet, yields null.
			return null;
		}

	}

	public String getText(String key, Boolean localize)
	{

		return response.getText(key);

	}

	public void setResponse(JSONObject response)
	{

		try
		{
			// If wrapping throws, the trace is printed and the previously stored response stays in
			// place.
			this.response = new JsonWrapper(response);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
