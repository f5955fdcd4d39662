package app.api.request;

import app.api.ApiException;

import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import app.events.ListenerRegistry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class ContentRequest extends BaseRequest
//--------------------------------------------------------------------------------------------------
{
	/**
	 * One shared instance, created on the first getInstance call.
	 */
	private static ContentRequest service = null;

	/**
	 * Gets instance.
	 *
	 * @return the instance
	 */
	public static ContentRequest getInstance()
	{
		if (service == null)
		{
			service = new ContentRequest();
		}

		return service;
	}

	public ContentRequest()
	{
		//-- imposto l'header per le chiamate http
		this.putHeader("Accept",
				"application/vnd.content.*VERSION*+json"
						.replace("*VERSION*", AppConfig.CONTENT_API_VERSION.getValue()));
	}

	@Override
	public void logAndStore(JSONObject output)
	{
		// An empty status becomes "500". A failure to set it is ignored.
		if (output != null && output.optString("status").isEmpty())
		{
			try
			{
				output.put("status", "500");
			}
			catch (JSONException e)
			{
			}
		}

		super.logAndStore(output);
	}

	/**
	 * @param params the params
	 * @param mode   the mode
	 * @throws ApiException the api exception
	 */
	public void fetchContent(HashMap<String, String> params, String mode) throws ApiException
	{
		//-- verifico associazione del servizio all'activity
		this.checkContext();

		if (params == null)
		{
			params = new HashMap<String, String>();
		}

		// The base dispatch adds v=android and clears the stored response before sending.
		params.put("url", AppConfig.CONTENT_GET.getValue());
		params.put("load_message", "Aggiornamento News");

		this.dispatch(params, mode);

	}

	/**
	 * on success is used to pass request output to callbacks
	 */
	@Override protected void onSuccess()
	{
		// No payload is sent, so listeners read the result through getResponseHolder.
		ListenerRegistry.dispatch("ContentsCallResponse", null);
	}

}
