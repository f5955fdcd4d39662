package app.api.request;

import app.network.Callback;

import e.a.d_2;

class LoginCallback implements Callback<d_2>
{
	final AccountManager accountManager;

	LoginCallback(AccountManager accountManager)
	{
		this.accountManager = accountManager;
	}

	@Override public void onResult(d_2 response)
	{
		// Shares handleResponse with SessionCallback, so both save the token on success.
		this.accountManager.handleResponse(response);
	}

}
