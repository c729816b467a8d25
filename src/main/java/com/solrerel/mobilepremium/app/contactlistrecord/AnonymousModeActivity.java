/*
 * Steps through the contacts of one contact list, showing each contact's name, number and photo or
 * video, and lets the user play the recording, call the number, or move to the previous or next
 * contact. onCreate either restores the lists and indexes saved by onSaveInstanceState or loads
 * the default list's contacts from the database. updateControlsInformation then fills the views
 * from the contact at currentContactIndex. Audio goes through AudioOperations, which reports the
 * end of playback through updateStateofAudioControls. Two handlers form an idle timer that shows a
 * warning toast and then finishes the activity; it is re-armed on user interaction and cancelled
 * while a recording plays or the activity pauses.
 */
package com.solrerel.mobilepremium.app.contactlistrecord;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.functionclasses.AudioOperations;
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.utils.PrefManager;

public class AnonymousModeActivity extends Activity implements View.OnClickListener,
		AudioOperations.AudioFileCompleteListener {

	TextView list_size, contact_name, contact_phone, recording_name,
			orderNumber, currentContactList;

	Button playNstop, callButton,previousContact,nextContact;
	ImageButton exitButton,more_features;

	/**
	 * Path or URI of the current contact's recording. When it is empty, updateControlsInformation
	 * disables playNstop.
	 */
	String file_path_recording = "";

	ImageOperations io;
	ImageView imgContact;
	AudioOperations ao;
	/**
	 * True while AudioOperations plays a recording. It stops idle-timer resets and decides whether
	 * playNstop starts or stops playback.
	 */
	boolean isRecordingPlaying = false;
	
	/**
	 * isAudio holds the contact type. With 0 the photo is shown and audio plays; with any other
	 * value the recording is shown and played as a video.
	 */
	int orderCurrentContact,currentContactIndex,currentListIndex,isAudio;

	ContactObject currentContactObject;
	ListObject currentListObject;
	

	FrameLayout frame_videoview;
	VideoView videoView;
	MediaController mediaController;
	
	SharedPreferences sp1;
	Boolean audioAssistance = false;	
	SharedPreferences sp;
	
	
	PrefManager pm;
	
	final Context c = this;
	
	   /**
	    * handler posts runnable, which finishes the activity. handlerWarning posts
	    * runnableWarning, which shows the toast earlier. Both are created by the set methods in
	    * onCreate before any removeCallbacks call uses them.
	    */
	   private Handler handler;
	    
	    private Handler handlerWarning;
	    private Runnable runnable;
	    private Runnable runnableWarning;
	    
	    Boolean userLock=false;
	    /**
	     * Seconds. onCreate replaces these with resource defaults and then with stored
	     * preferences.
	     */
	    int timeoutValueDefault=8;
	    int timeoutValue=8;
	    int timeoutWarningDefault=3;
	    int timeoutWarningValue=3;
	    
	    

	String TAG = "AnonymousModeActivity";

	@Override
	protected void onStart() {
		super.onStart();

		// The previous shared sound is released before a new one replaces it.
		if (HomeActivity.mPlayerSubApp != null) {
			HomeActivity.mPlayerSubApp.release();
		}
		// The shared sound is recreated on each start. audioAssistance is read in onCreate, which
		// runs before the first onStart, and the sound starts only when audio assistance is on and
		// no recording plays.
		HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(),
				R.raw.soundsubapp5);

		sp1 = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);

		if (!isRecordingPlaying) {
			if (HomeActivity.mPlayerSubApp.isPlaying()) {
				HomeActivity.mPlayerSubApp.stop();
				HomeActivity.mPlayerSubApp.start();
			}
	
			if(audioAssistance){
				HomeActivity.mPlayerSubApp.start();
			}
			
		}
			
			
		}

	@Override
	protected void onStop() {
		super.onStop();

		// Only a playing sound is stopped and released here; onStart releases any remaining one
		// before creating the next.
		if (HomeActivity.mPlayerSubApp.isPlaying()) {
			HomeActivity.mPlayerSubApp.stop();
			HomeActivity.mPlayerSubApp.release();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v(TAG, "In onCreate Method");

		
		sp1 = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
		
		audioAssistance=sp1.getBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, false);

		userLock=sp1.getBoolean(AppUtility.LOCK_USER_ENABLED, false);

		
		pm = new PrefManager(getApplicationContext());
		
		ao = new AudioOperations(this);
		io = new ImageOperations(this);
		
		setContentView(R.layout.activity_recording_anony_mode);
		
		initializeControls();
		
		Bundle extras=getIntent().getExtras();
		
		// A saved state takes precedence over the source activity. With no saved state and a
		// source other than FIRST_ACTIVITY, the static lists and index 0 are used as they are.
		int activity = extras.getInt(com.solrerel.mobilepremium.utils.AppUtility.SOURCE_ACTIVITY);

		if (savedInstanceState != null) {
			Log.v(TAG, "Restoring data");
			TemporaryData.listContacts = savedInstanceState.getParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CONTACT_LIST);
			TemporaryData.listContactList = savedInstanceState.getParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_LIST_CONTACT_LIST);
			
			currentContactIndex = savedInstanceState.getInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_CONTACT_INDEX);
			currentListIndex=savedInstanceState.getInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_LIST_INDEX);
			
			// The restored list index must be valid for the restored list of lists. The contact is
			// read only from a non-empty list, since get on an empty list throws.
			currentListObject= TemporaryData.listContactList.get(currentListIndex);
			
			if(TemporaryData.listContacts.size()>0)	{
				currentContactObject=TemporaryData.listContacts.get(currentContactIndex);
			}
			
			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);			
			
		} else if (activity == com.solrerel.mobilepremium.utils.AppUtility.FIRST_ACTIVITY) {
			currentContactIndex=0;
			// Maps the default list's id to its position in listContactList; an id that is not
			// found gives position 0.
			currentListIndex=getCurrentListIndex(pm.getDefaultListLT5());	
			Log.v(TAG, ""+TemporaryData.listContactList.size());
			
			//Get all contacts from the list
			
			ContactsTableOperations cto=new ContactsTableOperations(this);
	
			cto.open();
			TemporaryData.listContacts=cto.getAllContactobjects(TemporaryData.listContactList.get(currentListIndex).getId());	
			cto.close();
			
			currentListObject= TemporaryData.listContactList.get(currentListIndex);
			
			if(TemporaryData.listContacts.size()>0)	{
				currentContactObject=TemporaryData.listContacts.get(currentContactIndex);
			}
			
			
			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);
			
		}
		
		
		// An empty list shows a toast, loads the no-content sound and makes calling and navigation
		// unclickable, leaving currentContactObject unset.
		if(TemporaryData.listContacts.size()>0){
			
			// Now update controls based on the contact index
			updateControlsInformation();
		
		}else{
			
			Toast.makeText(this, R.string.no_entry_present_in_default_collecton, Toast.LENGTH_SHORT).show();
			
			if (HomeActivity.mPlayerSubApp != null) {
				HomeActivity.mPlayerSubApp.release();
			}
			HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(),
					R.raw.soundnocontent);

			if (HomeActivity.mPlayerSubApp.isPlaying()) {
				HomeActivity.mPlayerSubApp.stop();
				HomeActivity.mPlayerSubApp.release();
			}
			
			callButton.setClickable(false);
			previousContact.setClickable(false);
			nextContact.setClickable(false);
			
		}
		
		// The total follows the order number, shown as "/N".
		list_size.setText("/"+String.valueOf(TemporaryData.listContacts.size()));
		
		// Code to get details about timeout and timeout warning
				
				// Application timeout
				
				String timeoutValueDefault_string=getResources().getString(R.string.default_timeout_return_to_home);		
				// The resource string must parse as an integer or NumberFormatException is thrown.
				// The stored preferences read next override both values.
				timeoutValue = timeoutValueDefault=Integer.parseInt(timeoutValueDefault_string);

				// Application timeout warning
				
				String timeoutWarningDefault_string=getResources().getString(R.string.default_timeout_return_to_home_warning);		
				timeoutWarningDefault=Integer.parseInt(timeoutWarningDefault_string);
				
				sp1 = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);		
				timeoutValue=sp1.getInt(AppUtility.BACK_HOME_TIMEOUT, timeoutValueDefault);
				timeoutWarningValue=sp1.getInt(AppUtility.BACK_HOME_TIMEOUT_WARNING, timeoutWarningDefault);

				
				// The timers are started only after the preferences are read, since each delay is
				// computed when it is posted.
				setAppIdleTimeout();
				setAppIdleTimeoutWarning();
				
		
	}

	
	/**
	 * Linear search by id. It returns the first matching position, or 0 when nothing matches or
	 * the list is empty.
	 */
	int getCurrentListIndex(long list_id){
		
		int index=0;
		
		for(int i=0;i<TemporaryData.listContactList.size();i++){
			long id=TemporaryData.listContactList.get(i).getId();
			
			if(list_id==id){
				index=i;
				break;
			}
			
		}
		
		return index;
		
	}
	
	void initializeControls(){
		
		
		imgContact = (ImageView) findViewById(R.id.img_contact);
		currentContactList = (TextView) findViewById(R.id.current_contact_list);
		nextContact=(Button)findViewById(R.id.next_contact);
		previousContact=(Button)findViewById(R.id.previous_contact);
		
		exitButton=(ImageButton)findViewById(R.id.exit_button);
		contact_name = (TextView) findViewById(R.id.contact_name);
		contact_phone = (TextView) findViewById(R.id.contact_phone);
		recording_name = (TextView) findViewById(R.id.sound_name);
		orderNumber = (TextView) findViewById(R.id.order_number);
		
		callButton=(Button)findViewById(R.id.call);
		playNstop=(Button)findViewById(R.id.playNstop);

		more_features=(ImageButton)findViewById(R.id.more_features);
		
		list_size=(TextView)findViewById(R.id.list_size);

		frame_videoview=(FrameLayout)findViewById(R.id.frame_videoview);

		// associate videoview
		videoView = (VideoView) findViewById(R.id.videoView);
		
		// One MediaController anchored to the video view is reused for every video contact.
		mediaController=new MediaController(this);
		mediaController.setAnchorView(videoView);

		exitButton.setOnClickListener(this);
		previousContact.setOnClickListener(this);
		nextContact.setOnClickListener(this);
		callButton.setOnClickListener(this);
		playNstop.setOnClickListener(this);
		more_features.setOnClickListener(this);
		
		
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.previous_contact:

			// Moves are kept within 0 and size-1. A playing recording is stopped first, so the
			// button reset uses the contact being left.
			if (currentContactIndex > 0) {

				if (isRecordingPlaying) {

					isRecordingPlaying = ao.stopPlayingSoundFile();

					if (!isRecordingPlaying) {

						playNstop.setText(getResources().getString(R.string.play)+currentContactObject.getRecordingName());
						playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);

					}

				}
					
				
				Log.v(TAG, "Moving to Previous contact from current Contact index "+currentContactIndex);
				
				currentContactIndex--;
				
				updateControlsInformation();
			}
			break;

		case R.id.next_contact:

			if (currentContactIndex < TemporaryData.listContacts.size() - 1) {

				if (isRecordingPlaying) {

					isRecordingPlaying = ao.stopPlayingSoundFile();

					if (!isRecordingPlaying) {

						playNstop.setText(getResources().getString(R.string.play)+currentContactObject.getRecordingName());
						playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);

					}

				}

				Log.v(TAG, "Moving to next contact from current Contact index "+currentContactIndex);

				currentContactIndex++;
				
				updateControlsInformation();
			}
			break;

		case R.id.exit_button:
			// Audio is stopped before finishing so playback does not outlast the activity.
			isRecordingPlaying=ao.stopPlayingSoundFile();
			finish();
			break;

		case R.id.call:

	        // The number comes from the text shown on screen. ACTION_CALL dials it directly and
	        // needs the CALL_PHONE permission.
	        String number="tel:"+contact_phone.getText().toString();
	        
	        Intent i=new Intent(Intent.ACTION_CALL,Uri.parse(number));
	        startActivity(i);
	        break;
	        
		case R.id.playNstop:

			// Audio contacts stop the shared sub-app sound, then toggle AudioOperations. Video
			// contacts toggle the video view.
			if(isAudio==0){
			
			if (HomeActivity.mPlayerSubApp != null) {
				HomeActivity.mPlayerSubApp.stop();
			}

			if (isRecordingPlaying == false) {

				isRecordingPlaying = ao
						.startPlayingSoundFile(file_path_recording);

				if (isRecordingPlaying) {

					playNstop.setText(getResources().getString(
							R.string.stop)
							+ " "
							+ currentContactObject.getRecordingName());

					playNstop.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.stop48_8, 0, 0, 0);
					
					// The idle timers are cancelled while audio plays so the activity is not
					// closed mid-recording.
					handler.removeCallbacks(runnable);
					handlerWarning.removeCallbacks(runnableWarning);

				}

			} else {

				isRecordingPlaying = ao.stopPlayingSoundFile();

				if (!isRecordingPlaying) {

					playNstop.setText(getResources().getString(
							R.string.play)
							+ " "
							+ currentContactObject.getRecordingName());

					playNstop.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.play48_8, 0, 0, 0);
					
					//Set Timer to finish the activity
					setAppIdleTimeout();
					// This creates new handlers and runnables, which replace the references that
					// later removeCallbacks calls use.
					setAppIdleTimeoutWarning();
				}

			}
		}else{
			
			// Video playback leaves the idle timers running.
			if(videoView.isPlaying()){
				playNstop.setText(R.string.play);
				playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);				
				videoView.stopPlayback();
				
			}else{
			
			playNstop.setText(R.string.stop);
			playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop48_8, 0, 0, 0);			
			
			videoView.setMediaController(mediaController);
		    videoView.setVideoURI(Uri.parse(file_path_recording));			
			videoView.requestFocus();
			videoView.start();			
		
			}
			
			
		}

			break;

		case R.id.more_features:
			
			Toast.makeText(this, R.string.more_features_in_the_next_version, Toast.LENGTH_SHORT)
			.show();

			break;

		}
	}
	

	void updateControlsInformation() {

		Log.v(TAG, "Updating Controls Information");
		
		// Reads the contact at currentContactIndex, so callers change the index first. The order
		// shown is the stored zero-based order plus one; for example, order 0 is shown as 1.
		currentContactObject=TemporaryData.listContacts.get(currentContactIndex);
				
		orderCurrentContact=(int) currentContactObject.getOrder();
		
		orderNumber.setText(""+(orderCurrentContact+1));
		
		contact_name.setText(currentContactObject.getName());
		contact_phone.setText(currentContactObject.getPhone());
		recording_name.setText(currentContactObject.getRecordingName());
		
		playNstop.setText(getResources().getString(
				R.string.play)+" "+currentContactObject.getRecordingName());
		
		playNstop.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.play48_8, 0, 0, 0);
		
		file_path_recording=currentContactObject.getRecordingFilePath();

		isAudio=currentContactObject.getType();
		
		// A video contact starts playing as soon as it is shown, without a press of playNstop.
		if(isAudio==0){
			
			imgContact.setVisibility(View.VISIBLE);
			frame_videoview.setVisibility(View.GONE);
	        String imageURI = currentContactObject.getPhoto();
	        		        
	        io.fillContactImage(imageURI, imgContact,getApplicationContext());
	        
		}else{
			
			imgContact.setVisibility(View.GONE);
			frame_videoview.setVisibility(View.VISIBLE);

			videoView.setMediaController(mediaController);
		    videoView.setVideoURI(Uri.parse(file_path_recording));			
			videoView.requestFocus();
			videoView.start();			
		}
		
		if (!file_path_recording.equals("")) {

			playNstop.setEnabled(true);
		} else {
			playNstop.setEnabled(false);
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Log.v(TAG, "In onsaveInstanceState");

		Log.v(TAG, "saving instance of activity");

		// Both static lists and both indexes are saved so onCreate can rebuild the same contact
		// after the activity is recreated.
		outState.putParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CONTACT_LIST,TemporaryData.listContacts);
		outState.putParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_LIST_CONTACT_LIST,TemporaryData.listContactList);
		outState.putInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_CONTACT_INDEX,currentContactIndex);
		outState.putInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_LIST_INDEX,currentListIndex);

	}
	
	
	@Override
	public void updateStateofAudioControls(boolean isRecordingPlaying) {

		// AudioFileCompleteListener callback. When playback has ended, resetting the timers
		// restarts the idle count that playNstop cancelled.
		this.isRecordingPlaying = isRecordingPlaying;

		if (!isRecordingPlaying) {
			
			playNstop.setText(getResources().getString(
					R.string.play)+" "+currentContactObject.getRecordingName());
			
			playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
			
			// Setting timeout settings
			resetAppIdleTimeout();				

		}
	}
	
	
	
	
	
	
	private void setAppIdleTimeout() {
	    
	    handler = new Handler();
	    runnable=new Runnable() {
	        public void run() {

	        	runOnUiThread(new Runnable() {

	        	    @Override
	        	    public void run() {
	        	        // UI code goes here

	        	    	finish();
	        	    }
	        	});
	        	
	        }
	    };

	    // The delay is in milliseconds: with timeoutValue 8, the activity finishes 8000 ms after
	    // posting.
	    handler.postDelayed(runnable,timeoutValue*1000);
	    
	    
		}
	
	private void setAppIdleTimeoutWarning() {
	    
	    handlerWarning = new Handler();
	    runnableWarning=new Runnable() {
	        public void run() {

	        	runOnUiThread(new Runnable() {

	        	    @Override
	        	    public void run() {
	        	        // UI code goes here

	        	    	
	        	        Toast.makeText(
								getBaseContext(),
								getResources()
										.getText(
												R.string.message_for_inactivity_backTohome_timeout)
										.toString()
										+ " " + timeoutValue + " "
										+ getResources().getText(R.string.seconds_first_in_caps).toString()+" "+
										getResources().getText(
												R.string.message_timeout_return_to_home_warning)
										.toString()
										+ " " + timeoutWarningValue + " "
										+ getResources().getText(R.string.seconds_first_in_caps).toString(),
										Toast.LENGTH_LONG).show();


	        	    }
	        	});
	        	
	        }
	    };

	    // The warning fires timeoutWarningValue seconds before the finish; with 8 and 3 it shows
	    // after 5000 ms. If the warning value is not smaller than the timeout, the delay is zero
	    // or negative and the toast is due at once.
	    handlerWarning.postDelayed(runnableWarning,(timeoutValue-timeoutWarningValue)*1000);	    

	}
	
	public void resetAppIdleTimeout() {
	    // Removing before reposting leaves at most one pending finish and one pending warning, so
	    // repeated interactions restart the count instead of stacking it.
	    handler.removeCallbacks(runnable);
	    handlerWarning.removeCallbacks(runnableWarning);
	    handler.postDelayed(runnable, timeoutValue*1000);
	    handlerWarning.postDelayed(runnableWarning,(timeoutValue-timeoutWarningValue)*1000);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	}

	@Override
	public void onUserInteraction() {
		
	    Log.i(TAG , "interacted");
	    // While an audio recording plays the timers stay off; they start again when it stops.
	    if (!isRecordingPlaying) {
	        resetAppIdleTimeout();
	    }
	    super.onUserInteraction();
	}

	@Override
	public void onDestroy() {
	    // Cancelling here keeps a pending finish or toast from running after destruction.
	    handler.removeCallbacks(runnable);
	    handlerWarning.removeCallbacks(runnableWarning);
	    super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The timers cleared here come back only through a later user interaction or a recording
		// ending.
		handler.removeCallbacks(runnable);
	    handlerWarning.removeCallbacks(runnableWarning);

	    super.onPause();
	
	    if(userLock){
	    ActivityManager activityManager = (ActivityManager) getApplicationContext()
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    // With the user lock on, the task is moved back to the front each time the activity
	    // pauses.
	    activityManager.moveTaskToFront(getTaskId(), 0);
	    }
	}
	
	public boolean onKeyDown(int keyCode,KeyEvent event){
		 

		// Back stops any recording before the default handling runs. Other keys get the default
		// handling only when the lock is off.
		if(userLock){

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				isRecordingPlaying=ao.stopPlayingSoundFile();
				super.onKeyDown(keyCode, event);
			}
		}else{

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				
				isRecordingPlaying=ao.stopPlayingSoundFile();
				super.onKeyDown(keyCode, event);
			}else{
				super.onKeyDown(keyCode, event);
			}

		}
		// Every key is reported as handled, whatever branch ran.
		return true;
		 
		 }
	
}
