/*
 * Resends the tutor activation email. The tutor form is prefilled with the email stored in the
 * session, and a valid submit saves the trimmed email and posts it as "email" through resendTutor.
 * On a "MyMcResponse" event with status 200, it removes a session value and opens the thank-you
 * screen with STEP_MAX 2; any other status shows a localized error dialog. The client headers and
 * the validator are set up in onResume, so clickLogin relies on onResume having run first.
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

public class MyMcTutorResendMail extends BaseActivity implements StringListener {

	private MyMcAccount apiClient;
	private ResponseData apiResponse;
	private FormValidator formValidator;
	private HashMap<String, String> requestParams;
	/**
	 * Defaults to 2, and the stepper shows step 1 of stepMax.
	 */
	private Integer stepMax;

	public MyMcTutorResendMail() {

		apiClient = MyMcAccount.getInstance();
		apiResponse = apiClient.getResponseHolder();
		requestParams = new HashMap<String, String>();
		stepMax = 2;

	}

	/* LISTENER */
	@Override
	public void onMessage(String event, String value) {

		if (event.equals("MyMcResponse")) {

			if (!apiResponse.getValue("status_code").equals(200)) {

				ApiError error = new ApiError(apiResponse.getValue("error").toString());
				SimpleDialog dialog = new SimpleDialog(appContext);
				dialog.showDialog(new String[]{"ATTENZIONE!", error.toLocalizedString(appContext)});

			} else {

				// track code
				apiClient.getSession().removeValue("mymc-ans67123");

				Intent nextStep = new Intent(appContext, MyMcTutorThankyou.class);
				// The thank-you screen defaults to 3, so passing 2 makes it show 2 of 2.
				nextStep.putExtra("STEP_MAX", 2);
				globalData.launchIntent(appContext, nextStep);
				this.finish();
			}
		}

	}

	public void clickLogin(View currentLayout) {

		String messageErrors = "";

		ArrayList<String> errors = formValidator.validateView(R.id.tutorFormContainer);

		if (errors.isEmpty()) {

			ProfileManager clientProfile = apiClient.getSession();

			// Trimmed before it is stored, so leading and trailing spaces never reach the request.
			clientProfile.setTutorEmail(((EditText) findViewById(R.id.login_tutormail_input)).getText().toString().trim());

			apiClient.setSession(clientProfile);

			// prepare params
			requestParams.put("email", clientProfile.getTutorEmail());

			try {

				// The reply comes through onMessage. An ApiException only prints its trace.
				apiClient.resendTutor(requestParams, "mode-post");

			} catch (ApiException e) {
				e.printStackTrace();
			}

		} else {

			// each error is "type*fieldName"
			for (String formError : errors) {

				// Errors use the same "type*fieldName" format as the tutor form, for example
				// "required*email".
				String[] eValues = formError.split("\\*");

				if (eValues[0].equals("required"))
					messageErrors += "Il campo " + eValues[1] + " \u00e8 obbligatorio\n";
				else
					messageErrors += "Il campo " + eValues[1] + " non \u00e8 valido\n";
			}

			SimpleDialog dialog = new SimpleDialog(appContext);
			dialog.showDialog(new String[]{"ATTENZIONE", messageErrors});

		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// On recreation savedInstanceState is non-null, so stepMax keeps the constructor default
		// of 2 instead of the extra.
		if (savedInstanceState == null && getIntent().getExtras() != null) {
				stepMax = getIntent().getExtras().getInt("STEP_MAX", 2);
			}


		contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);

		contentContainer.addView(getLayoutInflater().inflate(R.layout.mymc_profile_tutor, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// font
		applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("arial"), EditText.class);
		applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);

		((TextView) findViewById(R.id.titleText)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));

		((TextView) findViewById(R.id.subText)).setText(R.string.mymc_tutor_resend_text);
		((EditText) findViewById(R.id.login_tutormail_input)).setText(apiClient.getSession().getTutorEmail());

		((StepperView) findViewById(R.id.mymcStepper)).setSteps(1, stepMax);

		session.trackScreen("MyMc - ResendTutorActivation");
		bindBottomButtons();
		profileButton.setSelected(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// inizializzo Api Client
		apiClient.addAppHeaders(appContext);

		// preparo il validatore
		formValidator = new FormValidator(appContext);

		ListenerRegistry.register("MyMcResponse", this);
	}
}
