/*
 * Lets an admin edit the contacts of one contact list one at a time: name, phone, photo, recording
 * name, an attached audio or video file, and the contact's position in the list. The working data
 * lives in the static lists TemporaryData.listContacts and TemporaryData.listContactList. onCreate
 * fills them from the database or from the saved bundle. Every insert, delete, update and reorder
 * writes through ContactsTableOperations and then patches those lists in place, treating each
 * contact's order value as its index in listContacts. Any field edit switches the screen from
 * navigation mode to Update/Cancel mode through onInformationChanged, and
 * updateControlsInformation reloads the fields from the stored contact and switches back.
 */
package com.solrerel.mobilepremium.app.contactlistrecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.ContactImageActivity;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.functionclasses.AudioOperations;
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.functionclasses.RecordingOperations;
import com.solrerel.mobilepremium.utils.AppUtility;
import com.solrerel.mobilepremium.utils.PrefManager;

/**
 * Implements AudioOperations.AudioFileCompleteListener, so audio playback state reaches
 * updateStateofAudioControls and keeps the Play/Stop button in step.
 */
public class AdminModeActivity extends Activity implements View.OnClickListener, AudioOperations.AudioFileCompleteListener{

	Button currentContactList;
	Button playNstop;
	Button addNewContact, deleteContact;
	Button previousContact, nextContact;
	Button record_start_stop;
	Button update,cancel;
	ImageButton imgContact, exitButton;
	ImageButton more_features;
	ImageView moveLeft, moveRight;
	
	EditText contact_name;
	EditText contact_phone;
	EditText recording_name;
	
	TextView orderNumber,list_size,add_guide,move_guide;
	
	String TAG="ContactSwappingActivityAdmin";
	/**
	 * Index of the shown list within TemporaryData.listContactList; getCurrentListIndex falls back
	 * to 0 when the preferred list id is not found.
	 */
	int currentListIndex;
	/**
	 * Index of the shown contact within TemporaryData.listContacts; previous and next keep it
	 * within 0..size-1.
	 */
	int currentContactIndex;
	/**
	 * Zero-based position being edited for the shown contact; orderNumber displays it plus one, so
	 * 0 shows as 1. It differs from the stored order only while a move is pending, which
	 * detectChangesInContact counts as a change.
	 */
	int orderCurrentContact;

	final Context c=this;

	
	/**
	 * 0 means the contact uses its photo and audio playback; any other value marks a video
	 * contact. It is loaded from the contact's type, set to 1 by a captured video, and saved back
	 * by updateContactDetails.
	 */
	int isAudio=0;

	ListObject currentListObject;
	ContactObject currentContactObject;
	
	PrefManager pm;
	SharedPreferences sp;

	int scaleIm=0;
	Dialog d1=null;
    MediaController mediaController;


	boolean imgButtonFlag = false;

	RecordingOperations recordingOperations;
	ImageOperations io;
	AudioOperations ao;

	ViewGroup update_buttons,add_remove_layout,play_rec_layout,nav_buttons;	
	ViewGroup nav_header_layout,extra_fields;
	Chronometer recordingMeter;
	VideoView videoView;
	FrameLayout frame_videoview;

	/**
	 * Recording path as stored in the contact; updated_file_path_recording holds the path chosen
	 * since, and detectChangesInContact compares the two.
	 */
	String file_path_recording="";
	String updated_file_path_recording="";
	
	/**
	 * Same pairing for the photo: imageURI is the stored value, updatedImageURI the one shown on
	 * screen and saved on Update.
	 */
	String updatedImageURI="", imageURI="";
	/**
	 * Request codes that onActivityResult uses to tell the image picker's result apart from the
	 * video capture's result.
	 */
	static int RETRIEVE_N_SET_IMAGE_CODE=1;
	static int PICK_SOUND_FILE_PATH_CODE=2;
	private static final int CAMERA_REQUEST_CODE_VIDEO = 3;

	
	/**
	 * Mirrors audio playback; it takes the boolean returned by the AudioOperations start and stop
	 * calls and the state reported to updateStateofAudioControls.
	 */
	boolean isSoundPlaying = false;
	/**
	 * Checked before moving to another contact; while true, previous and next show a toast and
	 * stay on the current contact.
	 */
	Boolean isRecording = false;
	
	
	/************************************************************************************************************************************************************************************************************************
	 *
	 *                                               Handling Lifecycle Events
	 *                                               
	 *    It is called when the activity is being created for the first time
	 *    It initializes the variables and controls and  self explanatory 
	 *    It handles screen rotations and takes care that flow of activity remains correct.
	 ***************************************************************************************************************************************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG,"In onCreate Method");
		pm=new PrefManager(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording_admin_mode);
		
		recordingOperations=new RecordingOperations();
		io=new ImageOperations(this);
		ao=new AudioOperations(this);
		// Controls must be bound before any branch below writes text or images into them.
		initializeControls();
		

		Bundle extras=getIntent().getExtras();
		// Precondition: the launching Intent carries extras with this key; the value picks which
		// preference supplies the list to open.
		int activity=extras.getInt(AppUtility.SOURCE_ACTIVITY);

		// Stays true unless the state is restored from a saved instance
		boolean flag=true;
		
		if(savedInstanceState!=null){ 
			Log.v(TAG,"Restoring data");

			// Restores the shared lists from the bundle written by onSaveInstanceState. The field
			// texts below also come from the bundle rather than from the stored contact, so edits
			// not yet saved with Update survive a rotation.
			TemporaryData.listContacts=savedInstanceState.getParcelableArrayList(AppUtility.SAVED_CONTACT_LIST);
			TemporaryData.listContactList=savedInstanceState.getParcelableArrayList(AppUtility.SAVED_LIST_CONTACT_LIST);
			currentContactIndex=savedInstanceState.getInt(AppUtility.SAVED_CURRENT_CONTACT_INDEX);
			currentListIndex=savedInstanceState.getInt(AppUtility.SAVED_CURRENT_LIST_INDEX);
			orderCurrentContact=savedInstanceState.getInt(AppUtility.SAVED_ORDER_CURRENT_CONTACT);
			orderNumber.setText(""+(orderCurrentContact+1));
			contact_name.setText(savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NAME));
			contact_phone.setText(savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER));
			recording_name.setText(savedInstanceState.getString(AppUtility.SAVED_FILLED_RECORDING_NAME));
			file_path_recording=savedInstanceState.getString(AppUtility.SAVED_FILLED_RECORDING_FILE_PATH);
			updated_file_path_recording=savedInstanceState.getString(AppUtility.SAVED_FILLED_UPDATED_RECORDING_FILE_PATH);
			imageURI=savedInstanceState.getString(AppUtility.SAVED_FILLED_IMAGE_URI);
			updatedImageURI=savedInstanceState.getString(AppUtility.SAVED_FILLED_UPDATED_IMAGE_URI);
			isAudio=savedInstanceState.getInt("isAudio");
            // Shows the pending photo choice, not the stored one.
            io.fillContactImage(updatedImageURI,imgContact,getApplicationContext());
			// A video contact shows its video frame instead of the image, as updateControlsInformation does.
			if(isAudio!=0){
				imgContact.setVisibility(View.GONE);
				frame_videoview.setVisibility(View.VISIBLE);
			}
			Log.v(TAG,"Current Contact Index"+currentContactIndex);
			Log.v(TAG,"Current List Index"+currentListIndex);
			Log.v(TAG,"orderCurrentContact"+orderCurrentContact);
			Log.v(TAG,"Contact Name "+savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NAME));
			Log.v(TAG,"");
			Log.v(TAG,"Contact Number "+savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER));

			// Precondition: currentListIndex lies within the restored list of lists.
			currentListObject= TemporaryData.listContactList.get(currentListIndex);
			if(TemporaryData.listContacts.size()>0)
				currentContactObject= TemporaryData.listContacts.get(currentContactIndex);

			String contact_list_name= currentListObject.getName();
			currentContactList.setText(contact_list_name);
			// Keeps the block below from reloading the fields from the stored contact, which would
			// overwrite the restored edits.
			flag=false;
			
		}

		else
			if(activity==AppUtility.FIRST_ACTIVITY){
				// A list opened from the first screen starts at its first contact, with the list
				// chosen by the default-list preference.
				currentContactIndex=0;

				currentListIndex=getCurrentListIndex(pm.getDefaultListLT5());
				Log.v(TAG, ""+TemporaryData.listContactList.size());
				ContactsTableOperations cto=new ContactsTableOperations(this);
				cto.open();
				// Loads the chosen list's contacts from the database into the shared list;
				// TemporaryData.listContactList must already be filled before this screen starts.
				TemporaryData.listContacts=cto.getAllContactobjects(TemporaryData.listContactList.get(currentListIndex).getId());
				cto.close();
				currentListObject= TemporaryData.listContactList.get(currentListIndex);
				if(TemporaryData.listContacts.size()>0)
					currentContactObject= TemporaryData.listContacts.get(currentContactIndex);
				String contact_list_name= currentListObject.getName();
				currentContactList.setText(contact_list_name);

			}
			else
				if(activity==AppUtility.LIST_MANAGING_ACTIVITY){
					// Same load, but the list id comes from the current-list preference.
					currentContactIndex=0;
					currentListIndex=getCurrentListIndex(pm.getCurrentListLT5());
					ContactsTableOperations cto=new ContactsTableOperations(this);
					cto.open();
					TemporaryData.listContacts=cto.getAllContactobjects(TemporaryData.listContactList.get(currentListIndex).getId());
					cto.close();
					currentListObject= TemporaryData.listContactList.get(currentListIndex);
					if(TemporaryData.listContacts.size()>0)
						currentContactObject= TemporaryData.listContacts.get(currentContactIndex);
					String contact_list_name= currentListObject.getName();
					currentContactList.setText(contact_list_name);
				}
		// Fresh start only: show the first contact, or create an empty one so that there is always
		// a contact to edit.
		if(flag){
			if(TemporaryData.listContacts.size()>0){
				updateControlsInformation();
			}
			else
				if(TemporaryData.listContacts.size()==0){
					insertFirstContactInList();
				}

		}

		// Runs after every setText above has fired the text watchers into onInformationChanged, so
		// the screen opens in navigation mode with Update and Cancel hidden.
		onInformationUpdated();
		list_size.setText("/"+String.valueOf(TemporaryData.listContacts.size()));

	}

		

	/************************************************************************************************************************************************************************************************************************
	 * 
	 *  Insert one contact in case none has been inserted in a newly created list.
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	private void insertFirstContactInList() {
		

		// Creates an empty contact with order 0 in the database and makes it both the only list
		// entry and the shown contact.
		orderCurrentContact=0;
		currentContactIndex=0;
		
		ContactObject co=new ContactObject();
		co.setLId(TemporaryData.listContactList.get(currentListIndex).getId() );
		co.setName("");
		co.setOrder(orderCurrentContact);
		co.setPhone("");
		co.setPhoto("");
		co.setRecordingName("");
		co.setRecordingFilePath("");


		ContactsTableOperations cto =new ContactsTableOperations(this);
		cto.open();
		long id= cto.insertContact(co);
		cto.close();
		// An id of -1 is treated as a failed insert: the list and the fields are left as they
		// were.
		if(id!=-1){
			
			contact_name.setText("");
			contact_phone.setText("");
			recording_name.setText("");
			file_path_recording="";
			updated_file_path_recording="";
			imageURI="";
			updatedImageURI="";
            io.fillContactImage("",imgContact,getApplicationContext());
			orderNumber.setText(""+(orderCurrentContact+1));
			co.setId(id);
			Log.v(TAG, "New contact's row id "+id);
			// The new row id is set on the object before it enters the list, since later updates
			// and deletes address the row by this id.
			TemporaryData.listContacts.add(currentContactIndex,co);
			currentContactObject= TemporaryData.listContacts.get(currentContactIndex);
			
		}
		// These two calls run back to back, so the second wins and the screen ends in navigation
		// mode with Update/Cancel hidden.
		onInformationChanged();
		onInformationUpdated();

	}


	/**
	 * Linear search for the list with this id; returns 0 when no list matches, so an unknown id
	 * opens the first list.
	 */
	int getCurrentListIndex(long list_id){
		int index=0;
		for(int i=0;i<TemporaryData.listContactList.size();i++)
			if(list_id==TemporaryData.listContactList.get(i).getId() ){
				index=i;
				break;
			}
		return index;
	}
	
	/**
	 * Same search over the contacts of the shown list; an unknown id yields index 0.
	 */
	int getCurrentContactIndex(long contact_id){
		int index=0;
		for(int i=0; i< TemporaryData.listContacts.size(); i++)
			if(contact_id==TemporaryData.listContacts.get(i).getId() ){
				index=i;
				break;
			}
		return index;
	}

	/************************************************************************************************************************************************************************************************************************
	 * 
	 * Initialises the controls with the layouts from view, and sets up their listener.
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	void initializeControls(){
		currentContactList=(Button)findViewById(R.id.current_contact_list);
		addNewContact=(Button)findViewById(R.id.add_new_contact);
		deleteContact=(Button)findViewById(R.id.delete_contact);
		moveLeft=(ImageView)findViewById(R.id.move_left);
		moveRight=(ImageView)findViewById(R.id.move_right);
		nextContact=(Button)findViewById(R.id.next_contact);
		previousContact=(Button)findViewById(R.id.previous_contact);
		imgContact=(ImageButton)findViewById(R.id.img_contact);
		exitButton=(ImageButton)findViewById(R.id.exit_button);
		more_features=(ImageButton)findViewById(R.id.more_features);	
		contact_name=(EditText)findViewById(R.id.contact_name);
		contact_phone=(EditText)findViewById(R.id.contact_phone);
		orderNumber=(TextView)findViewById(R.id.order_number);
		update=(Button)findViewById(R.id.update);
		cancel=(Button)findViewById(R.id.cancel);
		recording_name=(EditText)findViewById(R.id.recording_name);
		record_start_stop=(Button)findViewById(R.id.record_start_stop);
		playNstop=(Button)findViewById(R.id.playNstop);
		move_guide=(TextView)findViewById(R.id.move_guide);
		add_guide=(TextView)findViewById(R.id.add_guide);
		add_remove_layout=(ViewGroup) findViewById(R.id.add_remove_layout);
		play_rec_layout=(ViewGroup) findViewById(R.id.add_remove_layout);
		list_size=(TextView)findViewById(R.id.list_size);
		update_buttons=(ViewGroup)findViewById(R.id.update_buttons);
		nav_buttons=(ViewGroup)findViewById(R.id.nav_buttons);
		recordingMeter=(Chronometer) findViewById(R.id.recording_meter);
		frame_videoview=(FrameLayout)findViewById(R.id.frame_videoview);
		videoView=(VideoView) findViewById(R.id.videoView);
		// The controller is attached to the video view each time a video is loaded, so its
		// playback controls appear over that view.
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);

		// This watcher and the three below switch the screen into Update/Cancel mode after any
		// text change, including changes made by code. Code that fills the fields from stored data
		// must therefore call onInformationUpdated afterwards.
		orderNumber.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				onInformationChanged() ;
			}});

		contact_phone.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				onInformationChanged() ;
			}});

		contact_name.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				onInformationChanged() ;
			}});
		recording_name.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				onInformationChanged() ;
			}});



		currentContactList.setOnClickListener(this);
		addNewContact.setOnClickListener(this);
		imgContact.setOnClickListener(this);
		deleteContact.setOnClickListener(this);
		cancel.setOnClickListener(this);
		update.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		more_features.setOnClickListener(this);
		moveLeft.setOnClickListener(this);
		moveRight.setOnClickListener(this);
		previousContact.setOnClickListener(this);
		nextContact.setOnClickListener(this);
		record_start_stop.setOnClickListener(this);
		playNstop.setOnClickListener(this);


	}

	/************************************************************************************************************************************************************************************************************************
	 *                                  onClick Methods
	 * 
	 * Handles the event of dynamic views
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	@Override
	public void onClick(View v) {

		// One handler serves every view registered in initializeControls, dispatched on view id.
		switch(v.getId()){

		case R.id.next_contact:
			// Navigation is refused while any field differs from the stored contact, so edits must
			// first be saved with Update or dropped with Cancel.
			if(!detectChangesInContact())
				if(currentContactIndex<TemporaryData.listContacts.size()-1){
					if(isRecording)
					{
						Toast.makeText(getBaseContext(),
								R.string.recording_in_progress, Toast.LENGTH_SHORT)
								.show();
						break;
					}
					
					
					// Stops audio before leaving; the button and the record control are reset only
					// when stopPlayingSoundFile reports that playback has stopped.
					if(isSoundPlaying){
						if(!(isSoundPlaying=ao.stopPlayingSoundFile())){
							playNstop.setText(R.string.play);
							playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0,0,0);
							record_start_stop.setEnabled(true);
						}
					}
					
					
					Log.v(TAG, "Moving to next contact from current Contact index "+currentContactIndex);
					currentContactIndex++;
					updateControlsInformation();
				}
			break;

		case R.id.previous_contact:
			if(!detectChangesInContact()){
				// Index 0 is the first contact, so previous does nothing there.
				if(currentContactIndex>0 ){

					if(isRecording)
					{
						Toast.makeText(getBaseContext(),
								R.string.recording_in_progress, Toast.LENGTH_SHORT)
								.show();
						break;
					}
					
					
					if(isSoundPlaying){
						if(!(isSoundPlaying=ao.stopPlayingSoundFile())){
							playNstop.setText(R.string.play);
							playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0,0,0);
							record_start_stop.setEnabled(true);
						}
					}
					
					Log.v(TAG, "Moving to Previous contact from current Contact index "+currentContactIndex);

					currentContactIndex--;
					updateControlsInformation();
				}
			}
			break;

		case R.id.add_new_contact:
			// With PrefManager.PREMIUM set, contacts can be added without a cap once the list
			// holds one; otherwise the list stops at 3 contacts.
			if(PrefManager.PREMIUM){
				if(TemporaryData.listContacts.size()>0){
					// The new contact goes directly after the shown one, and list_size is
					// refreshed to the new count.
					insertNewContact();
					list_size.setText("/"+String.valueOf(TemporaryData.listContacts.size()));
					add_guide.setVisibility(View.VISIBLE);
				}
			}
			else{
				// Example: with 3 contacts already in the list, the toast is shown and nothing is
				// inserted.
				if(TemporaryData.listContacts.size()>=3)
					Toast.makeText(this, R.string.lite_is_limited, Toast.LENGTH_SHORT).show();
				else{
					insertNewContact();
					list_size.setText("/"+String.valueOf(TemporaryData.listContacts.size()));
					add_guide.setVisibility(View.VISIBLE);

				}

			}
			break;

		case R.id.change_order_layout_pos:
			// Reordering needs at least two contacts to swap places.
			if(TemporaryData.listContacts.size()>1)
				showMoveButtons();
			else
				Toast.makeText(this, R.string.cannot_change_position, Toast.LENGTH_SHORT).show();
			break;

		case R.id.img_contact:
			AppUtility.SOURCE_ACTIVITY="";
			// The chosen image comes back in onActivityResult under RETRIEVE_N_SET_IMAGE_CODE as a
			// FILE_URI extra.
			Intent i=new Intent(this,ContactImageActivity.class);
			startActivityForResult(i, RETRIEVE_N_SET_IMAGE_CODE);
			imgButtonFlag = true;
			Log.d("activity", c.toString());
			break;

		case R.id.delete_contact:
			// deleteContactDetails only shows the confirmation dialog; the deletion runs later in
			// its Yes handler, which refreshes list_size itself through updateControlsInformation.
			deleteContactDetails();
			list_size.setText("/"+ TemporaryData.listContacts.size());
			break;

		case R.id.current_contact_list:
			// Saves the shown list as the current list before handing over to the list screen;
			// this screen then finishes.
			pm.setCurrentListLT5(TemporaryData.listContactList.get(currentListIndex).getId());
			Intent intent = new Intent(this,ListManagingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.update:
			// Saves the fields, applies any pending move, and leaves reorder mode.
			updateContactDetails();
			hideMoveButtons();
			break;

		case R.id.cancel:
			// Drops the edits by reloading the fields from the stored contact.
			updateControlsInformation();
			hideMoveButtons();
			break;

		case R.id.exit_button:
			if(isSoundPlaying)
				isSoundPlaying=ao.stopPlayingSoundFile();
			finish();
			break;

		case R.id.move_left:
			// Lowers the pending position, never below 0. The orderNumber change fires its
			// watcher, which switches the screen to Update/Cancel mode; the move itself is applied
			// only by updateContactDetails.
			if(orderCurrentContact>0){
				orderCurrentContact--;
				orderNumber.setText(""+(orderCurrentContact+1));
			}
			break;


		case R.id.move_right:
			// Raises the pending position up to size-1, e.g. 4 for a list of 5 contacts.
			if(orderCurrentContact<TemporaryData.listContacts.size()-1){
				orderCurrentContact++;
				orderNumber.setText(""+(orderCurrentContact+1));
			}
			break;

		case R.id.record_start_stop:
			// Launches a camera app; the clip comes back under CAMERA_REQUEST_CODE_VIDEO.
			startVideoRecord();
			break;

		case R.id.playNstop:

			// Audio contacts play through AudioOperations, and recording is disabled while sound
			// plays; video contacts toggle the VideoView directly.
			if(isAudio==0)
			{
				if(!isSoundPlaying){
					// Plays the pending path, so a file chosen but not yet saved can be previewed.
					if((isSoundPlaying=ao.startPlayingSoundFile(updated_file_path_recording))){
						playNstop.setText(R.string.stop);
						playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop48_8, 0,0,0);
						record_start_stop.setEnabled(false);
					}
				}
				else{
					if(!(isSoundPlaying=ao.stopPlayingSoundFile())){
						playNstop.setText(R.string.play);
						playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0,0,0);
						record_start_stop.setEnabled(true);
					}
				}
				break;
			}
			else
			{
				// Stopping resets the button to Play; starting reloads the video from the pending
				// path each time.
				if (videoView.isPlaying()) {
					
						playNstop.setText(R.string.play);
						playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0,0,0);
					videoView.stopPlayback();
					} 
				else {
						playNstop.setText(R.string.stop);
						playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop48_8, 0,0,0);
					videoView.setMediaController(mediaController);
					videoView.setVideoURI(Uri.parse(updated_file_path_recording));
					videoView.requestFocus();
					videoView.start();
				}
			}

			break;
		case R.id.more_features:
			Toast.makeText(this, R.string.more_features_in_the_next_version, Toast.LENGTH_SHORT).show();
			break;

		}
	}

	/************************************************************************************************************************************************************************************************************************
	 * 
	 * Detects if there are any changes made in the contact .
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	boolean detectChangesInContact(){
		// Compares the stored contact with the on-screen fields and the pending photo and
		// recording paths. The else-if chain stops at the first difference, so only that one is
		// logged. Precondition: currentContactObject is set. Type is not compared on its own, but
		// a new video also changes the recording path.
		boolean changesFlag=false;


		if(!currentContactObject.getName().equals(contact_name.getText().toString())){
			Log.v(TAG,"contact names is changed");
			changesFlag=true;
		}
		else if(!(currentContactObject.getPhone().equals(contact_phone.getText().toString()))){
			Log.v(TAG,"contact number is changed");
			changesFlag=true;
		}
		else if(!(currentContactObject.getRecordingName().equals(recording_name.getText().toString()))){
			Log.v(TAG,"Recording Name is changed");
			changesFlag=true;
		}
		else if(!(updated_file_path_recording.equals(file_path_recording))){
			Log.v(TAG,"RecordingFilePath is changed");
			changesFlag=true;
		}
		else if(currentContactObject.getOrder()!=orderCurrentContact){
			Log.v(TAG,"contact order is changed");
			changesFlag=true;

		}
		else if(!(updatedImageURI.equals(imageURI))){

			Log.v(TAG,"contact names is changed");
			changesFlag=true;

		}


		Log.v(TAG, "In Detecting changes. Changes Detected - "+changesFlag);

		return changesFlag;
	}
	
private void startVideoRecord()
{
	// resolveActivity returns null when no installed app handles video capture; in that case the
	// button does nothing.
	Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
        startActivityForResult(takeVideoIntent, CAMERA_REQUEST_CODE_VIDEO);
    }
}
	/************************************************************************************************************************************************************************************************************************
	 * 
	 * Updates information on controls when user presses next/previous button and when activity is 
	 * first created.
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	void updateControlsInformation(){
		Log.v(TAG, "Updating Controls Information");
		// Precondition: currentContactIndex lies within 0..size-1 of the shared list.
		currentContactObject= TemporaryData.listContacts.get(currentContactIndex);
		// The stored order becomes the pending order, which clears any unsaved move.
		orderCurrentContact=(int)currentContactObject.getOrder();

		orderNumber.setText(""+(orderCurrentContact+1));

		contact_name.setText(currentContactObject.getName());
		contact_phone.setText(currentContactObject.getPhone());
		recording_name.setText(currentContactObject.getRecordingName());
		file_path_recording=currentContactObject.getRecordingFilePath();
		isAudio = currentContactObject.getType();
		// Pending and stored paths start out equal, so detectChangesInContact sees no change until
		// a new file is recorded.
		updated_file_path_recording=file_path_recording;
		
		// The photo values are reloaded only in this branch; for a video contact imageURI and
		// updatedImageURI keep their previous values.
		if(isAudio==0)
		{
			imgContact.setVisibility(View.VISIBLE);
			frame_videoview.setVisibility(View.GONE);
			
			imageURI = currentContactObject.getPhoto();
			updatedImageURI=imageURI;
            io.fillContactImage(updatedImageURI,imgContact,getApplicationContext());
		}
		else
		{
			// video contact: show and play the recorded video
			imgContact.setVisibility(View.GONE);
			frame_videoview.setVisibility(View.VISIBLE);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(Uri.parse(updated_file_path_recording));
			videoView.requestFocus();
			videoView.start();
			
		}
		// Play is enabled only when the stored contact has a recording path; an empty path
		// disables it.
		if(!file_path_recording.equals(""))
			playNstop.setEnabled(true);
		else
			playNstop.setEnabled(false);

		// Must stay after the setText calls: those fired the watchers into Update/Cancel mode, and
		// this call returns the screen to navigation mode.
		onInformationUpdated();
		list_size.setText("/"+TemporaryData.listContacts.size());

	}


	/************************************************************************************************************************************************************************************************************************
	 * 
	 * Handles the call of onSaveInstanceState, Saves the values on screen rotations.
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(TAG,"In onsaveInstanceState");
		Log.v(TAG,"saving instance of activity");

		// The shared lists go into the bundle so that onCreate can rebuild them when the activity
		// is recreated. The field texts and pending paths are saved as shown on screen, not as
		// stored.
		outState.putParcelableArrayList(AppUtility.SAVED_CONTACT_LIST, TemporaryData.listContacts);
		outState.putParcelableArrayList(AppUtility.SAVED_LIST_CONTACT_LIST, TemporaryData.listContactList);
		outState.putInt(AppUtility.SAVED_CURRENT_CONTACT_INDEX, currentContactIndex);
		outState.putInt(AppUtility.SAVED_CURRENT_LIST_INDEX, currentListIndex);
		outState.putInt(AppUtility.SAVED_ORDER_CURRENT_CONTACT, orderCurrentContact);
		outState.putParcelable(AppUtility.SAVED_CURRENT_CONTACT_OBJECT, currentContactObject);
		outState.putString(AppUtility.SAVED_FILLED_CONTACT_NAME, contact_name.getText().toString());
		outState.putString(AppUtility.SAVED_FILLED_CONTACT_NUMBER, contact_phone.getText().toString());
		outState.putString(AppUtility.SAVED_FILLED_IMAGE_URI, imageURI);
		outState.putString(AppUtility.SAVED_FILLED_UPDATED_IMAGE_URI, updatedImageURI);
		outState.putString(AppUtility.SAVED_FILLED_RECORDING_NAME, recording_name.getText().toString());
		outState.putString(AppUtility.SAVED_FILLED_RECORDING_FILE_PATH, file_path_recording);
		outState.putString(AppUtility.SAVED_FILLED_UPDATED_RECORDING_FILE_PATH, updated_file_path_recording);
		outState.putInt("isAudio", isAudio);
		
		Log.v(TAG,"Current Contact Index"+currentContactIndex);
		Log.v(TAG,"Current List Index"+currentListIndex);
		Log.v(TAG,"orderCurrentContact"+orderCurrentContact);
		Log.v(TAG,"Contact Name "+contact_name.getText().toString());
		Log.v(TAG,"");
		Log.v(TAG,"Contact Number "+contact_phone.getText().toString());
		

	}

	/************************************************************************************************************************************************************************************************************************
	 * 
	 * Changes order of other contacts if order of one contact is changed
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	void updateOverOrderChange(int startIdx,int endIdx,int updateFactor ){
		// Adds updateFactor to the order of every contact from startIdx to endIdx inclusive, in
		// memory and in the database, with one open/update/close per contact. An empty range
		// (startIdx greater than endIdx) changes nothing. Example: after index 2 of five contacts
		// is removed, the call (2,3,-1) turns orders 3 and 4 into 2 and 3.
		Log.v(TAG, "Updating order of other contacts");
		Log.v(TAG, "Start index is "+startIdx+", End index is "+endIdx+", List size is "+TemporaryData.listContacts.size());
		for(int i=startIdx; i<= endIdx ; i++){

			Log.v(TAG, "Updating order of element with index-"+i+"to"+(TemporaryData.listContacts.get(i).getOrder()+updateFactor));
			TemporaryData.listContacts.get(i).setOrder(TemporaryData.listContacts.get(i).getOrder()+updateFactor);
			ContactObject co=TemporaryData.listContacts.get(i);
			ContactsTableOperations cto=new ContactsTableOperations(this);
			cto.open();
			cto.updateContact(co);
			cto.close();



		}
	}

	/************************************************************************************************************************************************************************************************************************
	 * 
	 * Handle the activities when activity returned data to this activity
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Image picker result: the new URI becomes the pending photo and the screen switches to
		// Update/Cancel mode; the stored contact changes only on Update.
		if(requestCode==RETRIEVE_N_SET_IMAGE_CODE){
			if(resultCode==RESULT_OK){
				Log.v(TAG, "In cnActivityResult");
				Bundle extras=data.getExtras();
				updatedImageURI= extras.getString(AppUtility.FILE_URI);
                io.fillContactImage(updatedImageURI,imgContact,getApplicationContext());
				onInformationChanged();
			}
		}
	
	
		else if(requestCode==CAMERA_REQUEST_CODE_VIDEO){
			// the capture was cancelled, nothing was recorded
			if(resultCode!=RESULT_OK || data==null)
				return;
			// A captured video turns the contact into a video contact on screen at once; its type
			// and path are saved only by updateContactDetails.
			isAudio=1;
			Uri videoUri=data.getData();
			// Turns the returned content Uri into the media store file path; that path is stored
			// and later parsed back with Uri.parse for playback.
			updated_file_path_recording = getRealPathFromURI(videoUri);
			onInformationChanged();
			// The video is loaded and focused here but not started.
			if (isAudio == 1){
				frame_videoview.setVisibility(View.VISIBLE);
				imgContact.setVisibility(View.GONE);
				videoView.setMediaController(mediaController);
				videoView.setVideoURI(Uri.parse(updated_file_path_recording));
				videoView.requestFocus();
				
			}	
		}

	}
	/**
	 * Resolves a media Uri to a file path. A null Uri gives null, a media store row gives its DATA
	 * column, and a query that returns no cursor falls back to the Uri's own path.
	 */
	public String getAudioFilePath(Uri uri) {
	if(uri == null) {
	    return null;
	}
	// First try to parse as if the file refers to a media file
	String[] projection = { MediaStore.MediaColumns.DATA };
	Cursor cursor = managedQuery(uri, projection, null, null, null);
	if(cursor != null) {
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	    // Only the first row is read; managedQuery leaves the cursor to the activity's lifecycle,
	    // so it is not closed here.
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	} else // try to process the path manually
	    return uri.getPath();
	}
	
	
	/************************************************************************************************************************************************************************************************************************
	 * 
	 * Deactivating all the controls except those which do not change order of contacts, and finally
	 * navigating contacts
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	void deactivateControls(){

		// Turns off clicks on delete, both move arrows, and previous/next; activateControls below
		// turns the same five back on.
		Log.v(TAG, "Deactivating Controls");
		deleteContact.setClickable(false);;
		moveLeft.setClickable(false);
		moveRight.setClickable(false);
		previousContact.setClickable(false);
		nextContact.setClickable(false);

	}

	void activateControls(){

		Log.v(TAG, "Activating Controls");
		deleteContact.setClickable(true);;
		moveLeft.setClickable(true);
		moveRight.setClickable(true);
		previousContact.setClickable(true);
		nextContact.setClickable(true);

	}

	/************************************************************************************************************************************************************************************************************************
	 * 
	 * OnDestroy() is called before Activity is terminated.
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "In onDestroy");
		// A recording still playing when the screen goes is stopped and released.
		if(isSoundPlaying)
			isSoundPlaying=ao.stopPlayingSoundFile();
	}


	/************************************************************************************************************************************************************************************************************************
	 * 
	 * When some information/change is made to the contact entry, performed during insert, editing or moving
	 * to other contact then call it to set corresponding instructions to user.
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	void onInformationChanged(){
		// Enters Update/Cancel mode: navigation and add/remove are hidden, so the user cannot
		// leave the contact until the change is saved or cancelled. The add guide appears only
		// when the move guide is not already showing, so the two hints never appear together.
		update_buttons.setVisibility(View.VISIBLE);
		if(move_guide.getVisibility()!=View.VISIBLE)
			add_guide.setVisibility(View.VISIBLE);
		nav_buttons.setVisibility(View.GONE);
		add_remove_layout.setVisibility(View.GONE);

	}
	/**
	 * This is the reverse of onInformationChanged. It hides Update and Cancel and shows navigation
	 * again.
	 */
	void onInformationUpdated(){
		(findViewById(R.id.update_buttons)).setVisibility(View.GONE);
		// Looks the navigation group up again and reassigns the field; both refer to
		// R.id.nav_buttons.
		nav_buttons=(ViewGroup) findViewById(R.id.nav_buttons);	
		nav_buttons.setVisibility(View.VISIBLE);
		add_remove_layout.setVisibility(View.VISIBLE);
		add_guide.setVisibility(View.GONE);
	}
	/************************************************************************************************************************************************************************************************************************
	 * 
	 * Insert New Contact in the List 
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	void insertNewContact(){

		// Builds an empty non-video contact that takes the position right after the shown one.
		// Example: the shown contact is at index 1 with order 1 in a list of 4. The new row gets
		// order 2 and is inserted at index 2, and the contacts now at indices 3 and 4 get orders 3
		// and 4.
		ContactObject co=new ContactObject();
		co.setLId(TemporaryData.listContactList.get(currentListIndex).getId() );
		co.setName("");
		co.setOrder(orderCurrentContact+1);
		co.setPhone("");
		co.setPhoto("");
		co.setRecordingName("");
		co.setRecordingFilePath("");
		co.setType(0);
		ContactsTableOperations cto =new ContactsTableOperations(this);
		cto.open();
		long id= cto.insertContact(co);
		cto.close();


		// On a failed insert (-1) nothing is added, and the call at the end just reloads the shown
		// contact.
		if(id!=-1){

			Log.v(TAG, "New contact will be inserted next to contact index "+currentContactIndex);
			currentContactIndex++;
			contact_name.setText("");
			contact_phone.setText("");
			recording_name.setText("");
			file_path_recording="";
			updated_file_path_recording="";
		    imageURI="";
		    updatedImageURI="";
		    io.fillContactImage("",imgContact,getApplicationContext());
			orderNumber.setText(""+(orderCurrentContact+1));
			orderCurrentContact++;
			co.setId(id);
			Log.v(TAG, "New contact's row id "+id);
			TemporaryData.listContacts.add(currentContactIndex,co);

			Log.v(TAG, "Contact Inserted on position "+currentContactIndex);

			Toast.makeText(this, R.string.new_contact_inserted, Toast.LENGTH_SHORT).show();
			// Only contacts after the new one need their order raised; when it was added at the
			// end the range is empty and the shift is skipped.
			if(TemporaryData.listContacts.size()>0){
				if(currentContactIndex<TemporaryData.listContacts.size()-1){
					updateOverOrderChange(currentContactIndex+1,TemporaryData.listContacts.size()-1,1);
					onInformationChanged();
				}

			}
		}

		// Reloads the fields from the contact at currentContactIndex, which is the new one after a
		// successful insert, and ends in navigation mode.
		updateControlsInformation();

	}









	/************************************************************************************************************************************************************************************************************************
	 * 
	 * Delete Contect Details 
	 * 
	 *************************************************************************************************************************************************************************************************************************/

	void deleteContactDetails(){

		// The database helper is opened before the dialog and closed in the Yes handler; No only
		// dismisses the dialog.
		final ContactsTableOperations cto=new ContactsTableOperations(this);
		cto.open();


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm_deletion);
		builder.setMessage(R.string.sure_you_want_to_delete);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row is deleted first; the shared list is adjusted only when deleteContact
				// reports success.
				long c_id= TemporaryData.listContacts.get(currentContactIndex).getId();
				boolean r=cto.deleteContact(c_id);
				Log.v(TAG, "Contact deleted in db with index "+currentContactIndex);

				if(r){
					// First contact: if others remain, remove it and lower every later order by
					// one. If it was the only one, a fresh empty contact replaces it, so the list
					// never stays empty.
					if(currentContactIndex==0){
						if(TemporaryData.listContacts.size()>1){
							TemporaryData.listContacts.remove(currentContactIndex);
							updateOverOrderChange(currentContactIndex, TemporaryData.listContacts.size()-1, -1);
							updateControlsInformation();
						}

						else if(TemporaryData.listContacts.size()==1){
							TemporaryData.listContacts.remove(currentContactIndex);
							insertFirstContactInList();
						}
					}
					else if(currentContactIndex==TemporaryData.listContacts.size()-1){
						TemporaryData.listContacts.remove(TemporaryData.listContacts.size()-1);
						currentContactIndex--;
						updateControlsInformation();
					}

					else{

						// Middle contact: the following contacts close the gap, e.g. removing
						// index 2 of 5 turns orders 3 and 4 into 2 and 3. The contact that slid
						// into index 2 is then shown and written back through
						// updateContactDetails.
						if(currentContactIndex>0){
							TemporaryData.listContacts.remove(currentContactIndex);
							updateOverOrderChange(currentContactIndex, TemporaryData.listContacts.size()-1, -1);
							updateControlsInformation();
							updateContactDetails();
						}

					}
				}

				cto.close();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();


	}





	/************************************************************************************************************************************************************************************************************************
	 * 
	 * update Contect Details 
	 * 
	 *************************************************************************************************************************************************************************************************************************/
	void updateContactDetails(){

		Log.v(TAG,"Updating Contact with currentContectIndex "+currentContactIndex+" and "+orderCurrentContact);

		// Copies every on-screen value into the list entry before it is written to the database,
		// including the pending order, photo, recording path and type.
		TemporaryData.listContacts.get(currentContactIndex).setName(contact_name.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex).setPhone(contact_phone.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex).setPhoto(updatedImageURI);
		TemporaryData.listContacts.get(currentContactIndex).setOrder(orderCurrentContact);
		TemporaryData.listContacts.get(currentContactIndex).setRecordingName(recording_name.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex).setRecordingFilePath(updated_file_path_recording);
		TemporaryData.listContacts.get(currentContactIndex).setType(isAudio);
		list_size.setText("/"+TemporaryData.listContacts.size());

		currentContactObject= TemporaryData.listContacts.get(currentContactIndex);

		ContactsTableOperations cto =new ContactsTableOperations(this);
		cto.open();

		boolean r=cto.updateContact(currentContactObject);
		cto.close();

		if(r){
			
			// Moves the entry to its new index, so its list position matches the saved order.
			TemporaryData.listContacts.remove(currentContactIndex); 
			TemporaryData.listContacts.add(orderCurrentContact, currentContactObject);
			Log.v(TAG, "Contact has been shifted in contactList from position "+currentContactIndex+" to position "+orderCurrentContact);

			// Moved to a lower order: the contacts it jumped over move one place back. Example:
			// index 3 set to order 1 in a list of 5; the contacts now at indices 2 and 3 go from
			// orders 1 and 2 to 2 and 3.
			if(orderCurrentContact<currentContactIndex){

				Log.v(TAG, "Updating order of contacts from Index "+(orderCurrentContact+1)+" to "+currentContactIndex);
				updateOverOrderChange((orderCurrentContact+1), currentContactIndex, 1);

			}
			else if(orderCurrentContact>currentContactIndex){

				// Moved to a higher order: the contacts it passed move one place forward. Example:
				// index 1 set to order 3; the contacts now at indices 1 and 2 go from orders 2 and
				// 3 to 1 and 2.
				Log.v(TAG, "Updating order of contacts from Index "+currentContactIndex+" to "+(orderCurrentContact-1));
				updateOverOrderChange(currentContactIndex, (orderCurrentContact-1), -1);

			}

			Toast.makeText(this, R.string.entry_updated, Toast.LENGTH_SHORT).show();



		}

		// The shown contact follows the entry to its new index, and the reload ends in navigation
		// mode.
		currentContactIndex=orderCurrentContact;
		updateControlsInformation();

	}


	/**
	 * Stores the reported playing state. When playback has ended, it restores the Play label and
	 * icon and re-enables recording.
	 */
	@Override
	public void updateStateofAudioControls(boolean isSoundPlaying) {
		this.isSoundPlaying = isSoundPlaying;
		if(!isSoundPlaying)
		{
			playNstop.setText(R.string.play);
			playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0,0,0);
			record_start_stop.setEnabled(true);
		}
	}

	/**
	 * Shows the move buttons and hides the other controls while the order is being changed.
	 */
	public void showMoveButtons(){
		ImageView move_right = (ImageView) findViewById(R.id.move_right);
		ImageView move_left = (ImageView) findViewById(R.id.move_left);
		
		move_right.setVisibility(View.VISIBLE);
		move_left.setVisibility(View.VISIBLE);
		move_guide.setVisibility(View.VISIBLE);

		add_guide.setVisibility(View.GONE);
		add_remove_layout.setVisibility(View.GONE);
		update_buttons.setVisibility(View.VISIBLE);
		nav_buttons.setVisibility(View.GONE);
		
		// INVISIBLE keeps these views' space in the layout, unlike GONE, so the layout does not
		// shift while in reorder mode.
		exitButton.setVisibility(View.INVISIBLE);
		more_features.setVisibility(View.INVISIBLE);
		currentContactList.setVisibility(View.INVISIBLE);
		ViewGroup play_rec_layout=(ViewGroup) findViewById(R.id.play_rec_layout);
		play_rec_layout.setVisibility(View.INVISIBLE);
	
		// The photo cannot be changed while in reorder mode.
		imgContact.setClickable(false);

	}
	/**
	 * Leaves reorder mode by undoing each visibility change that showMoveButtons made, shows the
	 * add guide, and makes the photo clickable again.
	 */
	public void hideMoveButtons(){

		ImageView move_right = (ImageView) findViewById(R.id.move_right);
		ImageView move_left = (ImageView) findViewById(R.id.move_left);
		
		move_right.setVisibility(View.GONE);
		move_left.setVisibility(View.GONE);
		move_guide.setVisibility(View.GONE);
		add_guide.setVisibility(View.VISIBLE);
		add_remove_layout.setVisibility(View.VISIBLE);
		update_buttons.setVisibility(View.GONE);
		nav_buttons.setVisibility(View.VISIBLE);
		
		exitButton.setVisibility(View.VISIBLE);
		more_features.setVisibility(View.VISIBLE);
		currentContactList.setVisibility(View.VISIBLE);
		ViewGroup play_rec_layout=(ViewGroup) findViewById(R.id.play_rec_layout);
		play_rec_layout.setVisibility(View.VISIBLE);
	

		
		imgContact.setClickable(true);
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stops and releases the player shared through HomeActivity, but only when it is playing.
		if(HomeActivity.mPlayerSubApp.isPlaying()){
			HomeActivity.mPlayerSubApp.stop();
			HomeActivity.mPlayerSubApp.release();
		}
		// Reloads the fields from the stored contact, so edits not saved with Update are replaced
		// when the activity stops; for a video contact this call also starts the video again.
		updateControlsInformation();

	}
	/**
	 * Reads the file path from the DATA column of the first row that the content Uri resolves to.
	 * When the query yields no cursor, it falls back to the Uri's own path, as getAudioFilePath does.
	 */
	public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Video.Media.DATA };
        // The DATA column holds the file path that is later stored as the recording path and
        // parsed back with Uri.parse for playback.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null)
            return contentUri.getPath();
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
