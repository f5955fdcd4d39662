package app.api;

import android.content.Context;

import app.content.ContentParser;
import app.content.model.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The type Api error.
 *
 */
public final class ApiError
{
	/**messages del ritorno errore **/
	private ArrayList<String> messages = new ArrayList<String>();

	/**
	 * Instantiates a new Api error.
	 *
	 * @param responseText the response text
	 */
	public ApiError(String responseText)
	{
		// responseText must not be null. This bare text maps to a resource key instead of being
		// parsed as JSON.
		if (responseText.equals("internal_server_error"))
		{
			messages.add("application.server_internal_error");
		}
		else
		{
			try
			{
				JsonWrapper json = new JsonWrapper(responseText);

				this.collectErrors(json);
			}
			catch (Exception e)
			{
				e.printStackTrace();

				// Text that fails to parse is kept verbatim, after any messages collected before
				// the failure.
				messages.add(responseText);
			}
		}
	}

	/**
	 * Resolve resource string.
	 *
	 * @param key     the key
	 * @param context the context
	 * @return the string
	 */
	private String resolveResource(String key, Context context)
	{

		// getIdentifier returns 0 when no string resource has this name.
		int resourceId = (context.getResources().getIdentifier(key, "string", context.getPackageName()));

		if (resourceId != 0)
		{
			// ottengo la stringa localizzata
			return context.getResources().getString(resourceId);
		}
		else
		{
			// Keys with no matching string resource are shown as they are.
			return key;
		}
	}

	/**
	 * Collect errors.
	 *
	 * @param response the response
	 */
	private void collectErrors(JsonWrapper response) throws JSONException
	{
		JSONArray keys = response.getArray();

		for (int kC = 0; kC < keys.length(); kC++)
		{
			String key = keys.optString(kC, "");

			// se livello 0
			if (key.equals("generic"))
			{
				// Generic errors become "generic.<error>", for example "generic.required".
				JSONArray errors = (JSONArray) response.getValueOrNull(key);

				for (int eC = 0; eC < errors.length(); eC++)
				{
					this.messages.add(key + "." + errors.getString(eC));
				}
			}
			else
			{
				if (key.equals(""))
				{
					// Empty key entries are skipped.
					continue;
				}

				// livello superiore
				ArrayList<JsonWrapper> items = ContentParser.findValue(response.getJson(), key);

				for (JsonWrapper wrapper : items)
				{
					// se esiste l'errore
					String keyPrefix = (wrapper.getValueOrNull("error") instanceof JSONObject) ? "error:" : "";

					// When "error" is an object, the error list and name are read from
					// "error:error" and "error:name". Key "user", name "email" and error "invalid"
					// give "user.email_invalid".
					JSONArray errors = (JSONArray) wrapper.getValueOrNull(keyPrefix + "error");

					String name = (String) wrapper.getValueOrNull(keyPrefix + "name");

					for (int eC = 0; eC < errors.length(); eC++)
					{
						this.messages.add(key + "." + name + "_" + errors.getString(eC));
					}
				}
			}
		}

	}

	/**
	 * A plain prefix test on the stored keys, so "generic." matches every generic error.
	 */
	public Boolean hasPrefix(String prefix)
	{
		for (String message : this.messages)
		{
			if (message.startsWith(prefix))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Contains boolean.
	 *
	 * @param keyPrefix the key prefix
	 * @param key       the key
	 * @return the boolean
	 */
	public Boolean contains(String keyPrefix, String key)
	{
		// Needs an exact match: ("generic", "required") finds only "generic.required".
		int index = this.messages.indexOf(keyPrefix + "." + key);

		return index >= 0;
	}

	/**
	 * To localized string string.
	 *
	 * @param context the context
	 * @return the string
	 */
	public String toLocalizedString(Context context)
	{
		StringBuilder builder = new StringBuilder();

		// Every message ends with a newline, so no messages gives an empty string.
		for (String message : this.messages)
		{
			final String resource = this.resolveResource(message, context);

			builder.append(resource);
			builder.append("\n");
		}

		return builder.toString();
	}

	@Override
    public String toString()
	{
		StringBuilder builder = new StringBuilder();

		for (String message : this.messages)
		{
			builder.append(message);
			builder.append("\n");
		}

		return builder.toString();
	}

}
