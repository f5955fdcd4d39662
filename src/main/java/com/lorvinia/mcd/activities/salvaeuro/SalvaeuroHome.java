/*
 * Shows the Salvaeuro screen: inflates its layout into the inherited content container at full
 * size, applies two typefaces, styles the sxte_byebye text as a link in the login background
 * color, tracks the screen and binds the bottom buttons.
 */
package com.lorvinia.mcd.activities.salvaeuro;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;

import app.events.FontCache;
import app.util.LinkUtils;

public class SalvaeuroHome extends BaseActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
		contentContainer.addView(getLayoutInflater().inflate(R.layout.salvaeuro_home, null), 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacm"), TextView.class);
		// Runs after the class-wide call, so TextViews tagged light end up with this second
		// typeface instead of the first.
		applyTypefaceByTag(contentContainer, FontCache.getInstance().getTypeface("FlamaCB"), TextView.class, "light");
		LinkUtils.applyLinkStyle((TextView) findViewById(R.id.sxte_byebye), getResources().getColor(R.color.login_bg));
		
		// Screen tracking
		session.trackScreen("Salvaeuro - Home");
		
		bindBottomButtons();
	}
}
