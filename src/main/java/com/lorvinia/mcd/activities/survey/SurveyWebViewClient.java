/*
 * Watches loading of the survey page. It cancels the activity's progress dialog at full progress
 * and replaces a failed main page with a placeholder image. It also takes over every navigation:
 * links marked for a blank target go to another app through ACTION_VIEW, and all other URLs are
 * loaded explicitly into the same WebView.
 */
package com.lorvinia.mcd.activities.survey;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lorvinia.android.mcdonalds.R;

class SurveyWebViewClient extends WebViewClient {

    final SurveyActivity activity;
    final int columnWidth;

    SurveyWebViewClient(SurveyActivity activity, int columnWidth) {
        this.activity = activity;
        this.columnWidth = columnWidth;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Only a progress of 100 passes, so the dialog stays up while loads are still counted.
        if (view.getProgress() > 99) {

            activity.progressDialog.cancel();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        // Only a failed main page hides the WebView and adds the image; a failed image or script
        // leaves the page as it is.
        if (!request.isForMainFrame()) {
            return;
        }
        view.setVisibility(LinearLayout.GONE);

        // The placeholder is added to the activity's layout beside the hidden WebView, as wide as
        // the column width passed in.
        ImageView imgNet = new ImageView(activity.getApplicationContext());
        imgNet.setBackgroundColor(activity.getResources().getColor(R.color.bck_main_green));
        imgNet.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgNet.setImageResource(R.drawable.sfondo_not_available_small_ita);
        activity.contentLayout.addView(imgNet, new TableRow.LayoutParams(columnWidth, TableRow.LayoutParams.MATCH_PARENT));
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url.lastIndexOf("opentarget=blank") > 0 || url.lastIndexOf("target=blank") > 0) {
            // URL that is intended to leave the webview, open on external browser
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);

        } else {
            // The URL is loaded by hand, so navigation stays in this WebView.
            view.loadUrl(url);
        }

        // Returning true in both branches tells the WebView not to load the URL itself, since it
        // has already been handled above.
        return true;
    }
}
