package app.api.request;

import app.network.Callback;

import com.lorvinia.mcd.core.system.FileStorage;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import org.json.JSONObject;

class LogoutCallback implements Callback<JSONObject>
{
	final AccountManager accountManager;

	LogoutCallback(AccountManager accountManager)
	{
		this.accountManager = accountManager;
	}

	@Override public void onResult(JSONObject response)
	{
		try
		{
			String status = response.get("status").toString();
			// Only "success" or "200" count. Any other status goes to errorCallback.
			if (status.equals("success") || status.equals("200"))
			{
				try
				{
					FileStorage.deleteFile(AppConfig.TOKEN.getValue(), this.accountManager.activity);
					this.accountManager.loginCallback.onResult(response);
				}
				catch (Exception e)
				{
					// A failure while deleting the token or inside loginCallback is passed to
					// errorCallback with the same response.
					this.accountManager.errorCallback.onResult(response);
				}
			}
			else
			{
				this.accountManager.errorCallback.onResult(response);
			}
		}
		catch (Exception e)
		{
			// Reached when the status cannot be read, or no reply came (null response).
			this.accountManager.errorCallback.onResult(response);
		}
	}

}
