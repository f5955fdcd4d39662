/*
 * Sends feedback as POST requests to baseUrl, with the API method chosen by a query parameter.
 * Each public send logs its target, then postRequest builds the URL and hands the params and
 * handler to a new AsyncClient, so every call gets its own thread pool and builder. Results reach
 * the caller only through the ResponseHandler, since nothing is returned.
 */
package sdk.net.feedback;

import android.util.Log;

import com.lanviza.utils.FeedbackApi;

import sdk.core.Constants;
import sdk.net.http.AsyncClient;
import sdk.net.http.RequestParams;
import sdk.net.http.ResponseHandler;

public class FeedbackClient {

    public String baseUrl;

    private String buildUrl(String method) {
        // The method travels as a query parameter: baseUrl "b" with method "m" yields
        // "b?method=m".
        return baseUrl + "?method=" + method;
    }

    private void postRequest(String method, RequestParams params, ResponseHandler responseHandler) {
        postRequestWithTimeout(method, params, responseHandler, null);
    }

    private void postRequestWithTimeout(String method, RequestParams params, ResponseHandler responseHandler, Integer timeout) {
        AsyncClient client = new AsyncClient();
        // A null timeout keeps the builder's 10000 ms default.
        if (timeout != null) {
            client.setTimeout(timeout);
        }
        client.post(buildUrl(method), params, responseHandler);
    }

    public void sendFeedback(RequestParams params, ResponseHandler responseHandler) {
        Log.d(Constants.sdkTag, "Sending feedback to:  " + FeedbackApi.loggableUrl(this.baseUrl));
        postRequest(FeedbackApi.SEND, params, responseHandler);
    }

    public void sendAnonymousFeedback(RequestParams params, ResponseHandler responseHandler) {
        Log.d(Constants.sdkTag, "Sending anonymous feedback to:  " + FeedbackApi.loggableUrl(this.baseUrl));
        postRequest(FeedbackApi.SEND_ANONYMOUS, params, responseHandler);
    }

}
