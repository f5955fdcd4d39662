/*
 * Collects a tutor email, validates the form and, when it is valid, sends the shared session
 * profile to register or update an account. The ACTION extra picks the call: "CREATE" registers,
 * and any other value updates. The outcome arrives later as the "MyMcResponse" event, which
 * onMessage reads from the client's response holder. On success it opens the thank-you screen;
 * otherwise it shows a localized error dialog. onCreate configures the client, the validator and
 * the stepper, and onResume registers the listener.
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

import app.api.ApiError;
import app.api.ApiException;
import app.api.ResponseData;
import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;
import app.network2.FormValidator;
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.StringListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMcTutor extends BaseActivity implements StringListener {

	/**
	 * Shared singleton client; its response holder and session are read and written by both
	 * clickLogin and onMessage.
	 */
	private MyMcAccount apiClient;
	private ResponseData apiResponse;
	private FormValidator formValidator;
	/**
	 * Entries persist across submissions because the map is never cleared, and later putAll calls
	 * overwrite keys that match.
	 */
	private HashMap<String, String> requestParams;
	/**
	 * The stepper shows stepMax-1 of stepMax, so the default of 3 gives step 2 of 3.
	 */
	private Integer stepMax;
	private String action;


	public MyMcTutor() {

		apiClient = MyMcAccount.getInstance();
		apiResponse = apiClient.getResponseHolder();
		requestParams = new HashMap<String, String>();
		// These defaults apply when no extras arrive. A recreated activity reads its extras again.
		stepMax = 3;
		action = "CREATE";
	}

	/* LISTENER */
	@Override
	public void onMessage(String event, String value) {

		// Other events are ignored.
		if (event.equals("MyMcResponse")) {

			// Any status other than 200 counts as a failure, and the user stays on the form so
			// they can retry.
			if (!apiResponse.getValue("status_code").equals(200)) {

				ApiError error = new ApiError(apiResponse.getValue("error").toString());
				SimpleDialog dialog = new SimpleDialog(appContext);
				dialog.showDialog(new String[]{"ATTENZIONE!", error.toLocalizedString(appContext)});

			} else {

				Intent nextStep = new Intent(appContext, MyMcTutorThankyou.class);
				globalData.launchIntent(appContext, nextStep);
				// Finishing removes the submitted form, so back does not return to it.
				this.finish();
			}
		}

	}

	/**
	 * Runs with the clicked view, which it does not use.
	 */
	public void clickLogin(View currentLayout) {

		String messageErrors = "";

		// An empty list means every field in the container passed validation.
		ArrayList<String> errors = formValidator.validateView(R.id.tutorFormContainer);

		if (errors.isEmpty()) {

			ProfileManager clientProfile = apiClient.getSession();

			// All four consent entries are set to false with the same tag before
			// buildPrivacyParams runs, so the request carries them.
			clientProfile.setPrivacy("termini_condizioni", false, "mymc-ans67123", null);
			clientProfile.setPrivacy("privacy_policy", false, "mymc-ans67123", null);
			clientProfile.setPrivacy("marketing", false, "mymc-ans67123", null);
			clientProfile.setPrivacy("altre_condizioni", false, "mymc-ans67123", null);

			clientProfile.setTutorEmail(((EditText) findViewById(R.id.login_tutormail_input)).getText().toString().trim());

			// Writes the profile back to the client so that later screens read the tutor email
			// entered here.
			apiClient.setSession(clientProfile);

			// prepare params
			requestParams.putAll(clientProfile.buildProfileParams());
			requestParams.putAll(clientProfile.buildPrivacyParams());

			requestParams.putAll(clientProfile.buildAllSocialParams());

			// The call only starts the request, and onMessage handles the reply. If it throws
			// ApiException, the trace is printed and the user sees no dialog.
			try {

				if (action.equals("CREATE")) {
					apiClient.register(requestParams, "mode-post");
				} else {
					apiClient.updateRegistration(requestParams, "mode-post");
				}

			} catch (ApiException e) {
				e.printStackTrace();
			}

		} else {

			// each error is "type*fieldName"
			for (String formError : errors) {

				// For example "required*email" splits into ["required","email"] and adds "Il campo
				// email è obbligatorio". Any other type adds the "non è valido" line.
				String[] eValues = formError.split("\\*");

				if (eValues[0].equals("required"))
					messageErrors += "Il campo " + eValues[1] + " \u00e8 obbligatorio\n";
				else
					messageErrors += "Il campo " + eValues[1] + " non \u00e8 valido\n";
			}

			SimpleDialog dialog = new SimpleDialog(appContext);
			dialog.showDialog(new String[]{"ATTENZIONE!", messageErrors});

		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Missing keys keep the defaults of 3 and "CREATE". Extras are read again on recreation.
		if (getIntent().getExtras() != null) {

			stepMax = getIntent().getExtras().getInt("STEP_MAX", 3);
			action = getIntent().getExtras().getString("ACTION", "CREATE");
		}

		contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);

		contentContainer.addView(getLayoutInflater().inflate(R.layout.mymc_profile_tutor, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// inizializzo Api Client
		apiClient.addAppHeaders(appContext);

		// preparo il validatore
		formValidator = new FormValidator(appContext);

		// font
		applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("arial"), EditText.class);
		applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);

		((TextView) findViewById(R.id.titleText)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));

		((StepperView) findViewById(R.id.mymcStepper)).setSteps(stepMax - 1, stepMax);

		session.trackScreen("MyMc - Tutor");
		bindBottomButtons();
		profileButton.setSelected(true);

	}

	@Override
	protected void onResume() {
		super.onResume();

		ListenerRegistry.register("MyMcResponse", this);
	}
}
