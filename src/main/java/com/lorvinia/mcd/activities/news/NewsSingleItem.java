/*
 * Shows one news item, chosen by the MCD_NEWS_ID extra and loaded from localStore. onCreate and
 * onNewIntent look the item up. onResume fills the image, title and WebView content, then tracks
 * the screen. onPause loads about:blank into the WebView, so each resume loads the content again.
 * When the id is missing, not numeric or not found, an alert is shown, and onResume skips filling
 * in the content if newsItem is null.
 */
package com.lorvinia.mcd.activities.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.AlertActivity;
import com.lorvinia.mcd.components.ImageLoaderView;

import app.content.model.JsonWrapper;
import app.content.model.LanguageCode;

public class NewsSingleItem extends AlertActivity {
	
	private JsonWrapper newsItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preload content
		contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
		contentContainer.addView(getLayoutInflater().inflate(R.layout.news_detail_view, null),
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Custom layout load content
		try {
			// A missing extras bundle, a non-numeric id and a null lookup all end in the same
			// catch, which shows the alert.
			newsItem = localStore.getNewsById(Integer.parseInt(getIntent().getExtras().getString("MCD_NEWS_ID")));
			if(newsItem == null) throw new Exception();
		} catch (Exception e) {
			showAlert("Burgerhaus News", "Impossibile caricare la news selezionato!");
			e.printStackTrace();
		}
		
		// Override bottom
		bindBottomButtons();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		try{
			// If parsing fails, newsItem keeps the previous item; if the lookup returns null,
			// newsItem is now null.
			newsItem = localStore.getNewsById(Integer.parseInt(intent.getExtras().getString("MCD_NEWS_ID")));
			if(newsItem == null) throw new Exception();
		}catch(Exception e){
			showAlert("Burgerhaus News", "Impossibile caricare la news selezionato!");
			e.printStackTrace();
		}
		
		ImageLoaderView image = (ImageLoaderView) findViewById(R.id.single_news_image);
		// Shows the preload image until the following onResume sets the new item's URL.
		image.setImageResource(R.drawable.sm_preload);
		
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		((WebView) findViewById(R.id.single_news_content)).loadUrl("about:blank");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(newsItem != null){
			// Image key built from the current language suffix; the image is then sized square,
			// its height equal to the screen width.
			String newsURL = (String) newsItem.getValueOrNull("images:a-" +LanguageCode.getSuffix(globalData.language));
			
			((ImageLoaderView) findViewById(R.id.single_news_image)).setImageURL(newsURL);
			((ImageLoaderView) findViewById(R.id.single_news_image)).setLayoutParams(
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels));
			
			((TextView) findViewById(R.id.single_news_title)).setTypeface(typefaceFlama);
			((TextView) findViewById(R.id.single_news_title)).setText(newsItem.getValueOrNull("title").toString());
			
			// The stored HTML is wrapped in a body with inline grey 14px Arial styling, and loaded
			// with JavaScript turned off.
			String theContent = "<html><body style='color:#878787;font-family:Arial;font-size:14px;'>"+newsItem.getValueOrNull("content")+"</body></html>";
			WebView contentRTF = (WebView) findViewById(R.id.single_news_content);
			WebSettings webSettings = contentRTF.getSettings(); 
			webSettings.setJavaScriptEnabled(false);
			contentRTF.loadData(theContent, "text/html; charset=utf-8", "UTF-8");

		}
		
		if(newsItem != null)
			session.trackScreen("News - Dettaglio - "+newsItem.getValueOrNull("title"));
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}

}
