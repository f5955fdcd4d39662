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
			// Any failure here, including no response stored yet, yields an empty string instead
			// of null.
			return new String();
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
			// If wrapping throws, the previously stored response stays in place.
			this.response = new JsonWrapper(response);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
