/*
 * Asks for the stored password before the caller may enter admin mode, and reports the outcome
 * through the activity result. An empty stored password returns RESULT_OK at once. A matching
 * entry returns RESULT_OK and a wrong one returns RESULT_CANCELED. A Timer closes the screen with
 * RESULT_CANCELED after the configured number of seconds. When LOCK_USER_ENABLED is set, onPause
 * brings the task back to the front.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.solrerel.mobilelite.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class for password authentication of user for going to the admin mode from the launchscreen
 */

public class AuthenticationActivity extends Activity {

	EditText password;
	Button submit, cancel;
	
	String stored_password;
	
	SharedPreferences sp;
	
	int password_duration;
	
	Boolean userLock=false;
	
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		sp = getSharedPreferences(AppUtility.APP_PREFERENCES,
				Activity.MODE_PRIVATE);
		userLock = sp.getBoolean(AppUtility.LOCK_USER_ENABLED, false);
	
		stored_password = sp.getString(AppUtility.PASSWORD, "");
		password_duration = sp.getInt(AppUtility.PASSWORD_DURATION, 10); //default 10 seconds

	
		// With no password set there is nothing to check, so the caller is told to proceed.
		if ( "".equals(stored_password)) {
			Intent i = new Intent();
			setResult(RESULT_OK, i);
			finish();
		}

		// The duration is stored in seconds; for example, the default 10 schedules the cancel
		// after 10000 ms.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			public void run() {
				setResult(RESULT_CANCELED);
				finish();
				

			}

		}, password_duration*1000);

		setContentView(R.layout.activity_authentication);
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Intent intent = getIntent();


		password = (EditText) findViewById(R.id.password);
		submit = (Button) findViewById(R.id.submit);
		cancel = (Button) findViewById(R.id.cancel);
		
	
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There is no setResult here, so the caller receives the default RESULT_CANCELED.
				finish();				
			}
		});

		
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pass = password.getText().toString();

				// Exact, case-sensitive comparison with the stored string.
				if (pass.equals(stored_password)) {

					Intent i = new Intent();
					setResult(RESULT_OK, i);
					finish();
				} else {

					setResult(RESULT_CANCELED);
					finish();
				}
				
			}
		});		
		
		

	 

	}
	protected void onPause() {
		super.onPause();
		// if user is locked effects the lifecycle of the activity
		
		if(userLock){
		        ActivityManager activityManager = (ActivityManager) getApplicationContext()
		                .getSystemService(Context.ACTIVITY_SERVICE);
		    
		        // bring this task back to the front
		        activityManager.moveTaskToFront(getTaskId(), 0);
		    
		}
		}
}
