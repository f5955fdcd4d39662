/*
 * Entry screen of the wallet section. onCreate either forwards to WalletCardFlipper when the
 * session already holds a token, or inflates a swipeable welcome flipper with a page indicator and
 * bottom buttons. Rooted devices are sent to RootedAlert instead. Every forwarding path finishes
 * the activity and sets redirected, which onStart checks before it touches views that were never
 * set up.
 */
package com.lorvinia.mcd.activities.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.mymc.MyMcLogin;
import com.lorvinia.mcd.components.FlowIndicatorImageView;

import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;
import app.events.FontCache;
import app.log.RootChecker;
import app.network2.NetworkStatus;

import java.util.HashMap;

public class WalletHome extends BaseActivity{
	
	/**
	 * Keys are in_left, out_left, in_right and out_right; the map is filled in onCreate and read
	 * by FlipTouchListener, which picks one pair per swipe direction.
	 */
	HashMap<String, Animation> animations = new HashMap<String, Animation>();
	private MyMcAccount myMcAccount = MyMcAccount.getInstance();
	/**
	 * When this is true, flipper and flowIndicator were never assigned, so onStart must skip them.
	 */
	private Boolean redirected = false;
	
	ViewFlipper flipper;
	FlowIndicatorImageView flowIndicator;
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back an existing login activity and removes the ones above
	 * it; the referral extra names the wallet section, and this screen then closes.
	 */
	private void startMymcLogin(){
		Intent redirect = new Intent(appContext, MyMcLogin.class);
		redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		redirect.putExtra("MYMC_REFERRAL",  MyMcAccount.Section.MCWALLET.toString());
		globalData.launchIntent(appContext, redirect);
		finish();
	}
	
	/**
	 * Click handler for the login button: if a session token already exists it goes straight to
	 * the card flipper, otherwise it opens login.
	 */
	public void clickLogin(View element){
		String token = myMcAccount.getSession().getTokenFor("mymc-ans67123");
		if(token != null){
			globalData.launchActivity(appContext, WalletCardFlipper.class);
			finish();
		}else{
			startMymcLogin();
		}
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// The root check runs before any header or token work, so a rooted device never reaches
		// the wallet.
		if(RootChecker.isRooted()){
			globalData.launchActivity(appContext, RootedAlert.class);
			redirected = true;
			finish();
			return;
		}
		
		myMcAccount.addAppHeaders(appContext);
		// With WALLET_ERROR set, both auto-forward checks are skipped and the welcome pages show
		// even if tokens exist.
		Boolean walletError = getIntent().getBooleanExtra("WALLET_ERROR", false);
		if(!walletError){
			ProfileManager profile = myMcAccount.getSession();
			String walletToken = profile.getTokenFor("<wallet-app-id>");
			if(walletToken != null){
				globalData.launchActivity(appContext, WalletCardFlipper.class);
				redirected = true;
				finish();
				return;
			}
			
			// The second token only forwards while the network is connected; offline, the welcome
			// pages show.
			if(NetworkStatus.isConnected()){
				String token = profile.getTokenFor("mymc-ans67123");
				if(token != null){
					globalData.launchActivity(appContext, WalletCardFlipper.class);
					redirected = true;
					finish();
					return;
				}
			}
		}
		
		contentContainer = (RelativeLayout)findViewById(R.id.rowMainContent);
	    LayoutInflater bodyInflater = getLayoutInflater();
	    View bodyView = bodyInflater.inflate(R.layout.wallet_home, null);
	    
	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	    contentContainer.addView(bodyView, params);
	    
	    flipper = (ViewFlipper) findViewById(R.id.walletHomeFlipper);
	    flowIndicator = (FlowIndicatorImageView)findViewById(R.id.walletHomeFlowind);
	    // The same red is given at full alpha and at 0x65 alpha.
	    flowIndicator.setColors(0xFFB01515, 0x65B01515);
	    
	    animations.put("in_left", AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_from_left));
	    animations.put("out_left", AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_to_left));
	    animations.put("in_right", AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_from_right));
	    animations.put("out_right",  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_to_right));
	    
	    applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);
	    applyTypefaceByClass(flipper, FontCache.getInstance().getTypeface("flamacb"), TextView.class);
	    applyTypefaceByTag(flipper, FontCache.getInstance().getTypeface("flamacm"), TextView.class, "bold");
	    
	    session.trackScreen("Wallet - Welcome");

		bindBottomButtons();
		restaurantButton.setSelected(true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(!redirected){
			// The indicator is sized to the number of flipper children, so each page gets one
			// mark.
			flowIndicator.setup(flipper.getChildCount(), 1, 0);
			flipper.setOnTouchListener(new FlipTouchListener(this));
		}
	}	
	
}
