package app.api.request;

import app.network.Callback;

import e.a.d_2;

class SessionCallback implements Callback<d_2>
{
	final AccountManager accountManager;

	SessionCallback(AccountManager accountManager)
	{
		this.accountManager = accountManager;
	}

	@Override public void onResult(d_2 response)
	{
		// Token login is handled exactly like a username login.
		this.accountManager.handleResponse(response);
	}
}
