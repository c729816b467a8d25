package com.solrerel.mobilepremium;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.functionclasses.AudioOperations;
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.utils.PrefManager;

//this is the fragmentActivity
public class BaseFragmentAnonymousModeActivity extends FragmentActivity {
	SharedPreferences sp;
	SharedPreferences sp1;
	/**
	 * Stays false until onStart reads the preference. onStart always runs before any onPause, so
	 * the lock check sees the stored value.
	 */
	Boolean userLock = false;//if this is set to true, the task is brought back to the front whenever this activity pauses
    ImageOperations io;
    PrefManager pm;
    /**
     * defining image view
     * 
     */
    ImageView imgContact;
    /**
     *TextView for contact name
     *
     *
     */
    TextView contact_name;

    /**
     *TextView for orderNumber
     *
     *
     */
    TextView orderNumber;
    
    /**
     * TextView to display the list size
     */
    TextView list_size;

    TextView currentContactList;
    TextView recording_name;

    int counter = 0;
    int currentContactIndex;
    int currentListIndex;

    
    /*
     * Default inactivity timeout values
     */
    int timeoutValueDefault = 8;
    int timeoutValue = 8;
    int timeoutWarningDefault = 3;
    int timeoutWarningValue = 3;
    
    /*
     * Defining Handler for closing this screen after inactivity
     */
    private Handler handler;
    private Runnable runnable;
    String TAG = "AnonymousModeActivity";
    
    /**
     * Currently selected Contact object
     */
    ContactObject currentContactObject;
    ListObject currentListObject;
    
    ImageButton exitButton;
    ImageButton more_features;

    String file_path_recording = "";
    String op1_clicks_text = "1";
    String op2_clicks_text = "2";
    String op3_clicks_text = "3";
    
    /*
     * setting the Handler for Warning before timeout
     */
    private Handler handlerWarning;
    private Runnable runnableWarning;
    int option;
    /*
     * buttons and their default labels
     */
    Button op1;
    String op1_label_text;
    Button op2;
    String op2_label_text;
    Button op3;
    String op3_label_text;
    Button playNstop;
    Button callButton;
    final Context c = this;
    AudioOperations ao;
    boolean isRecordingPlaying = false;
    int orderCurrentContact;
    /*
     * Re-reading the user lock setting from shared preferences each time the activity starts
     */
    @Override
    protected void onStart() {
    	super.onStart();
		sp = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
		userLock = sp.getBoolean(AppUtility.LOCK_USER_ENABLED, false);    	
		
	}
    
    @Override
	protected void onStop() {
    	handler.removeCallbacks(runnable);
		handlerWarning.removeCallbacks(runnableWarning);
		super.onStop();
	}
    
	/**
	 * Sets up the inactivity timeout. The screen finishes after timeoutValue seconds without
	 * interaction, with a toast timeoutWarningValue seconds earlier.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.v(TAG, "In onCreate Method");

		// reading from values in strings for timeoutValueDefault
		String timeoutValueDefault_string = getResources().getString(
				R.string.default_timeout_return_to_home);
		// The resource must parse as a whole number of seconds, or Integer.parseInt throws and the
		// activity fails to start.
		timeoutValueDefault = Integer.parseInt(timeoutValueDefault_string);
		this.timeoutValue = timeoutValueDefault;

		// reading from values in strings for timeout warning
		String timeoutWarningDefault_string = getResources().getString(
				R.string.default_timeout_return_to_home_warning);
		timeoutWarningDefault = Integer.parseInt(timeoutWarningDefault_string);
				
		// reading from preferences file - if timeout_value entered by used
		sp1 = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
		// A stored value under BACK_HOME_TIMEOUT wins over the resource default; likewise
		// BACK_HOME_TIMEOUT_WARNING for the
		// warning below.
		timeoutValue = sp1.getInt(AppUtility.BACK_HOME_TIMEOUT, timeoutValueDefault);

		// reading from preferences file - if timeoutWarningValue entered by
		// used
		timeoutWarningValue = sp1.getInt(AppUtility.BACK_HOME_TIMEOUT_WARNING,
				timeoutWarningDefault);
		
		// Must run here: onResume calls resetAppIdleTimeout, which uses both handlers and would
		// fail if they were still null.
		setAppIdleTimeout();
		setAppIdleTimeoutWarning();
	}
	
	/*
	 * finishing this activity after the inactivity timeout
	 */
	private void setAppIdleTimeout() {
		// Created on the main thread, so posted work already runs on the UI thread.
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				BaseFragmentAnonymousModeActivity.this
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BaseFragmentAnonymousModeActivity.this.finish();
							}
						});
			}
		};
		// Seconds times 1000 gives milliseconds; a timeout of 8 means 8000 ms.
		handler.postDelayed(runnable, timeoutValue * 1000);
	}
	
	private void setAppIdleTimeoutWarning() {
		handlerWarning = new Handler();
		runnableWarning = new Runnable() {
			@Override
			public void run() {
				BaseFragmentAnonymousModeActivity.this
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getBaseContext(),
										getResources()
												.getText(
														R.string.message_for_inactivity_backTohome_timeout)
												.toString()
												+ " "
												+ timeoutValue
												+ " "
												+ getResources()
														.getText(
																R.string.seconds_first_in_caps)
														.toString()
												+ " "
												+ getResources()
														.getText(
																R.string.message_timeout_return_to_home_warning)
														.toString()
												+ " "
												+ timeoutWarningValue
												+ " "
												+ getResources()
														.getText(
																R.string.seconds_first_in_caps)
														.toString(),
										Toast.LENGTH_LONG).show();
							}
						});
			}
		};
		// With 8 and 3 the toast fires at 5000 ms, 3 s before finish. A warning equal to or above
		// the timeout makes the delay zero or negative, so it fires immediately.
		handlerWarning.postDelayed(runnableWarning,
				(timeoutValue - timeoutWarningValue) * 1000);
	}
	
	public void resetAppIdleTimeout() {

		// Remove first so repeated calls never stack extra pending callbacks.
		handler.removeCallbacks(runnable);
		handlerWarning.removeCallbacks(runnableWarning);
		handler.postDelayed(runnable, timeoutValue * 1000);
		handlerWarning.postDelayed(runnableWarning,
				(timeoutValue - timeoutWarningValue) * 1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resetAppIdleTimeout();
	}
	
	@Override
	public void onUserInteraction() {
		Log.i(TAG, "interacted");
		// Every touch or key press restarts both countdowns from zero.
		resetAppIdleTimeout();
		super.onUserInteraction();
	}
	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		handlerWarning.removeCallbacks(runnableWarning);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Stops both timers while the screen is not in front; onResume restarts them.
		handler.removeCallbacks(runnable);
		handlerWarning.removeCallbacks(runnableWarning);
		super.onPause();
		if(userLock == true){
			// Requires the REORDER_TASKS permission. Here it runs after super.onPause has
			// returned.
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		    // Move the task containing this activity back to the foreground
		    activityManager.moveTaskToFront(getTaskId(), 0);
		}
	}
		
}
