package app.api.request;

import android.app.Activity;

import app.network.Callback;
import app.network.HttpsPostTask;
import app.network.Request;

import com.lorvinia.mcd.core.application.GlobalData;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Account calls over HTTPS tied to one Activity. Login and token results go through
 * handleResponse, logout through LogoutCallback.
 */
public final class AccountManager<A extends Activity>
//--------------------------------------------------------------------------------------------------
{
	/**callback del login. è passato a tutti i metodi della classe che ne hanno bisogno (login, sessionToken, logout ) **/
	Callback<JSONObject> loginCallback;
	/**callback dell'errore. è passato a tutti i metodi della classe che ne hanno bisogno (login, sessionToken, logout ) **/
	Callback<JSONObject> errorCallback;
	/**macchina android in utilizzo. Inviato al server**/
	private String deviceKey;
	/**activity in uso **/
	A activity;

	/**
	 * Instantiates a new account manager.
	 *
	 * @param loginCallback the login callback
	 */
	public AccountManager(A activity, Callback<JSONObject> loginCallback, Callback<JSONObject> errorCallback)
	{
		// The application must be a GlobalData, otherwise this cast throws.
		this.deviceKey = ((GlobalData) activity.getApplication()).getMcdriveUuid();

		this.activity = activity;

		this.loginCallback = loginCallback;
		this.errorCallback = errorCallback;
	}

	void handleResponse(JSONObject response)
	{
		try
		{
			// Any exception in this block, such as a missing token or a failed save, ends in
			// errorCallback with null.
			String status = response.get("status").toString();

			JSONObject data = (JSONObject) response.get("data");

			if (status.equals("success") || status.equals("200"))
			{
				//-- recupero il token dall'oggetto json
				JSONObject token = (JSONObject) data.get("token");
				//-- salvo il token in locale
				FileStorage.saveEncrypted(AppConfig.TOKEN.getValue(), token.getString("value"), this.activity);
				// loginCallback receives only the data object, not the full response.
				this.loginCallback.onResult(data);
			}
			else
			{
				try
				{
					//-- cancello il token dalle locale
					FileStorage.deleteFile(AppConfig.TOKEN.getValue(), this.activity);
				}
				catch (Exception ignored)
				{
				}
				// errorCallback still gets data even if deleting the token failed.
				this.errorCallback.onResult(data);
			}
		}
		catch (Exception e)
		{
			this.errorCallback.onResult(null);
		}
	}

	/**
	 * Log in .
	 *
	 * @param token the token
	 */
	public void logInWithToken(String token)
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("url", AppConfig.LOGIN_URL.getValue());
		//-- aggiungo il token ricevuto al set di parametri
		params.put("token", token);

		// Token login sends no device key, unlike logIn, updatePassword and checkExists.
		new HttpsPostTask(this.activity, new Request<>(new SessionCallback(this), params)).execute();
	}

	/**
	 * Log in .
	 *
	 * @param username the username
	 * @param password the password
	 */
	public void logIn(String username, String password)
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("url", AppConfig.LOGIN_URL.getValue());
		params.put("username", username);
		params.put("password", password);
		// The device key is sent under "K".
		params.put("K", this.deviceKey);

		new HttpsPostTask(this.activity, new Request<>(new LoginCallback(this), params)).execute();
	}

	/**
	 * Change pwd.
	 *
	 * @param oldPassword the old password
	 * @param newPassword the new password
	 * @param callback    the callback
	 */
	public void updatePassword(String oldPassword, String newPassword, Callback<JSONObject> callback)
	{

		HashMap<String, String> params = new HashMap<>();
		params.put("url", AppConfig.PROFILE_URL.getValue());
		params.put("oldpassword", oldPassword);
		params.put("password", newPassword);
		// If the token cannot be read, the request is sent without a token field.
		try
		{
			//-- recupero il token in locale
			params.put("token", FileStorage.readEncrypted(AppConfig.TOKEN.getValue(), this.activity));
		}
		catch (Exception ignored)
		{
		}
		// "confirm" repeats the new password.
		params.put("confirm", newPassword);
		params.put("K", this.deviceKey);

		new HttpsPostTask(this.activity, new Request<>(new PasswordChangeCallback(this, callback), params)).execute();
	}

	/**
	 * Log out .
	 *
	 * @param token the token
	 */
	public void logOut(String token)
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("url", AppConfig.LOGOUT_URL.getValue());
		params.put("token", token);

		// LogoutCallback deletes the stored token only on a success status.
		new HttpsPostTask(this.activity, new Request<>(new LogoutCallback(this), params)).execute();
	}

	/**
	 * Check exists .
	 *
	 * @param fbuid    the fbuid
	 * @param email    the email
	 * @param callback the callback
	 */
	public void checkExists(String fbuid, String email, Callback<JSONObject> callback)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("url", AppConfig.EXISTS_URL.getValue());
		params.put("fbuid", fbuid);
		params.put("email", email);
		params.put("K", this.deviceKey);

		// The caller gets the raw response through ExistsCallback.
		new HttpsPostTask(this.activity, new Request<>(new ExistsCallback(this, callback), params)).execute();

	}

}
