/*
 * Request for the product list. fetchProducts checks the context, sets the url and loading
 * message, and dispatches in the given mode. The constructor fixes an Accept header built from the
 * configured product version, sent on every call. Each reply is stored, with a missing status set
 * to "500", and then announced as a "CTVResponse" event.
 */
package app.api.request;

import app.api.ApiException;

import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import app.events.ListenerRegistry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class ServiceClient extends BaseRequest
{
	private static ServiceClient client = null;

	/**
	 * Creates the shared instance on first call and returns that same one afterwards; the public
	 * constructor can still make separate instances.
	 */
	public static ServiceClient getInstance()
	{
		if (client == null)
		{
			client = new ServiceClient();
		}

		return client;
	}

	public ServiceClient()
	{
		this.putHeader("Accept",
				"application/vnd.examplevendor.*VERSION*+json"
						.replace("*VERSION*", AppConfig.PRODUCT_CTV_VERSION.getValue()));
	}

	/**
	 * Replaces the base dispatch: it adds device=android instead of v=android and does not clear
	 * the stored reply, so the previous reply stays readable until the new one arrives.
	 */
	@Override
	protected void dispatch(HashMap<String, String> params, String mode)
	{
		params.put("device", "android");
		if (mode.equals("mode-get"))
		{
			String url = params.remove("url");
			String message = params.remove("load_message");

			this.startGetRequest(url, message, params);
		}

		if (mode.equals("mode-get-nomodal"))
		{
			String url = params.remove("url");
			String message = params.remove("load_message");

			this.startGetRequestNoModal(url, message, params);
		}

		if (mode.equals("mode-post"))
		{
			String message = params.remove("load_message");

			this.startPostRequest(message, params);
		}

		if (mode.equals("mode-ajax"))
		{
			String message = params.remove("load_message");

			this.startRequest(message, params);
		}
	}

	@Override
	public void logAndStore(JSONObject output)
	{
		// When output.optString("status") is empty, status becomes "500". A failure to set it is ignored.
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
	 * Fetch products.
	 *
	 * @param params the params
	 * @param mode   the mode
	 * @throws ApiException the api exception
	 */
	public void fetchProducts(HashMap<String, String> params, String mode) throws ApiException
	{
		this.checkContext();

		if (params == null)
		{
			params = new HashMap<>();
		}

		params.put("url", AppConfig.PRODUCTS_CTV.getValue());
		params.put("load_message", "Aggiornamento prodotti");

		this.dispatch(params, mode);
	}

	/**
	 * on success is used to pass request output to callbacks
	 */
	@Override protected void onSuccess()
	{
		// The event carries null, so listeners read the reply through getResponseHolder.
		ListenerRegistry.dispatch("CTVResponse", null);
	}

}
