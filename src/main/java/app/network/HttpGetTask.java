/*
 * Performs an HTTP GET with the Apache client on a background thread and delivers the body as a
 * string to a Callback. When a context exists, onPreExecute shows a progress dialog, and
 * onPostExecute cancels it just before the callback runs. Any status other than 200, and any
 * protocol or I/O failure, yields a null result.
 */
package app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetTask extends AsyncTask<String, String, String> {

    private Context context;
    private ProgressDialog dialog;
    private Callback<String> callback;
    private String title;

    public HttpGetTask(Callback<String> callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Create a new HttpClient and GET request
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(urls[0]);

        try {
            // Execute HTTP GET Request
            HttpResponse response = httpclient.execute(httpget);
            StatusLine statusLine = response.getStatusLine();
            // Only 200 counts as success. The whole entity is buffered in memory and turned into
            // text with the platform default charset.
            if(statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                return out.toString();
            } else{
                //Closes the connection. Replies such as 204 or 304 carry no entity.
                if (response.getEntity() != null) {
                    response.getEntity().getContent().close();
                }
                // Thrown so that it reaches the IOException handler below, which makes every
                // non-200 reply end as a null result.
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (context != null) {
            try {
                // dialog stays null when show failed in onPreExecute, and the resulting exception
                // is swallowed here.
                dialog.cancel();
            } catch (Exception ignore) {
            }
        }
        if (callback != null) {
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
            // The title falls back to "Loading..." while title is null, and the message is null.
            dialog = ProgressDialog.show(context, title != null ? title : "Loading...", null);
        } catch (Exception ignore) {
        }
    }
}
