/*
 * Shows the first registration form. onCreate binds the password, email, name, username and
 * last-name fields, and turns off suggestions on all of them except the password. It then attaches
 * a RegistrationSubmitListener to the register button, binds the bottom buttons and tracks the
 * screen.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import app.network2.FormValidator;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;

public class RegistrationActivity extends BaseActivity {
	EditText passwordInput;
	EditText emailInput;
	EditText nameInput;
	EditText usernameInput;
	private Button registerButton;
	EditText lastnameInput;
	/**
	 * Created in onCreate for this activity; it is package-private, like the inputs, so classes in
	 * the package can reach them.
	 */
	FormValidator validator;
	/**
	 * Static reference to the last created instance, set first in onCreate and passed to the
	 * FormValidator.
	 */
	public static Activity currentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;

		setMainContent(R.layout.activity_registration_view);
		validator = new FormValidator(currentActivity);
		hideFooter();
		passwordInput = (EditText) findViewById(R.id.password_input);
		emailInput = (EditText) findViewById(R.id.register_email_input);
		// ORs the no-suggestions flag and the filter variation into the input type from the
		// layout, keeping its other bits.
		emailInput.setInputType(emailInput.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_FILTER);
		nameInput = (EditText) findViewById(R.id.register_name_input);
		nameInput.setInputType(nameInput.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_FILTER);
		usernameInput = (EditText) findViewById(R.id.register_username_input);
		usernameInput.setInputType(usernameInput.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_FILTER);
		lastnameInput = (EditText) findViewById(R.id.register_lastname_input);
		lastnameInput.setInputType(lastnameInput.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_FILTER);

		registerButton = (Button) findViewById(R.id.btnRegister);
		registerButton
				.setOnClickListener(new RegistrationSubmitListener(this, this));
		bindBottomButtons();
		
		 session.trackScreen("Fastlane Rewards -  Registrazione");
	}

}
