/*
 * Lets the user ask for the account activation mail to be sent again, and routes them onward based
 * on the reply. onCreate reads the optional STEP_MAX extra, inflates the activation layout,
 * applies fonts and shows step 1 of stepMax. onResume adds the app headers and registers this
 * screen on the "MyMcResponse" channel. clickLogin starts the resend, and the outcome is handled
 * in onMessage when a MyMcResponse message arrives. onMessage reads the reply from the
 * responseData holder shared through the MyMcAccount singleton, not from the signal string. On
 * success or a pending-activation error it clears a session key, opens MyMcThankyou and finishes.
 * An application error clears the key and finishes. Any other error shows a dialog and keeps the
 * screen open.
 */
package com.lorvinia.mcd.activities.mymc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.SimpleDialog;
import com.lorvinia.mcd.components.StepperView;

import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.StringListener;

import app.api.ApiError;
import app.api.ApiException;
import app.api.ResponseData;

public class MyMcUserResendMail extends BaseActivity implements StringListener {

	private MyMcAccount sessionManager = MyMcAccount.getInstance();
	/**
	 * Taken once when the field is set up; onMessage reads status_code and error from it, so it
	 * must be the same holder that resendActivation fills.
	 */
	private ResponseData responseData = sessionManager.getResponseHolder();
	/**
	 * Total steps for the stepper; it stays 2 unless a STEP_MAX extra overrides it.
	 */
	private Integer stepMax = 2;

	/**
	 * Click sul bottone Resend
	 * 
	 * @param view
	 */
	public void clickLogin(View view) {

		try {
			// An ApiException here is only printed; nothing is shown and no navigation happens.
			sessionManager.resendActivation(null, "mode-post");
		} catch (ApiException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup passed arguments
		if (savedInstanceState == null && getIntent().getExtras() != null) {
			// Read only on a fresh start that has extras; a missing STEP_MAX key also yields 2.
			this.stepMax = getIntent().getExtras().getInt("STEP_MAX", 2);
		}

		// Preload content
		contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
		contentContainer.addView(getLayoutInflater().inflate(
				R.layout.mymc_profile_activation, null),
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		// Apply fonts
		applyTypefaceByClass(contentContainer,
				FontCache.getInstance().getTypeface("arial"), EditText.class);
		applyTypefaceByClass(contentContainer,
				FontCache.getInstance().getTypeface("flamacb"), Button.class);
		((TextView) findViewById(R.id.titleText)).setTypeface(FontCache
				.getInstance().getTypeface("flamacsb"));
		((StepperView) findViewById(R.id.mymcStepper)).setSteps(1, stepMax);

		// Track continue
		session.trackScreen("MyMc - ResendActivation");

		// Override bottom
		bindBottomButtons();
		profileButton.setSelected(true);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the headers are set again each time the screen comes back to
		// the front.
		sessionManager.addAppHeaders(appContext);

		// Listen for MyMc responses
		ListenerRegistry.register("MyMcResponse", this);

	}

	@Override
	public void onMessage(String channel, String signal) {
		// Messages from other channels are ignored.
		if (!channel.equals("MyMcResponse"))
			return;

		Intent thankyouScreen;

		// equals against the boxed Integer 200, so success needs status_code to be stored as an
		// Integer equal to 200; any other value or type takes the error path.
		if (!responseData.getValue("status_code").equals(200)) {

			// Error management
			ApiError apiError = new ApiError(responseData.getValue("error").toString());

			// Application error
			if (apiError.hasPrefix("application")) {
				// The key is removed from a copy of the session, which is then written back with
				// setSession; no screen is opened, so the screen just finishes.
				ProfileManager session = sessionManager.getSession();
				session.removeValue("mymc-ans67123");
				sessionManager.setSession(session);
			}

			// Pending activation
			else if (apiError.contains("user", "user_pending_activation")) {
				// A pending activation is handled like success: the key is cleared and the
				// thank-you screen opens, set to two steps.
				sessionManager.getSession().removeValue("mymc-ans67123");
				thankyouScreen = new Intent(appContext, MyMcThankyou.class);
				thankyouScreen.putExtra("STEP_MAX", 2);
				globalData.launchIntent(appContext, thankyouScreen);
			}
			
			// Other error?
			else {
				SimpleDialog informationDialog = new SimpleDialog(appContext);
				informationDialog.showDialog(new String[] { "ATTENZIONE!",
						apiError.toLocalizedString(appContext) });
				// Returning here skips finish, so the user stays on this screen after the dialog.
				return;
			}
		}

		else{
			sessionManager.getSession().removeValue("mymc-ans67123");
			thankyouScreen = new Intent(appContext, MyMcThankyou.class);
			thankyouScreen.putExtra("STEP_MAX", 2);
			globalData.launchIntent(appContext, thankyouScreen);
		}
		
		// Reached on success, on a pending activation and on an application error.
		finish();

	}
}
