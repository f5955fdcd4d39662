/*
 * Issues a GET with HttpURLConnection or HttpsURLConnection, chosen by the URL prefix, and returns
 * the reply as a JSONObject to a Callback. Unlike the POST tasks, it turns every exception into an
 * error object instead of null. The connection is disconnected on both the success and the failure
 * path. An optional progress dialog spans the request.
 */
package app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.security.TlsSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonRequestTask class performing an HTTP GET request to the specified url and parsing the response body as JSON.
 * <p>
 * In case a required header has to be set for a specific request, you should set the headers using
 * {@linkplain #setHeaders(HashMap)} prior you execute the {@link JsonRequestTask}
 * <p>
 * Suppose the requesting url is {@code https://host.example:8090/path/to/right} and the HTTP call returned
 * the following body
 *
 * <pre>
 * {@code {
 *     "only_key": "some_value",
 * }}
 * </pre>
 * and the received status code is {@code 200}, the result of the task will be the following JSON object
 * <pre>
 * {@code {
 *     "only_key": "some_value",
 *     "status": 200,
 *     "call": "https://host.example:8090/path/to/right"
 * }}
 * </pre>
 * <p>
 * when catching an exception such as a refused connection, a bad url or DNS resolution errors, the result
 * JSON object will be as follows (the call is reported without its query string):
 * <pre>
 * {@code {
 *     "error": "internal_server_error",
 *     "call": "https://host.example:8090/path/to/right"
 * }}
 * </pre>
 * To be used as follows:
 * <pre>
 *
 *     JsonRequestTask requestTask = new JsonRequestTask(callback, context, title).setHeaders(new HashMap<>());
 *     requestTask.execute("https://host.example:8090/path/to/right");
 * </pre>
 */
public class JsonRequestTask extends AsyncTask<String, String, JSONObject> {

    /**
     * A null context disables the progress dialog; onPreExecute and onPostExecute both check it.
     */
    private Context context;
    private ProgressDialog dialog;
    private Callback<JSONObject> callback;
    private String title;
    /**
     * Applied as request properties before connect; null means no extra headers.
     */
    private HashMap<String, String> headers;

    public JsonRequestTask(Callback<JSONObject> callback, Context context, String title) {
        this.context = context;
        this.callback = callback;
        this.title = title;
    }

    public JsonRequestTask setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        // A placeholder: both branches overwrite it from getResponseCode before it is used.
        Integer responseCode = 500;

        HttpURLConnection connection = null;

        try {

            InputStreamReader inputStreamReader = null;

            if (urls[0].startsWith("https")) {
                final HttpsURLConnection httpsURLConnection;

                httpsURLConnection = (HttpsURLConnection) (new URL(urls[0]).openConnection());
                connection = httpsURLConnection;
                httpsURLConnection.setRequestMethod("GET");

                // Enable TLS if current SDK's version is prior Lollipop
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    httpsURLConnection.setSSLSocketFactory(new TlsSocketFactory());
                }
            } else {
                final HttpURLConnection httpURLConnection;
                httpURLConnection = (HttpURLConnection) (new URL(urls[0]).openConnection());
                connection = httpURLConnection;
                httpURLConnection.setRequestMethod("GET");
            }

            // Applied to both connection kinds: 5 s to connect and 15 s per read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);


            // Set the headers only if they are given
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }

            // Headers must be set before this call, because setRequestProperty on a connected
            // URLConnection throws IllegalStateException.
            connection.connect();

            if (urls[0].startsWith("https")) {
                final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                responseCode = httpsURLConnection.getResponseCode();
                // Statuses of 400 and above are read from the error stream, so a server's JSON
                // error body still reaches the callback together with its status.
                if (responseCode >= 400) {
                    inputStreamReader = new InputStreamReader(
                            httpsURLConnection.getErrorStream());
                }
            } else {
                final HttpURLConnection httpURLConnection = connection;
                responseCode = httpURLConnection.getResponseCode();

                if (responseCode >= 400) {
                    inputStreamReader = new InputStreamReader(
                            httpURLConnection.getErrorStream());
                }
            }



            // Statuses below 400, such as 200 or 302, leave the reader unset and fall through to
            // the normal input stream.
            if (inputStreamReader == null) {
                inputStreamReader = new InputStreamReader(
                        connection.getInputStream());
            }



            BufferedReader rd = new BufferedReader(inputStreamReader);
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                // Lines are re-joined with '\n' because readLine drops the terminators.
                response.append(line + '\n');
            }

            JSONObject jsonResult;
            try {
                jsonResult = new JSONObject(response.toString());
                // Here the status is the real code, and "call" is the full URL, including any
                // query string.
                jsonResult.put("status", responseCode);
                jsonResult.put("call", urls[0]);

            } catch (JSONException t) {
                // A non-JSON body still produces an object, but it carries no status.
                jsonResult = new JSONObject();
                jsonResult.put("error", "internal_server_error");
                jsonResult.put("call", urls[0]);

            }

            inputStreamReader.close();
            rd.close();

            // Both branches disconnect the same object; the cast does not change which disconnect
            // runs.
            if (urls[0].startsWith("https")) {
                ((HttpsURLConnection) connection).disconnect();
            } else {
                connection.disconnect();
            }

            return jsonResult;
        } catch (Exception e) {
            // Any failure lands here, including a bad URL, a refused connection or an IOException
            // while reading.
            JSONObject jsonResult = new JSONObject();
            try {
                jsonResult.put("error", "internal_server_error");

                jsonResult.put("call", urls[0].substring(0,
                        urls[0].indexOf("?") >= 0 ? urls[0].indexOf("?") : urls[0].length()));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // connection is still null when the failure came from new URL or openConnection, so
            // there is nothing to disconnect.
            if (connection != null) {
                if (urls[0].startsWith("https")) {
                    ((HttpsURLConnection) connection).disconnect();
                } else {
                    connection.disconnect();
                }
            }

            return jsonResult;

        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (context != null) {
            try {
                // dialog is null if show failed in onPreExecute, and the exception from cancel is
                // swallowed.
                dialog.cancel();
            } catch (Exception ignore) {
            }
        }
        if (callback != null) {
            // Runs on the UI thread with the JSON object, which every path of doInBackground
            // returns non-null.
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context == null) {
            return;
        }

        try {
            // The dialog title is a fixed string. The constructor's title argument becomes the
            // message, falling back to "Loading...".
            dialog = ProgressDialog.show(context, "Example Diner", title != null ? title : "Loading...");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
