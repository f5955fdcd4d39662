/*
 * Downloads one image off the UI thread and passes the decoded Bitmap to a BitmapCallback. When a
 * context is given, onPreExecute shows a progress dialog. doInBackground fetches and decodes the
 * first URL. onPostExecute then cancels the dialog and calls the callback on the UI thread.
 */
package app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapDownloadTask extends AsyncTask<String, String, Bitmap> {

    private Context context;
    private ProgressDialog dialog;
    private BitmapCallback callback;
    private String title;

    public BitmapDownloadTask(BitmapCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmapImage = null;
        try {
            // Only urls[0] is used. decodeStream yields null for data it cannot decode, and a bad
            // URL or an I/O error also leaves the result null.
            bitmapImage = BitmapFactory.decodeStream((InputStream)new URL(urls[0]).getContent());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmapImage;
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        if (context != null) {
            try {
                dialog.cancel();
            } catch (Exception ignore) {
            }
        }


            // Called even for a null bitmap, so the callback must be non-null and must handle
            // null.
            callback.onBitmap(result);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context == null) {
            return;
        }

        try {
            dialog = ProgressDialog.show(context, title != null ? title : "Loading...", null);
        } catch (Exception ignore) {
        }
    }
}
