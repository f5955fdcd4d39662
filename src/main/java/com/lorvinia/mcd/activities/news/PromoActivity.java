/*
 * Shows the promos from MenuData as swipeable tiles in a ViewFlipper and acts on touches. onCreate
 * reads an optional promo id from the intent, inflates the promo layout, loads the promo list and
 * calls buildPromoTiles. buildPromoTiles makes one tile per promo, gives each tile an id equal to
 * its 1-based position, and installs a swipe or a tap touch listener. Those listeners and the
 * regulations button map the shown tile's id back into promos by subtracting one, then call
 * openLink or showPDFscreen. The page background follows the shown promo's color field, with white
 * as the default.
 */
package com.lorvinia.mcd.activities.news;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ViewFlipper;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.AlertActivity;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.cosativa.CosaTiVaHome;
import com.lorvinia.mcd.activities.mcdrive.McDriveWelcomeActivity;
import com.lorvinia.mcd.activities.mymc.MyMcHome;
import com.lorvinia.mcd.activities.products.ProductsHomeMenu;
import com.lorvinia.mcd.activities.salvaeuro.SalvaeuroHome;
import com.lorvinia.mcd.activities.stores.RistorantiHomeActivity;
import com.lorvinia.mcd.activities.summercalendar.SummerdaysActivity;
import com.lorvinia.mcd.activities.wallet.WalletHome;
import com.lorvinia.mcd.activities.webview.BrowserActivity;
import com.lorvinia.mcd.activities.webview.CustomerServiceActivity;
import com.lorvinia.mcd.activities.webview.LandscapeBrowserActivity;
import com.lorvinia.mcd.components.FlowIndicatorImageView;
import com.lorvinia.mcd.components.ImageLoaderView;
import com.lorvinia.mcd.components.McdButton;

import app.content.model.LanguageCode;
import app.content.model.JsonWrapper;
import app.menu.MenuData;
import app.network2.NetworkStatus;

import java.util.ArrayList;
import java.util.HashMap;

public class PromoActivity extends AlertActivity {
	/**
	 * Promo named by the MCD_PROMO_ID extra, or null when the extra is missing or unparsable;
	 * buildPromoTiles shows its tile instead of the first.
	 */
	private JsonWrapper selectedPromo;
	ViewFlipper promoFlipper = null;
	FlowIndicatorImageView promoFlowIndicator = null;
	/**
	 * Kept in the same order as the tiles, so index i belongs to the tile with id i + 1.
	 */
	ArrayList<JsonWrapper> promos;
	/**
	 * X of the last ACTION_DOWN, written and read by PromoSwipeListener to measure a swipe.
	 */
	float touchStartX = 0;

	/**
	 * These four are loaded only when there is more than one promo, and only PromoSwipeListener
	 * uses them.
	 */
	Animation animFlipInNext;
	Animation animFlipOutNext;
	Animation animFlipInPrevious;
	Animation animFlipOutPrevious;

	private MenuData promoRepository = MenuData.getInstance();

	/**
	 * linkId is a tile id, so it is 1-based and promos index linkId - 1 is used. External links
	 * open through an ACTION_VIEW browsable intent. Internal ones are split on '-' into a section
	 * and an optional id, then dispatched to the matching screen.
	 */
	public void openLink(int linkId) {
		JsonWrapper promo = promos.get(linkId - 1);
		// equals(1) compares against an Integer, so only an Integer value of 1 opens outside the
		// app; a string "1" or a Long takes the internal branch.
		if (promo.getValueOrNull("link:external").equals(1)) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(promo.getValueOrNull("link:url")
					.toString()));
			startActivity(intent);
		} else {
			String link = promo.getValueOrNull("link:url").toString();
			// Most sections need a connection. promo, news and mcwallet open regardless; with no
			// connection the other sections match no branch and nothing is launched.
			Boolean isNetworkConnected = NetworkStatus.isConnected();
			// internal links have the form "<section>-<id>"
			String[] promoTypeAndId = link.split("-");
			// For "news-42", link becomes "news" and promoId "42". For "mcwallet", split returns
			// one element and promoId stays null.
			String promoId = null;
			if (promoTypeAndId.length > 0) {
				link = promoTypeAndId[0];
			}
			if (promoTypeAndId.length > 1) {
				promoId = promoTypeAndId[1];
			}

			if (link.equals("mcdrive") && isNetworkConnected) {
				globalData.launchActivity(BaseActivity.appContext,
						McDriveWelcomeActivity.class);
			} else if (link.equals("salvaeuro") && isNetworkConnected) {
				globalData.launchActivity(BaseActivity.appContext, SalvaeuroHome.class);
			} else if (link.equals("promo")) {
				// "promo-<id>" opens this same activity focused on that promo, and a bare "promo"
				// reopens it unfocused.
				if (promoId != null) {
					Intent intent = new Intent(BaseActivity.appContext, PromoActivity.class);
					intent.putExtra("MCD_PROMO_ID", promoId);
					globalData.launchIntent(BaseActivity.appContext, intent);
				} else {
					globalData.launchActivity(BaseActivity.appContext, PromoActivity.class);
				}

			} else if (link.equals("news")) {
				if (promoId != null) {
					Intent intent = new Intent(BaseActivity.appContext, NewsSingleItem.class);
					intent.putExtra("MCD_NEWS_ID", promoId);
					globalData.launchIntent(BaseActivity.appContext, intent);
				} else {
					globalData.launchActivity(BaseActivity.appContext, NewsHomeActivity.class);
				}
			} else if (link.equals("ristorante") && isNetworkConnected) {
				globalData.launchActivity(BaseActivity.appContext, RistorantiHomeActivity.class);
			} else if (link.equals("prodotti") && isNetworkConnected) {
				globalData.launchActivity(BaseActivity.appContext, ProductsHomeMenu.class);
			} else if (link.equals("cosativa") && isNetworkConnected) {
				globalData.launchActivity(BaseActivity.appContext, CosaTiVaHome.class);
			} else if (link.equals("contatti") && isNetworkConnected) {
				globalData.launchActivity(BaseActivity.appContext, CustomerServiceActivity.class);
			} else if (link.equals("mymc") && isNetworkConnected) {
				globalData.launchActivity(BaseActivity.appContext, MyMcHome.class);
			} else if (link.equals("mcwallet")) {
				globalData.launchActivity(BaseActivity.appContext, WalletHome.class);
			} else if (link.equals("summerdays") && isNetworkConnected) {
				globalData.launchActivity(BaseActivity.appContext, SummerdaysActivity.class);
			} else if (link.startsWith("http")) {
				// link may have been cut at the first '-' of the URL, so the full URL is read
				// again from the promo for the browser.
				HashMap<String, String> extras = new HashMap<String, String>();
				extras.put("url", promo.getValueOrNull("link:url").toString());
				globalData.launchActivityWithExtras(BaseActivity.appContext,
						LandscapeBrowserActivity.class, extras);
			}
		}

	}

	/**
	 * Builds one flipper tile per promo and chooses the touch handling. It finishes the activity
	 * when the list is null or empty. promoFlipper, promoFlowIndicator and promos must already be
	 * set, as onCreate does.
	 */
	public void buildPromoTiles() {
		if (promos == null || promos.size() == 0) {
			finish();
			return;
		}

		// Replaces the single-entry setup from onCreate with one that uses the real promo count.
		promoFlowIndicator.setup(promos.size(), 1,
				BaseActivity.appContext.getResources().getColor(R.color.gray));

		// The indicator row is shown only for two or more promos; onCreate hid it.
		if(promos.size() > 1) {
			((TableRow)findViewById(R.id.rowPromoFlowIndicator)).setVisibility(View.VISIBLE);
		}

		// Tile ids start at 1 and rise by one per promo, so a tile's id minus one is its promos
		// index. The listeners and showPDFscreen rely on this.
		int relativeLayoutId = 1;
		for (JsonWrapper promo : promos) {
			// The background starts with the first promo's color, stored as hex without '#'; for
			// example "FF0000" becomes "#FF0000".
			if(relativeLayoutId == 1){
				if (!promo.getText("color").isEmpty()) {
					TableLayout promoParent = (TableLayout) findViewById(R.id.promoParent);
					promoParent.setBackgroundColor(Color.parseColor("#"
							+ promo.getText("color")));
				} else {
					TableLayout promoParent = (TableLayout) findViewById(R.id.promoParent);
					promoParent.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			}

			RelativeLayout rlPromoTile = new RelativeLayout(BaseActivity.appContext);

			ImageLoaderView vwPromoImg = new ImageLoaderView(BaseActivity.appContext,ImageView.ScaleType.CENTER_INSIDE);
			// The image is picked per screen density (densityDpi is set by the
			// splash), so the key looks like "images:a-hdpi".
			vwPromoImg.setImageURL(promo.getValueOrNull(
					"images:a-" + LanguageCode.fromValue(globalData.densityDpi)).toString());

			// The regulations button is built for every tile but added only when the promo has a
			// non-empty attachment.
			McdButton btnRegulation = new McdButton(BaseActivity.appContext);
			btnRegulation.setText("Leggi il regolamento");
			btnRegulation.setTextSize(14);
			btnRegulation.setAttBackground(BaseActivity.appContext.getResources().getColor(R.color.btn_green_bg));
			btnRegulation.setAttBackgroundHover(BaseActivity.appContext.getResources().getColor(R.color.for_title_yellow));
			btnRegulation.setAttTextColor(BaseActivity.appContext.getResources().getColor(R.color.for_title_yellow));
			btnRegulation.setAttTextColorHover(BaseActivity.appContext.getResources().getColor(R.color.btn_green_bg));
			// 5 dp converted to pixels, for example 10 px at density 2.0.
			int paddingTB = (int)(5 * displayMetrics.density);
			btnRegulation.setPadding(0, paddingTB, 0, paddingTB);
			btnRegulation.setOnClickListener(new PromoPdfClickListener(this));

			RelativeLayout.LayoutParams promoTileLayout = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);

			rlPromoTile.addView(vwPromoImg, promoTileLayout);

			if(promo.getValueOrNull("attachment")!=null && !promo.getValueOrNull("attachment").toString().equals("")){
				RelativeLayout.LayoutParams btnRegulationLayout = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				btnRegulationLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlPromoTile.addView(btnRegulation, btnRegulationLayout);
			}

			rlPromoTile.setTag(promo.getValueOrNull("id").toString());

			rlPromoTile.setId(relativeLayoutId++);

			// Each tile is as wide as the screen.
			promoFlipper.addView(rlPromoTile,
					new ViewFlipper.LayoutParams(displayMetrics.widthPixels,
							android.view.ViewGroup.LayoutParams.FILL_PARENT));
		}

		// With several promos, a long horizontal move flips tiles and a short touch opens the
		// link. A single promo only reacts to taps.
		if (promos.size() > 1) {
			animFlipInNext = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.flip_in_next);
			animFlipOutNext = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.flip_out_next);
			animFlipInPrevious = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.flip_in_previous);
			animFlipOutPrevious = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.flip_out_previous);
			promoFlipper.setOnTouchListener(new PromoSwipeListener(this));
		} else
			promoFlipper.setOnTouchListener(new PromoTapListener(this));

		// When the activity was opened for a specific promo, its tile is found by id and
		// displayed, and the background and indicator are synced to it.
		if (selectedPromo != null) {
			Integer i = 0;
			Integer selectedId = (Integer) selectedPromo.getValueOrNull("id");
			for (i = 0; i < promoFlipper.getChildCount(); i++) {
				JsonWrapper promo = promos.get(i);
				Integer promoId = (Integer) promo.getValueOrNull("id");
				// == catches both-null and the same cached small Integer; equals handles equal ids
				// held in separate Integer objects, such as two Integers of 500.
				if (promoId == selectedId || (promoId != null && promoId.equals(selectedId))) {

					if (!promo.getText("color").isEmpty()) {
						TableLayout promoParent = (TableLayout) findViewById(R.id.promoParent);
						promoParent.setBackgroundColor(Color.parseColor("#"
								+ promo.getText("color")));
					} else {
						TableLayout promoParent = (TableLayout) findViewById(R.id.promoParent);
						promoParent.setBackgroundColor(Color.parseColor("#FFFFFF"));
					}

					promoFlipper.setDisplayedChild(i);
					// The indicator is 1-based, so tile index 2 selects indicator position 3.
					promoFlowIndicator.setSelectedIndex(i + 1);
				}
			}
		}
	}

	/**
	 * Resolves the requested promo, inflates the promo view into the base layout's content row,
	 * sets up the indicator and bottom buttons, then loads the promos and builds the tiles.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception here leaves selectedPromo null so the first promo shows. That covers
		// missing extras, a missing key and a non-numeric id.
		try {
			selectedPromo = localStore.getPromoById(Integer.parseInt(getIntent().getExtras().getString("MCD_PROMO_ID")));
		} catch (Exception e) {
			selectedPromo = null;
		}

		contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
		contentContainer.addView(getLayoutInflater().inflate(R.layout.promo_view, null), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		promoFlipper = (ViewFlipper) findViewById(R.id.vfPromoFlipper);
		promoFlowIndicator = (FlowIndicatorImageView) findViewById(R.id.imgPromoFlowIndicator);
		promoFlipper.setMinimumWidth(displayMetrics.widthPixels);
		// Placeholder with one entry until buildPromoTiles knows the real count.
		promoFlowIndicator.setup(
				1,
				1,
				BaseActivity.appContext.getResources().getColor(
						R.color.gray));

		// Hidden until buildPromoTiles knows there is more than one promo.
		findViewById(R.id.rowPromoFlowIndicator).setVisibility(View.GONE);
		
		bindBottomButtons();
		extraButton.setSelected(true);
		session.trackScreen("Promo Screen");
		// promos must be set before buildPromoTiles, which finishes the activity if the list is
		// empty.
		promos = promoRepository.getPromos();
		buildPromoTiles();
		// Runs after buildPromoTiles, so the tile buttons already sit inside contentContainer when
		// it is passed here.
		applyTypefaceByClass(contentContainer, typefaceMuseo700,
				McdButton.class);
	}

	/**
	 * Opens the attachment of the tile now shown, whose promo is at its id minus one. It first
	 * tries an installed PDF viewer. If starting that throws, for example when no app handles
	 * PDFs, it opens an in-app browser with the file wrapped in an online viewer URL.
	 */
	public void showPDFscreen(View v) {
		String url = promos.get(promoFlipper.getCurrentView().getId() - 1)
				.getValueOrNull("attachment").toString();

		Uri pdfUri = Uri.parse(url);
		try {
			Intent pdfIntent = new Intent(Intent.ACTION_VIEW, pdfUri);
			pdfIntent.setDataAndType(pdfUri, "application/pdf");
			// NO_HISTORY keeps the viewer off the back stack once the user leaves it.
			pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pdfIntent);
		} catch (Exception e) {
			// pdf reader not present
			Intent intent = new Intent(BaseActivity.appContext, BrowserActivity.class);
			intent.putExtra("url","https://docs.google.com/gview?embedded=true&url=" + pdfUri.toString());
			globalData.launchIntent(BaseActivity.appContext, intent);
		}
		// The screen is tracked on both the viewer path and the browser path.
		session.trackScreen("PDF Screen");
	}
}
