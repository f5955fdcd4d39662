/*
 * Watches loading of the summer days page. It cancels the activity's progress dialog once loading
 * reaches full progress. A failed main page is replaced by a placeholder image as wide as the
 * given column width. Links marked for a blank target are handed to another app through
 * ACTION_VIEW. It reads the activity's progressDialog and contentLayout fields directly.
 */
package com.lorvinia.mcd.activities.summercalendar;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.core.application.AppConstants;

class SummerWebViewClient extends WebViewClient {

    final SummerdaysActivity activity;
    final int columnWidth;

    SummerWebViewClient(SummerdaysActivity activity, int columnWidth) {
        this.activity = activity;
        this.columnWidth = columnWidth;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Only a progress of 100 passes, so a page that finishes while other loads are still
        // counted leaves the dialog up.
        if (view.getProgress() > 99) {

            activity.progressDialog.cancel();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        Log.d(AppConstants.AppConfig.TAG.getValue(), "TO::" + error.toString());
        // This overload is called for sub-resources as well as the main page. Only a failed main
        // page hides the WebView and adds the image.
        if (!request.isForMainFrame()) {
            return;
        }
        view.setVisibility(LinearLayout.GONE);

        // The placeholder is added beside the hidden WebView in the same layout; its height fills
        // the parent.
        ImageView imgNet = new ImageView(activity.getApplicationContext());
        imgNet.setBackgroundColor(activity.getResources().getColor(R.color.bck_main_green));
        imgNet.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgNet.setImageResource(R.drawable.sfondo_not_available_small_ita);
        activity.contentLayout.addView(imgNet, new TableRow.LayoutParams(columnWidth, TableRow.LayoutParams.MATCH_PARENT));
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Log.d(AppConstants.AppConfig.TAG.getValue(), "TO::" + url);

        if (url.lastIndexOf("opentarget=blank") > 0 || url.lastIndexOf("target=blank") > 0) {
            // URL that is intended to leave the webview, open on external browser
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
            return true;
        }

        return false;
    }
}
