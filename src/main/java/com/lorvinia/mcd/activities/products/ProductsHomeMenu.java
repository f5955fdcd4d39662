package com.lorvinia.mcd.activities.products;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseDialogActivity;
import com.lorvinia.mcd.activities.cosativa.CosaTiVaHome;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;
import com.lorvinia.mcd.gui.DoubleScrollViewProduct;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;

import app.api.ApiException;
import app.api.ResponseData;
import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.product.ProductManager;
import app.util.CacheUtils;
import app.network2.NetworkStatus;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Products home screen: shows the cached products grouped by category right away and asks the
 * server for updates on every resume.
 */
public class ProductsHomeMenu extends BaseDialogActivity implements StringListener {
	// Container of the products menu
	private DoubleScrollViewProduct mainMenu;
	/**
	 * Top-level rows, one per category that has at least one product.
	 */
	private BindingAdapter adapter;
	// Category id to the adapter of its products
	private SparseArray<BindingAdapter> categoryAdapters = new SparseArray<>();

    // Builds the expanded row of a single product: title and small image
    private BindingItem buildExpandedItem(int id, String imageUrl, int color, String title) {
        ArrayList<BindingValue> myData = new ArrayList<>();
        // Payload: layout, product id and route
        myData.add(new BindingValue("payload", "layout_id", R.layout.products_menu_expanded_item));
        myData.add(new BindingValue("payload", "pid", id));
        myData.add(new BindingValue("payload", "route", "product_id"));
        // Desc: name of the product
        myData.add(new BindingValue("moltitxt", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        myData.add(new BindingValue("moltitxt", "target", "moltiplicaTxt"));
        myData.add(new BindingValue("moltitxt", "style", typefaceMuseo900));
        // The title arrives URL-encoded and may hold HTML, so it is decoded first and then parsed.
        // For example, "Big%20Mac" becomes "Big Mac".
        myData.add(new BindingValue("moltitxt", "text", Html.fromHtml(URLDecoder.decode(title))));
        // Image of the product
        if (imageUrl != null) {
            myData.add(new BindingValue("imamg", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
            myData.add(new BindingValue("imamg", "target", "iconHolder"));
            myData.add(new BindingValue("imamg", "url", imageUrl));
        }
        return new BindingItem(myData);
    }
    // Builds the row of a category: title, image and the adapter of its products
    private BindingItem buildCategoryItem(String title, String imageUrl, int color, BindingAdapter childs) {
        ArrayList<BindingValue> myData = new ArrayList<>();
        // Payload: layout and the adapter of the category products
        myData.add(new BindingValue("payload", "layout_id", R.layout.products_menu_item));
        // A null adapter leaves the row without a "childs" entry.
        if (childs != null) {
            myData.add(new BindingValue("payload", "childs", childs));
        }
        // Title: name of the category
        myData.add(new BindingValue("titolo", "type", BindingAdapter.BindingViewType.TEXTVIEW));
        myData.add(new BindingValue("titolo", "target", "titleHolder"));
        myData.add(new BindingValue("titolo", "style", typefaceMuseo900));
        myData.add(new BindingValue("titolo", "text", Html.fromHtml(URLDecoder.decode(title))));
        // Image of the category
        if (imageUrl != null) {
            myData.add(new BindingValue("imamg", "type", BindingAdapter.BindingViewType.IMAGEVIEW));
            myData.add(new BindingValue("imamg", "target", "iconHolder"));
            myData.add(new BindingValue("imamg", "url", imageUrl));
        }
        return new BindingItem(myData);
    }


    // Rebuilds the menu from the cached products, grouped by category
	private void buildMenu() {
		// Category image urls by category id
		SparseArray<String> iconHoldersUrl = new SparseArray<>();
		// Clear products container
		adapter.clear();
		// Clear products list
		for (int i = 0; i < categoryAdapters.size(); i++) {
			// Adapters are emptied but stay in the array, so after the first build
			// categoryAdapters.size() stays above zero.
			categoryAdapters.valueAt(i).clear();
		}
		System.gc();
		List<JsonWrapper> objects = productManager.getProducts();

        // Cycle for the products
		for (JsonWrapper current : objects) {
			// Id of the product category
			Integer catId = (Integer) current.getValueOrNull("category:id");
			// Remember the category name if not known yet
			String cachedValue = productManager.getProductName(catId);
			// Only the first name seen for a category is stored; later products never overwrite
			// it.
			if (cachedValue == null) {
				productManager.putProductName(catId, (String) current.getValueOrNull("category:name"));
			}
			// One adapter per category
			if (categoryAdapters.get(catId) == null) {
				categoryAdapters.put(catId, new BindingAdapter(appContext));
			}
			// First image url found for the category
			if (iconHoldersUrl.get(catId) == null) {
				// If the first product gives a null uri, the next product of the same category is
				// tried.
				iconHoldersUrl.put(catId, (String) current.getValueOrNull("category:image:uri"));
			}
			// Add the product to its category
            categoryAdapters.get(catId).addItem(buildExpandedItem((Integer) current.getValueOrNull("id"),
                    ProductManager.getProductImageBySize(current, "small"),
                    R.color.gray_product_txt, (String) current.getValueOrNull("title")));
		}
		// Rows follow the key order of the stored categories, not the order of the products;
		// categories with no products are skipped.
		int ccIndex = 0;
		// Build all the categories
		while (ccIndex < productManager.getProductNames().size()) {
			int key = productManager.getProductNames().keyAt(ccIndex);
			if (categoryAdapters.get(key) != null) {
				adapter.appendItem(buildCategoryItem((String) productManager.getProductNames().get(key),
						iconHoldersUrl.get(key), R.color.gray_product_txt, categoryAdapters.get(key)));
			}
			ccIndex++;
		}
		// Refresh the menu
		adapter.notifyDataSetChanged();
		// Last step of the progress reports that start with *10 in onCreate and *70 on a response.
		progressCallback.onResult("Download aggiornamenti*100");
	}

    // On click on "Cosa Ti va" button
	public void CosaTiVa(View view) {
		Intent intent = new Intent(appContext, CosaTiVaHome.class);
		globalData.launchIntent(appContext, intent);
	}
    // Opens the detail of the selected product
    @Override
    public void onItem(final BindingItem item) {
        Intent intent = new Intent(appContext, ProductsSingleItem.class);
        // The numeric product id is passed on as a string extra.
        intent.putExtra("MCD_PID", ContentParser.findValue("pid", item.getValuesFor("payload")).toString());
        globalData.launchIntent(appContext, intent);
    }

    // Handles the response of the products call
	@Override
	public void onMessage(String event, String subject) {
		// The status is checked before the event name, so any failed response reports an error.
		ResponseData sessionData = productRequest.getResponseHolder();
		// The status must be the Integer 200; any other value, or the same number as another type,
		// counts as a failure.
		if (!sessionData.getValue("status").equals(200)) {
			if (NetworkStatus.isConnected()) {
				showMessageDialog("McDonald's", "Errore interno del servizio.");
			} else {
				Toast.makeText(appContext, "Non sei connesso ad Internet!\nVerifica la connettività e riprova.", Toast.LENGTH_LONG).show();
			}
			progressCallback.onResult("Download aggiornamenti*100");
			return;
		}

		if (event.equals("ProductCallResponse")) {
			progressCallback.onResult("Download aggiornamenti*70");
			// The file is written and the cache refreshed only when updateProducts returns true. A
			// write failure is only logged, and the stored products stay updated.
			if (productManager.updateProducts(sessionData.getResponse())) {
				try {
					FileStorage.saveEncrypted("mcd_product.json", sessionData.getResponse()
							.toString(), appContext);
					CacheUtils.clearCachedImages(appContext);
				} catch (Exception e) {
					Log.e(AppConfig.TAG.getValue(), "Writing remote Json has failed");
				}
			}
			// Builds the menu only if it was never built. buildMenu sends its own *100,
			// hence the return.
			if (categoryAdapters.size() < 1) {
				buildMenu();
				return;
			}
			progressCallback.onResult("Download aggiornamenti*100");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Link to the content container
		contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        // Inflate the home layout of the products
		contentContainer.addView(getLayoutInflater().inflate(R.layout.products_home_menu, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Take the main container of the view
		mainMenu = (DoubleScrollViewProduct) findViewById(R.id.products_main_menu);
        // Initialize the menu adapter
		adapter = new BindingAdapter(appContext);
        // Add the adapter to the view
		mainMenu.setAdapter(adapter);
		progressCallback.onResult("Download aggiornamenti*10");
		// Screen tracking
		session.trackScreen("Prodotti - Home");
        // Add the bottom buttons
		bindBottomButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (productManager.getProducts() != null && productManager.getProducts().size() > 0) {
			// The menu is rebuilt only when empty, so returning to the screen keeps the current
			// rows.
			if (adapter.isEmpty()) {
				buildMenu();
			}
			progressCallback.onResult("Download aggiornamenti*100");
		}

		try {
			HashMap<String, String> querySet = new HashMap<>();
            // Hash of the cached products, if any
			String identifier = productManager.loadLocalData(appContext);
			if (identifier != null) {
				querySet.put("h", identifier);
			}
            // Listen for the products call response (another screen may have taken the key)
			ListenerRegistry.register("ProductCallResponse", this);
            // Request the products
			productRequest.fetchProducts(querySet, "mode-get-nomodal");
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}
}
