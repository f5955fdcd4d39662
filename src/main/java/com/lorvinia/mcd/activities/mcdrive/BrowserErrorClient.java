/*
 * When the web view reports a load error, hides the web view and adds in its place, inside the
 * browser's contentContainer, a new image view with the main green background and a fixed
 * drawable.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TableRow;

import com.lorvinia.android.mcdonalds.R;

class BrowserErrorClient extends WebViewClient {
    final MCDriveBrowser browser;

    BrowserErrorClient(MCDriveBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.setVisibility(View.GONE);
        ImageView imageView = new ImageView(this.browser.getApplicationContext());
        imageView.setBackgroundColor(this.browser.getResources().getColor(R.color.bck_main_green));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.sfondo_not_available_small_ita);
        // The -1 height is MATCH_PARENT; the 360 width is passed as given.
        this.browser.contentContainer.addView(imageView, new TableRow.LayoutParams(360, -1));
    }
}
