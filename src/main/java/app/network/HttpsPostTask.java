/*
 * Performs the same form-encoded POST as HttpPostTask, but over HttpsURLConnection. It decodes the
 * response as UTF-8 and installs a TLSv1.2-only socket factory on devices older than Lollipop. The
 * Request supplies the URL, the body, the progress message and the callback, and headers from
 * setHeaders are applied before the fixed Content-Type. The reply is read one character at a time,
 * then parsed into a JSONObject enriched with "status" and "call", or replaced by an error object
 * when it is not JSON. Connection failures give the callback null.
 */
package app.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;

import app.security.TlsSocketFactory;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpsPostTask extends AsyncTask<String, Void, JSONObject> {
    private Activity activity;

    private Request<JSONObject> request;

    private ProgressDialog progressDialog;

    private HashMap<String, String> headers;

    public HttpsPostTask(Activity activity, final Request<JSONObject> request) {
        this.request = request;
        this.activity = activity;
    }

    public HttpsPostTask setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    protected JSONObject doInBackground(String... arg0) {
        InputStreamReader inputStreamReader = null;
        HttpsURLConnection conn = null;

        request.getParams().remove("url");

        String json = request.buildQueryString();

        URL url;
        try {
            url = new URL(request.getUrl());

            // The cast throws ClassCastException for a non-https URL, and the generic catch below
            // turns that into a null result.
            conn = (HttpsURLConnection) url.openConnection();

            // Enable TLS if current SDK's version is prior Lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The factory constructor can throw; that ends in the generic catch and a null
                // result.
                conn.setSSLSocketFactory(new TlsSocketFactory());
            }

            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);

            // Set the headers only if they are given
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());

                    // Just for debugging
                    Log.d(AppConfig.TAG.getValue(), "_headers parameters: " + e.getKey());
                }
            }

            // Set last, so a Content-Type passed in the headers map is overwritten.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(json);
            wr.flush();
            wr.close();
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            // Timeouts (5 s to connect, 15 s per read) return null quietly, while other failures
            // are printed first.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            // For error statuses getInputStream throws, so the body is taken from the error stream
            // instead. Both streams are decoded as UTF-8.
            inputStreamReader = new InputStreamReader(conn.getInputStream(), "UTF8");
        } catch (Exception e) {
            try {
                e.printStackTrace();
                inputStreamReader = new InputStreamReader(
                        conn.getErrorStream(), "UTF8");
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        BufferedReader rd;
        try {
            rd = new BufferedReader(inputStreamReader);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder builder = new StringBuilder();

        try {
            // With a one-char buffer, read returns 1 for each character and -1 at end of stream,
            // so the body keeps its exact line breaks.
            char[] buffer = new char[1];

            int bytesread = 0;

            while ((bytesread = rd.read(buffer)) >= 0) {
                String readPart = new String(buffer, 0, bytesread);
                builder.append(readPart);
            }
        } catch (Exception e) {
            // A read failure keeps whatever was read so far, and parsing is still attempted on it.
            e.printStackTrace();
        }

        try {
            JSONObject jsonResult;

            try {

                jsonResult = new JSONObject(builder.toString());
                // Success and error replies alike get their status added, for example 200 or 401.
                jsonResult.put("status", conn.getResponseCode());
                jsonResult.put("call", url.toString());
            } catch (JSONException e) {
                jsonResult = new JSONObject();
                jsonResult.put("error", "internal_server_error");
                jsonResult.put("call", url.toString());
            }

            inputStreamReader.close();
            rd.close();

            return jsonResult;
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (activity != null) {
            try {
                progressDialog.cancel();
            } catch (Exception ignore) {
            }
        }

        try {
            // Any exception from the callback, including one caused by a null callback, is
            // discarded without logging.
            request.getCallback().onResult(result);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPreExecute() {
        if (activity == null) {
            return;
        }

        try {
            // Shows an indeterminate dialog whose message is the request's message when set, else
            // "Loading...".
            progressDialog = ProgressDialog.show(activity, "Example Diner", request.getMessage() != null ? request.getMessage() : "Loading...", true);
        } catch (Exception e) {
            Log.d(AppConfig.TAG.getValue(), "Could not load progress bar");
        }
    }
}
