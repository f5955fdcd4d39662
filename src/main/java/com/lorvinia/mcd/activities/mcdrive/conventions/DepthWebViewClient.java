/*
 * Serves the result screen's WebView: a load error replaces it with a not-available image, and
 * links containing "http" open outside the app.
 */
package com.lorvinia.mcd.activities.mcdrive.conventions;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TableRow;

import com.lorvinia.android.mcdonalds.R;

class DepthWebViewClient extends WebViewClient {

    final MCDriveConvDepth depthActivity; //The calling activity

    DepthWebViewClient(MCDriveConvDepth depthActivity) {
        this.depthActivity = depthActivity;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        webView.setVisibility(View.GONE);
        ImageView noInternetImg = new ImageView(depthActivity.getApplicationContext());
        noInternetImg.setBackgroundColor(depthActivity.getResources().getColor(R.color.bck_main_green));
        noInternetImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        noInternetImg.setImageResource(R.drawable.sfondo_not_available_small_ita);
        // The width is a fixed 360 pixels and the height fills the container, which is the result
        // screen's contentContainer.
        TableRow.LayoutParams rowParam = new TableRow.LayoutParams(360, ViewGroup.LayoutParams.MATCH_PARENT);
        depthActivity.contentContainer.addView(noInternetImg, rowParam);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        // Matches "http" anywhere in the URL, so https links also open in an external viewer.
        // Returning true stops the WebView from loading them, while false lets it load any other
        // URL itself.
        if (url.indexOf("http") != -1) {
            Intent browserActivity = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
            depthActivity.startActivity(browserActivity);
            return true;
        }
        return false;
    }

}
