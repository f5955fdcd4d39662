/*
 * Sends a form-encoded POST built from a Request over HttpURLConnection and returns the reply as a
 * JSONObject to the request's callback. doInBackground takes its URL and body from the Request and
 * never reads its own arguments. The result gains "status" and "call" keys, or becomes an error
 * object when the body is not JSON. Connection or write failures produce null. A progress dialog
 * bound to the activity spans the call.
 */
package app.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostTask extends AsyncTask<String, Void, JSONObject> {
    private Activity activity;

    private Request<JSONObject> request;

    private ProgressDialog progressDialog;

    private HashMap<String, String> headers;

    public HttpPostTask(Activity activity, final Request<JSONObject> request) {
        this.request = request;
        this.activity = activity;
    }

    public HttpPostTask setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    protected JSONObject doInBackground(String... arg0) {
        InputStreamReader in = null;
        HttpURLConnection conn = null;

        // The Request constructor already removed "url". Removing it again keeps it out of the
        // body if it was put back into the params map later.
        request.getParams().remove("url");

        String json = request.buildQueryString();

        URL url;
        try {
            url = new URL(request.getUrl());

            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);


            // Set the headers only if they are given
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }

            // Set after the custom headers, so it replaces any Content-Type those headers carried.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // getOutputStream opens the connection, so the method, the headers and setDoOutput
            // must all be set before this line.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(json);
            wr.flush();
            wr.close();
        } catch (Exception e) {
            return null;
        }

        // HttpURLConnection throws from getInputStream for error statuses such as 404 or 500. The
        // fallback reads the error stream instead, so the server's body is kept.
        try {
            in = new InputStreamReader(conn.getInputStream());
        } catch (Exception e) {
            try {
                in = new InputStreamReader(
                        conn.getErrorStream());
            } catch (Exception ignore) {
                return null;
            }
        }

        try {
            BufferedReader rd = new BufferedReader(in);
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                // readLine strips line endings, so each line is re-terminated with '\n'; JSON
                // parsing tolerates this.
                response.append(line + '\n');
            }

            JSONObject jsonResult;

            try {

                jsonResult = new JSONObject(response.toString());
                // Adds the HTTP status, for example 404, and the full request URL to whatever the
                // server sent.
                jsonResult.put("status", conn.getResponseCode());
                jsonResult.put("call", url.toString());
            } catch (JSONException e) {
                // A non-JSON body, such as an HTML error page, becomes an object holding only
                // "error" and "call", with no status.
                jsonResult = new JSONObject();
                jsonResult.put("error", "internal_server_error");
                jsonResult.put("call", url.toString());
            }

            in.close();
            rd.close();

            return jsonResult;
        } catch (Exception e) {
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
            // The callback receives null on failures. Exceptions it throws are printed rather than
            // propagated.
            request.getCallback().onResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        if (activity == null) {
            return;
        }

        try {
            progressDialog = ProgressDialog.show(activity, "Example Diner", request.getMessage() != null ? request.getMessage() : "Loading...", true);
        } catch (Exception e) {
            Log.d(AppConfig.TAG.getValue(), "Could not load progress bar");
        }
    }
}
