package app.api.request;

import app.network.Callback;

import e.a.d_2;

class ExistsCallback implements Callback<d_2>
{
	final AccountManager accountManager;
	final Callback<d_2> callback;

	ExistsCallback(AccountManager accountManager, Callback<d_2> callback)
	{

		this.accountManager = accountManager;
		this.callback = callback;
	}

	@Override public void onResult(d_2 response)
	{
		// Forwards the raw response to the caller without checking its status.
		this.callback.onResult(response);
	}

}
