/*
 * Base for API requests that is also the network callback. A subclass fills params and calls
 * dispatch, which adds a version flag, clears the stored reply and starts a GET or POST task
 * chosen by mode. The task then calls onResult, which stores the reply in responseHolder and calls
 * the subclass's onSuccess. The headers map is shared by every task this instance starts.
 * setContext or addAppHeaders must run before checkContext and the modal GET or POST paths, which
 * use the context.
 */
package app.api.request;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.api.ApiException;
import app.api.ResponseData;
import app.network.Callback;
import app.network.HttpPostTask;
import app.network.HttpsPostTask;
import app.network.JsonRequestTask;
import app.network.Request;

import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import org.json.JSONObject;

import java.util.HashMap;

public abstract class BaseRequest implements Callback<JSONObject>
{
	protected Context context;
	protected ResponseData responseHolder = new ResponseData();
	private HashMap<String, String> headers = new HashMap<>();

	/**
	 * Gives two distinct keys: messageContext when no context is set, errorContext when it is set
	 * but not an Activity, which startPostRequest later casts to.
	 */
	protected void checkContext() throws ApiException
	{
		if (this.context == null)
		{
			throw new ApiException(ApiException.messageContext);
		}
		else if (!(this.context instanceof Activity))
		{
			throw new ApiException(ApiException.errorContext);
		}
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public void addAppHeaders(Context context)
	{
		this.setContext(context);
	}

	@Override
	public void onResult(JSONObject result)
	{
		// Stores first, so onSuccess handlers read the new response from responseHolder. A failed
		// call (null) is stored as an empty reply, which each request marks with its error status.
		this.logAndStore(result != null ? result : new JSONObject());

		this.onSuccess();
	}

	public void removeHeader(String key)
	{
		this.headers.remove(key);
	}

	public void putHeader(String key, String value)
	{
		this.headers.put(key, value);
	}

	protected abstract void onSuccess();

	protected void startRequest(String message, HashMap<String, String> params)
	{

		// Transport is chosen from the url text: a url containing "https:" goes through
		// HttpsPostTask, any other through HttpPostTask, which also receives the loading message;
		// neither gets an activity here.
		if (params.get("url").contains("https:"))
		{
			HttpsPostTask request = new HttpsPostTask(null, new Request<>(this, params));
			request.setHeaders(this.headers);
			request.execute();
		}
		else
		{
			HttpPostTask request = new HttpPostTask(null, new Request<>(this, params, message));
			request.setHeaders(this.headers);
			request.execute();

		}

	}

	protected void startGetRequest(String url, String message, HashMap<String, String> params)
	{

		// The query is appended only when params remain, giving url + "?" + the built string; an
		// empty map leaves the url as is. The Request here only builds that string.
		String requestUrl = (!params.isEmpty() ? (url + "?" + new Request<>(this, params).buildQueryString())
				: url);

		// The context is passed to the task here; startGetRequestNoModal is the same except that
		// it passes null.
		JsonRequestTask request = new JsonRequestTask(this, this.context, message);
		request.setHeaders(this.headers);
		request.execute(requestUrl);

	}

	protected void startGetRequestNoModal(String url, String message, HashMap<String, String> params)
	{

		String requestUrl = (!params.isEmpty() ? (url + "?" + new Request<>(this, params).buildQueryString())
				: url);

		JsonRequestTask request = new JsonRequestTask(this, null, message);
		request.setHeaders(this.headers);
		request.execute(requestUrl);

	}

	protected void startPostRequest(String message, HashMap<String, String> params)
	{

		if (params.get("url").contains("https:"))
		{
			// The cast holds only when checkContext has confirmed that the context is an Activity.
			HttpsPostTask request = new HttpsPostTask((Activity) this.context, new Request<>(this, params));
			request.setHeaders(this.headers);
			request.execute();
		}
		else
		{
			HttpPostTask request = new HttpPostTask((Activity) this.context, new Request<>(this, params, message));
			request.setHeaders(this.headers);
			request.execute();
		}

	}

	protected void dispatch(HashMap<String, String> params, String mode)
	{
		params.put("v", "android");

		// Clears the earlier reply first, so responseHolder reads as an empty object until the new
		// reply is stored.
		this.logAndStore(new JSONObject());

		// Each check compares with a different string, so at most one branch runs and an unknown
		// mode sends nothing. The GET modes remove url and load_message so they are not sent as
		// query parameters.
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

		// In post and ajax modes url stays in params, because startPostRequest and startRequest
		// read it from there.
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

	public ResponseData getResponseHolder()
	{
		return this.responseHolder;
	}

	/**
	 * Subclasses override this to patch a reply before it is logged and stored.
	 */
	public void logAndStore(JSONObject output)
    //----------------------------------------------------------------------------------------------
	{
		Log.d(AppConfig.TAG.getValue(), output.toString());

		this.responseHolder.setResponse(output);
	}

}
