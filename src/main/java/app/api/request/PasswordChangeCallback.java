/*
 * Hands the password-change reply unchanged to the callback given to updatePassword, so no token
 * is saved or deleted and neither loginCallback nor errorCallback runs.
 */
package app.api.request;

import app.network.Callback;

import org.json.JSONObject;

class PasswordChangeCallback implements Callback<JSONObject>
{
	final AccountManager accountManager;
	final Callback<JSONObject> callback;

	PasswordChangeCallback(AccountManager accountManager, Callback<JSONObject> callback)
	{
		this.accountManager = accountManager;
		this.callback = callback;
	}

	@Override public void onResult(JSONObject response)
	{
		this.callback.onResult(response);
	}

}
