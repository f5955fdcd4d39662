/*
 * Passes the username and password login reply to AccountManager.handleResponse, the handler
 * SessionCallback also uses.
 */
package app.api.request;

import app.network.Callback;

import org.json.JSONObject;

class LoginCallback implements Callback<JSONObject>
{
	final AccountManager accountManager;

	LoginCallback(AccountManager accountManager)
	{
		this.accountManager = accountManager;
	}

	@Override public void onResult(JSONObject response)
	{
		this.accountManager.handleResponse(response);
	}

}
