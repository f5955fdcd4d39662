/*
 * Shows news grouped by category: a strip of category buttons above a scrolling list of the
 * selected category's news. Each row is a BindingItem made of BindingValue entries (group, key,
 * value). The "payload" group carries the layout, a route and an id, which onItem reads back when
 * a row is tapped. onCreate builds both adapters, and loadMenu fills the buttons from localStore
 * and returns the first category id. With no id, an alert is shown with NewsFinishCallback;
 * otherwise NewsSetupRunnable is posted to the button strip. A "news" tap opens NewsSingleItem. A
 * "category" tap recolours the buttons, refills the list through populateCategory, tracks the tap
 * and scrolls to the top.
 */
package com.lorvinia.mcd.activities.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.AlertActivity;
import com.lorvinia.mcd.components.ImageLoaderView;
import com.lorvinia.mcd.gui.FadingButtonList;
import com.lorvinia.mcd.gui.LinearScrollView;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;

import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.content.model.LanguageCode;

import java.util.ArrayList;

/**
 * Two lists: categoryButtonAdapter holds the category buttons, newsListAdapter holds the news
 * of the selected category.
 */
public class NewsHomeActivity extends AlertActivity {
	
	/**
	 * populateCategory resizes the image in each child of this view's container, and onItem
	 * scrolls it back to the top.
	 */
	LinearScrollView scrollView;
	FadingButtonList categoryButtons;
	/**
	 * Cleared and refilled by populateCategory on each category change.
	 */
	BindingAdapter newsListAdapter;
	private BindingAdapter categoryButtonAdapter;
	/**
	 * Id returned by loadMenu; null means the categories could not be loaded or there are none.
	 */
	String firstCategoryId;
	
	/**
	 * The payload route "category" and cid tell onItem which category was tapped. The first item
	 * gets the same colour pair that onItem gives a selected button: btn_green_bg on catbutton and
	 * for_title_yellow on catroot, plus a hidden divider, so it starts out looking selected. Every
	 * other item gets the colours swapped.
	 */
	private BindingItem buildCategoryMenu(String categoryId, String categoryTitle, Boolean isFirst) {
		ArrayList<BindingValue> bindValues = new ArrayList<BindingValue>();

		bindValues.add(new BindingValue("payload", "layout_id",
				R.layout.news_button_menu_list_item));
		bindValues.add(new BindingValue("payload", "route", "category"));
		bindValues.add(new BindingValue("payload", "cid", categoryId));
		
		bindValues.add(new BindingValue("catbutton", "type",
				BindingAdapter.BindingViewType.TEXTVIEW));
		bindValues.add(new BindingValue("catbutton", "target", "catbutton"));
		bindValues.add(new BindingValue("catbutton", "text", categoryTitle));
		
		bindValues.add(new BindingValue("catroot", "type",
				BindingAdapter.BindingViewType.ROOT));
		bindValues.add(new BindingValue("catroot", "weight", 1));
		
		if (isFirst) {
			bindValues.add(new BindingValue("catdivide", "type",
					BindingAdapter.BindingViewType.IMAGEVIEW));
			bindValues.add(new BindingValue("catdivide", "target", "catdivide"));
			bindValues.add(new BindingValue("catdivide", "visibility", View.GONE));
			
			bindValues.add(new BindingValue("catbutton", "color",
					getResources().getColor(R.color.btn_green_bg)));
			bindValues.add(new BindingValue("catroot", "color",
					getResources().getColor(R.color.for_title_yellow)));
		} else {
			bindValues.add(new BindingValue("catbutton", "color",
					getResources().getColor(R.color.for_title_yellow)));
			bindValues.add(new BindingValue("catroot", "color",
					getResources().getColor(R.color.btn_green_bg)));
		}

		
		
		return new BindingItem(bindValues);
	}

	/**
	 * The payload carries route "news" and nid for onItem. The image binding is added only when a
	 * URL is present. The title and abstract are parsed as HTML, and the title gets typefaceFlama.
	 */
	private BindingItem buildNewsMenu(String newsId, String newsTitle, String newsAbstract, String newsImageURL, String newsColor) {
		ArrayList<BindingValue> bindValues = new ArrayList<BindingValue>();

		bindValues.add(new BindingValue("payload", "layout_id",
				R.layout.news_home_menu_list_item));
		bindValues.add(new BindingValue("payload", "route", "news"));
		bindValues.add(new BindingValue("payload", "nid", newsId));
		
		// Opaque black unless a colour is given. For example "a1b2c3" becomes "#A1B2C3" for
		// Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
		int itemColor = 0xFF000000;
		if (newsColor != null && !newsColor.isEmpty()) {
			itemColor = Color.parseColor("#" + newsColor.toUpperCase());
		}

		if (newsImageURL != null && !newsImageURL.isEmpty()) {
			bindValues.add(new BindingValue("imgmenu", "type",
					BindingAdapter.BindingViewType.IMAGEVIEW));
			bindValues.add(new BindingValue("imgmenu", "target",
					"menu_item_image"));
			bindValues.add(new BindingValue("imgmenu", "url", newsImageURL));
		}

		bindValues.add(new BindingValue("colorzwrappy", "type",
				BindingAdapter.BindingViewType.VIEWGROUP));
		bindValues.add(new BindingValue("colorzwrappy", "target",
				"colorize_me"));
		bindValues.add(new BindingValue("colorzwrappy", "color", itemColor));

		bindValues.add(new BindingValue("colorz", "type",
				BindingAdapter.BindingViewType.TEXTVIEW));
		bindValues
				.add(new BindingValue("colorz", "target", "menu_item_text"));
		bindValues.add(new BindingValue("colorz", "text", Html
				.fromHtml(newsAbstract)));

		bindValues.add(new BindingValue("colorztitle", "type",
				BindingAdapter.BindingViewType.TEXTVIEW));
		bindValues.add(new BindingValue("colorztitle", "target",
				"menu_item_text_title"));
		bindValues.add(new BindingValue("colorztitle", "style",
				typefaceFlama));
		bindValues.add(new BindingValue("colorztitle", "text", Html
				.fromHtml(newsTitle)));
				
		// Creating object
		return (new BindingItem(bindValues));

	}
	
	/**
	 * Keeps only news whose "category" value, as a string, equals categoryId, then tracks the
	 * screen under that category's title. Each row's image field uses the key for the current
	 * language suffix.
	 */
	void populateCategory(String categoryId){
		
		newsListAdapter.clear();
		for (JsonWrapper item : localStore.getNews()) {
			
			if(categoryId.equals(item.getValueOrNull("category").toString()))
				newsListAdapter.appendItem(buildNewsMenu(
					item.getValueOrNull("id").toString(),
					item.getValueOrNull("title").toString(),//title,
					item.getValueOrNull("abstract").toString(),
					item.getValueOrNull("menu_images:a-"+LanguageCode.getSuffix(globalData.language)).toString(), //URL image
					item.getText("color").toString()
					));	
			
		}
		newsListAdapter.notifyDataSetChanged();
		
		// Child i of scrollView.container is expected to hold a view tagged menu_item_image. Each
		// one is set to full width with a height of width / 1.6667; for example, a 1080 px wide
		// screen gives 648 px.
		for (int i = 0; i < scrollView.container.getChildCount(); i++){
			ImageView image_item = (ImageLoaderView) scrollView.container.getChildAt(i).findViewWithTag("menu_item_image");
			int imageHeight = (int) (displayMetrics.widthPixels / 1.666666666666666666666666666666666f);
			image_item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
			
		}

		// categoryId must parse as an int here, or Integer.parseInt throws NumberFormatException.
		JsonWrapper newsByCategory = localStore.getCategoryById(Integer.parseInt(categoryId));
		
		session.trackScreen("News - "+newsByCategory.getValueOrNull("title").toString());
	}

	/**
	 * Returns null, leaving the buttons untouched, when localStore has no category list. Otherwise
	 * it refills the buttons and returns the first category's id, or null if the list was empty.
	 */
	private String loadMenu() {
		
		JsonWrapper firstCategory = null;
		Boolean firstRun = true;
		
		if(localStore.getCategories() == null) return null;
		
		categoryButtonAdapter.clear();
		for (JsonWrapper item : localStore.getCategories()) {

			categoryButtonAdapter.appendItem(buildCategoryMenu(
					item.getValueOrNull("id").toString(),
					item.getValueOrNull("title").toString(),
					firstRun
					));
			
			// firstRun is true only on the first pass, so exactly the first category is marked as
			// first and remembered.
			if(firstRun){
				firstCategory = item;
			}
			firstRun = false;
			
		}
		categoryButtonAdapter.notifyDataSetChanged();
		
		// No categories at all counts as a failed download
		if (firstCategory == null) return null;
		
		return firstCategory.getValueOrNull("id").toString();

	}

	/**
	 * Every row carries a payload route, and each route gets its own branch below.
	 */
	@Override
	public void onItem(BindingItem bindingItem) {

		String route = ContentParser.findValue("route",
				bindingItem.getValuesFor("payload")).toString();
		
		if (route.equals("news")) {
			String newsIdString = ContentParser.findValue("nid",
					bindingItem.getValuesFor("payload")).toString();

			// Launch a new activity with this new content
			Intent singleNews = new Intent(appContext,
					NewsSingleItem.class);
			// The id travels as a String extra; NewsSingleItem parses it back to an int.
			singleNews.putExtra("MCD_NEWS_ID", newsIdString);
			globalData.launchIntent(appContext, singleNews);

		}
		else if (route.equals("category")) {
			
			String categoryIdString = ContentParser.findValue("cid",
					bindingItem.getValuesFor("payload")).toString();
			
			// Child i of the button strip is paired with adapter item i. The button whose cid
			// matches gets the yellow background and green text, and every other button gets the
			// reverse.
			for (int i = 0; i < categoryButtons.getChildCount(); i++) {
				BindingItem clicked_item = (BindingItem) categoryButtonAdapter.getItem(i);
				TextView textcat = (TextView) categoryButtons.getChildAt(i).findViewWithTag("catbutton");
				
				String new_cid = ContentParser.findValue("cid", clicked_item.getValuesFor("payload")).toString();
				if(new_cid.equals(categoryIdString)){
					textcat.setBackgroundResource(R.color.for_title_yellow);
					textcat.setTextColor(getResources().getColor(R.color.btn_green_bg));
				}
				else{
					textcat.setTextColor(getResources().getColor(R.color.for_title_yellow));
					textcat.setBackgroundResource(R.color.btn_green_bg);
				}
			}
			
			// The list is refilled before tracking, so the rows shown match the tapped category.
			populateCategory(categoryIdString);
			
			JsonWrapper newsByCategory = localStore.getCategoryById(Integer.parseInt(categoryIdString));
			// Tracked as a "Tap" event with value 0, labelled with the category title looked up by
			// id.
			session.trackEvent("Tap","News - "+newsByCategory.getValueOrNull("title").toString(),"News Category",Long.valueOf(0));

			if (scrollView != null && categoryButtons != null)
				scrollView.smoothScrollTo(0, 0);
			
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preload content
		contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
		contentContainer.addView(getLayoutInflater().inflate(
				R.layout.news_home_menu, null),
				new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));


		// Customize layout
		categoryButtons = (FadingButtonList) findViewById(R.id.category_buttons_list);
		categoryButtonAdapter = new BindingAdapter(appContext);
		categoryButtons.setAdapter(categoryButtonAdapter);
		
		scrollView = (LinearScrollView) findViewById(R.id.home_main_menu);
		newsListAdapter = new BindingAdapter(appContext);
		// loadMenu fills categoryButtonAdapter, so it must run after that adapter is created and set.
		firstCategoryId = loadMenu();
		
		// With no first category, only the alert is set up; NewsSetupRunnable is not posted.
		if(firstCategoryId == null){
			globalData.showAlertDialog(this, "Burgerhaus", "Non è stato possibile scaricate correttamente le news.", new NewsFinishCallback(this));
		}else{
			// post queues the runnable on the view's message queue, so it runs after onCreate
			// returns.
			categoryButtons.post(new NewsSetupRunnable(this));
		}

		// Override bottom
		bindBottomButtons();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
