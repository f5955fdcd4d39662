/*
 * Shows the wallet transaction history. onResume checks for a wallet token, registers for
 * WalletResponse events and requests the transactions. onMessage reads the shared response holder,
 * shows an error dialog for any non-200 status, and otherwise rebuilds the list rows from the data
 * array through buildTransactionItem. The list stays hidden behind the no-result view until at
 * least one row has been built.
 */
package com.lorvinia.mcd.activities.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.SimpleDialog;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.gui.LinearScrollView;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.BindingValue;

import app.api.ApiError;
import app.api.ApiException;
import app.api.ResponseData;
import app.api.request.MyMcAccount;
import app.api.request.WalletRequest;
import app.content.ContentParser;
import app.content.model.JsonWrapper;
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.StringListener;
import org.json.JSONArray;
import app.network2.NetworkStatus;

import java.util.ArrayList;

public class WalletTransactions extends BaseActivity implements StringListener {
	private LinearScrollView scrollView;
	private BindingAdapter adapter;
	private MyMcAccount myMcAccount = MyMcAccount.getInstance();
	private WalletRequest walletRequest = WalletRequest.getInstance();
	/**
	 * The holder belongs to the WalletRequest singleton and keeps the latest reply of any wallet
	 * call, which is why onMessage checks the call prefix.
	 */
	private ResponseData walletData = walletRequest.getResponseHolder();
	
	@Override
	public void onMessage(String event, String origin){
		if(!event.equals("WalletResponse"))
			return;
		
		// equals(200) matches only an Integer 200, and any other value opens the dialog with the
		// error text made into a localized message.
		if(!walletData.getValue("status_code").equals(200)){
			ApiError err = new ApiError(walletData.getValue("error").toString());
			SimpleDialog dialog = new SimpleDialog(appContext);
			dialog.showDialog(new String[] { "McWallet", err.toLocalizedString(appContext) });
			return;
		}
		
		// Replies to other calls, or replies whose data is missing or an empty string, are ignored
		// and leave the current rows in place.
		if(!walletData.getText("call", true).startsWith(AppConstants.AppConfig.WALLET_TRANSACTION.getValue()) || walletData.getValue("data") == null || walletData.getValue("data").equals(""))
			return;
		
		try{
			// Counts the rows built so far. With three transactions, row 0 gets the first flag and
			// row 2 (len - 1) the last flag; a single transaction gets both.
			Integer loopIndex = 0;
			// If data is not a JSONArray the cast throws, and the catch below closes the screen.
			JSONArray transactions = (JSONArray) walletData.getValue("data");
			Integer len = transactions.length();
			// Each reply holds the whole list, so the rows of an earlier reply are dropped first.
			adapter.clear();
			
			for (JsonWrapper transaction : ContentParser.parseItems(transactions)){
				Boolean isPayment = (Boolean)transaction.getValueOrNull("card_payment");
				// Payments take their void flag from card_payment_void, reloads from
				// card_reload_void. A missing card_payment unboxes null and throws into the catch.
				Boolean isVoid = (Boolean)((isPayment)?transaction.getValueOrNull("card_payment_void"):transaction.getValueOrNull("card_reload_void"));
				String date = transaction.getText("date");
				String store = transaction.getText("store");
				String address = transaction.getText("address");
				String amount = transaction.getText("string_amount");
				
				// Payments become type 1 and everything else type 0; the last row hides last_element.
				BindingItem item = buildTransactionItem(((isPayment)?1:0), amount, isVoid, date, store, address, loopIndex <= 0, loopIndex == len - 1);
				adapter.appendItem(item);
				loopIndex ++;
			}
			
			// Only a non-empty reply makes the list visible, hides the no-result view and notifies
			// the adapter.
			if(loopIndex > 0){
				findViewById(R.id.TransactionList).setVisibility(View.VISIBLE);
				findViewById(R.id.transactionNoResult).setVisibility(View.GONE);
				adapter.notifyDataSetChanged();	
			}
			
		}catch(Exception  e){
			// Any parse, cast or unboxing failure is logged and ends the activity.
			e.printStackTrace();
			finish();
		}

	}
	
	/**
	 * Describes one row as a flat list of (key, property, value) entries, where each key groups
	 * the type, target view name, text or visibility, and typeface for one view of the layout.
	 * typeId 0 uses wallet_income_item and any other value wallet_expense_item. For example, a
	 * payment of 3,50 shows "- 3,50", a voided payment "+ 3,50", and a reload "+ 3,50".
	 */
	private BindingItem buildTransactionItem(int typeId, String amount, Boolean isVoid, String date, String store, String address, boolean isFirstElement, boolean isLastElement){
		ArrayList<BindingValue> input = new ArrayList<BindingValue>();
		
		input.add(((typeId == 0)? new BindingValue("payload", "layout_id", R.layout.wallet_income_item) : new BindingValue("payload", "layout_id", R.layout.wallet_expense_item)));
		
		input.add(new BindingValue("val_trans", "type", BindingAdapter.BindingViewType.TEXTVIEW));
		input.add(new BindingValue("val_trans", "target", "bigval_tv"));
		// A voided transaction shows the opposite sign
		input.add((isVoid)? new BindingValue("val_trans", "text", ((typeId==0)?"- ":"+ ")+amount): new BindingValue("val_trans", "text", ((typeId==0)?"+ ":"- ")+amount));
		input.add(new BindingValue("val_trans", "style", FontCache.getInstance().getTypeface("arial")));

		input.add(new BindingValue("val_trans2", "type", BindingAdapter.BindingViewType.TEXTVIEW));
		input.add(new BindingValue("val_trans2", "target", "smallval_tv"));
		// The currency sign goes into its own small text view next to the amount.
		input.add(new BindingValue("val_trans2", "text", " €"));
		input.add(new BindingValue("val_trans2", "style", FontCache.getInstance().getTypeface("arial")));

		input.add(new BindingValue("val_time", "type", BindingAdapter.BindingViewType.TEXTVIEW));
		input.add(new BindingValue("val_time", "target", "time_tv"));
		input.add(new BindingValue("val_time", "text", date));
		input.add(new BindingValue("val_time", "style", FontCache.getInstance().getTypeface("arial")));

		input.add(new BindingValue("val_locale", "type", BindingAdapter.BindingViewType.TEXTVIEW));
		input.add(new BindingValue("val_locale", "target", "locale_tv"));
		input.add(new BindingValue("val_locale", "text", store));
		input.add(new BindingValue("val_locale", "style", FontCache.getInstance().getTypeface("arialb")));

		input.add(new BindingValue("val_address", "type", BindingAdapter.BindingViewType.TEXTVIEW));
		input.add(new BindingValue("val_address", "target", "address_tv"));
		input.add(new BindingValue("val_address", "text", address));
		input.add(new BindingValue("val_address", "style", FontCache.getInstance().getTypeface("ariali")));

        // The first row hides its first_element view, the last row its last_element view.
        if(isFirstElement){
        	input.add(new BindingValue("fvr", "type", BindingAdapter.BindingViewType.VIEW));
            input.add(new BindingValue("fvr", "target", "first_element"));
            input.add(new BindingValue("fvr", "visibility", View.INVISIBLE));
        }
        
        if(isLastElement){
        	input.add(new BindingValue("lvr", "type", BindingAdapter.BindingViewType.VIEW));
            input.add(new BindingValue("lvr", "target", "last_element"));
            input.add(new BindingValue("lvr", "visibility", View.INVISIBLE));
        }     
        
        return new BindingItem(input);
	}
	
	@Override
	public void onItem(BindingItem item){
		// Item events are not used on this screen.
		return ;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
	    contentContainer = (RelativeLayout)findViewById(R.id.rowMainContent);
	    LayoutInflater bodyInflater = getLayoutInflater();
	    View bodyView = bodyInflater.inflate(R.layout.wallet_transaction, null);
	    
	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	    contentContainer.addView(bodyView, params);
	    
	    // The adapter is created here, before any reply can arrive, because onMessage clears and
	    // appends to it.
	    adapter = new BindingAdapter(appContext);
	    scrollView = (LinearScrollView) findViewById(R.id.TransactionList);
	    scrollView.setAdapter(adapter);
	    
	    TextView vHeader = (TextView)findViewById(R.id.wallet_title);
	    vHeader.setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
	    
	    session.trackScreen("McWallet - Transactions");
		
	    bindBottomButtons();
		restaurantButton.setSelected(true);
	    
	    /** Hide transaction list, waiting for API response **/
		findViewById(R.id.TransactionList).setVisibility(View.GONE);
		findViewById(R.id.transactionNoResult).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Without a wallet token the screen closes on each resume, before it registers or makes a
		// request.
		String walletToken = myMcAccount.getSession().getTokenFor("<wallet-app-id>");
		if(walletToken == null){
			finish();
			return;
		}
		
		walletRequest.addAppHeaders(appContext);
	    // Registering before the request is sent means the reply event is not missed.
	    ListenerRegistry.register("WalletResponse", this);
	    
	    // When offline no request is made and the no-result view stays; a failed request is only
	    // logged.
	    if(NetworkStatus.isConnected())
	    	try {
	    		walletRequest.fetchTransactions(null, "mode-get");
	    	} catch (ApiException e) {
	    		e.printStackTrace();
			}
	}	
}
