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

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.functionclasses.AudioOperations;
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.utils.PrefManager;
import com.google.android.youtube.player.YouTubeBaseActivity;

/**
 * Base screen that finishes itself after a stretch with no user interaction and shows a toast
 * shortly before. When the user lock preference is on, it pulls its task back to the front on
 * every pause.
 */
public class BaseAnonymousModeActivity extends YouTubeBaseActivity {
	SharedPreferences sp;
	SharedPreferences sp1;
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
    int orderCurrentContact;

    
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
    
    /**
     * current list object on which we are operating at this point of time
     */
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
    
    /*
     * play and call buttons
     */
    Button playNstop;
    Button callButton;
    
    final Context c = this;
    
    /*
     * AudioOperations instance and whether recording is already playing?
     */
    AudioOperations ao;
    boolean isRecordingPlaying = false;
    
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
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.v(TAG, "In onCreate Method");

		sp = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
		userLock = sp.getBoolean(AppUtility.LOCK_USER_ENABLED, false);
		
		// reading from values in strings for timeoutValueDefault
		String timeoutValueDefault_string = getResources().getString(
				R.string.default_timeout_return_to_home);
		// The resource strings must hold plain whole numbers of seconds; otherwise
		// Integer.parseInt throws NumberFormatException and onCreate fails.
		timeoutValueDefault = Integer.parseInt(timeoutValueDefault_string);
		this.timeoutValue = timeoutValueDefault;

		// reading from values in strings for timeout warning
		String timeoutWarningDefault_string = getResources().getString(
				R.string.default_timeout_return_to_home_warning);
		timeoutWarningDefault = Integer.parseInt(timeoutWarningDefault_string);
				
		// reading from preferences file - if timeout_value entered by used
		sp1 = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
		// A value saved under BACK_HOME_TIMEOUT overrides the resource default. The field initializers of 8
		// and 3 only matter before this point.
		timeoutValue = sp1.getInt(AppUtility.BACK_HOME_TIMEOUT, timeoutValueDefault);

		// reading from preferences file - if timeoutWarningValue entered by
		// used
		timeoutWarningValue = sp1.getInt(AppUtility.BACK_HOME_TIMEOUT_WARNING,
				timeoutWarningDefault);
		
		// Both handlers must exist before onResume, which calls resetAppIdleTimeout and
		// dereferences them; onCreate always runs first.
		setAppIdleTimeout();
		setAppIdleTimeoutWarning();
	}
	
	/*
	 * finishing this activity after the inactivity timeout
	 */
	private void setAppIdleTimeout() {
		// Handler() binds to the looper of the calling thread, which in onCreate is the main
		// thread. So run() is already on the UI thread and runOnUiThread executes the block at
		// once.
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				BaseAnonymousModeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseAnonymousModeActivity.this.finish();
					}
				});
			}
		};
		// Converts seconds to milliseconds, so 8 gives 8000 ms. onResume removes this post and
		// schedules a fresh one.
		handler.postDelayed(runnable, timeoutValue * 1000);
	}
	
	private void setAppIdleTimeoutWarning() {
		handlerWarning = new Handler();
		runnableWarning = new Runnable() {
			@Override
			public void run() {
				BaseAnonymousModeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getBaseContext(),
								getResources().getText(
										R.string.message_for_inactivity_backTohome_timeout)
										.toString()
										+ " "
										+ timeoutValue
										+ " "
										+ getResources().getText(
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
												.toString(), Toast.LENGTH_LONG)
								.show();
					}
				});
			}
		};
		// Timeout 8 and warning 3 give 5000 ms, so the toast appears 3 s before the screen closes.
		// If the warning is not below the timeout, the delay is zero or negative and the toast
		// shows at once.
		handlerWarning.postDelayed(runnableWarning,
				(timeoutValue - timeoutWarningValue) * 1000);
	}
	
	public void resetAppIdleTimeout() {

		// Removing before posting keeps at most one pending finish and one pending warning,
		// however often this is called.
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
		// Runs for every touch or key event, so the countdown always starts from the last
		// interaction.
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
		// Cancelled so a paused screen never finishes or toasts in the background; onResume
		// schedules both again.
		handler.removeCallbacks(runnable);
		handlerWarning.removeCallbacks(runnableWarning);
		
		
		if(userLock == true){
			// moveTaskToFront needs the REORDER_TASKS permission. userLock is never null here: it
			// starts false and getBoolean returns a primitive.
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		    // Move the task containing this activity back to the foreground
		    activityManager.moveTaskToFront(getTaskId(), 0);
		}
		
		super.onPause();
	}
		
}
