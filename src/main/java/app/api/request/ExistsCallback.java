/*
 * Forwards the existence-check reply unchanged to the callback given to checkExists, bypassing
 * AccountManager's token saving and its login and error callbacks.
 */
package app.api.request;

import app.network.Callback;

import org.json.JSONObject;

class ExistsCallback implements Callback<JSONObject>
{
	final AccountManager accountManager;
	final Callback<JSONObject> callback;

	ExistsCallback(AccountManager accountManager, Callback<JSONObject> callback)
	{

		this.accountManager = accountManager;
		this.callback = callback;
	}

	@Override public void onResult(JSONObject response)
	{
		this.callback.onResult(response);
	}

}
