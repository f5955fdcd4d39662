/*
 * Routes a token login reply to AccountManager.handleResponse, which saves or deletes the stored
 * token and calls the matching callback.
 */
package app.api.request;

import app.network.Callback;

import org.json.JSONObject;

class SessionCallback implements Callback<JSONObject>
{
	final AccountManager accountManager;

	SessionCallback(AccountManager accountManager)
	{
		this.accountManager = accountManager;
	}

	@Override public void onResult(JSONObject response)
	{
		this.accountManager.handleResponse(response);
	}
}
