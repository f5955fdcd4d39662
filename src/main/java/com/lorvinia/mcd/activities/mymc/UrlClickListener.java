/*
 * Click listener holding an activity and a URL string. Each click parses the URL and starts an
 * ACTION_VIEW intent from that activity.
 */
package com.lorvinia.mcd.activities.mymc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens its url in the browser when the clicked view is tapped.
 */
class UrlClickListener implements View.OnClickListener {

	final Activity activity;
	final String url;

	UrlClickListener(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View view) {

		Intent browser = new Intent(Intent.ACTION_VIEW);
		browser.setData(Uri.parse(url));
		activity.startActivity(browser);
	}

}
