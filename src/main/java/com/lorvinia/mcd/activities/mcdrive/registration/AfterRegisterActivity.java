/*
 * Shows the registration confirmation, greets the user by the username extra, and runs a
 * CountdownRunnable each second while the activity is started.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;

public class AfterRegisterActivity extends BaseActivity{

	long startTime;
	 Handler mHandler;
	    private Runnable mUpdateTimeTask;
	    
	    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.activity_after_register);
        session.trackScreen("Fastlane Rewards - Completamento Registrazione");
        mHandler = new Handler();
        // Set once in onCreate, so a restart keeps counting from the first creation rather than
        // starting over.
        startTime = System.currentTimeMillis();
        mUpdateTimeTask = new CountdownRunnable(this);
        String username =  getIntent().getExtras().getString("username").toString();
        TextView text = ((TextView)findViewById(R.id.text));
        String ciao = "Ciao "+username+", ";
        
        // Prefixes the layout's text, giving "Ciao <username>, " followed by the original message.
        text.setText(ciao+text.getText().toString());
        bindBottomButtons();
	}
	    
	    @Override
		public void onStart() {
		  super.onStart();

		  mHandler.postDelayed(mUpdateTimeTask, 1000);
		}

		@Override
		public void onStop() {
		  super.onStop();

		  // Removing the task in onStop keeps it from reposting while hidden; onStart posts it
		  // again.
		  mHandler.removeCallbacks(mUpdateTimeTask);
		}
}
