/*
 * An Android screen for editing one quiz contact list. It loads the list's contacts into the
 * shared TemporaryData.listContacts and shows one contact at a time. The user can edit its name,
 * three answer labels with click counts, the chosen option, a photo and a voice recording, and the
 * changes are saved through ContactsTableOperations. Each contact's phone column holds seven
 * colon-separated fields: parseContentWithUpdatingControls spreads them over the controls and
 * buildString packs them back. Any edit switches the layout to update/cancel through
 * onInformationChanged, and loading or saving switches it back through onInformationUpdated.
 * Insert, delete and reorder keep each contact's list position equal to its stored order by
 * shifting and saving the neighbours.
 */
package com.solrerel.mobilepremium.app.contactlistquiz;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.ContactImageActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.functionclasses.AudioOperations;
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.functionclasses.RecordingOperations;
import com.solrerel.mobilepremium.utils.AppUtility;
import com.solrerel.mobilepremium.utils.PrefManager;

public class AdminModeActivity extends Activity implements View.OnClickListener,
		AudioOperations.AudioFileCompleteListener, RadioGroup.OnCheckedChangeListener {
	Button currentContactList;
	Button addNewContact;
	Button deleteContact;
	ImageView moveLeft;
	ImageView moveRight;
	Button nextContact;
	Button previousContact;
	ImageButton imgContact;
	TextView orderNumber;
	ImageButton exitButton;
	ImageButton more_features;

	EditText contact_name;
	EditText contact_phone;
	Button update;
	Button cancel;

	ViewGroup nav_buttons;
	ViewGroup update_buttons;
	ViewGroup nav_header_layout;
	ViewGroup play_rec_layout;
	ViewGroup add_remove_layout;
	ViewGroup extra_fields;

	Button quiz_report;

	String TAG = "ContactSwappingActivityAdmin";

	final Context c = this;

	EditText op1_label;
	EditText op2_label;
	EditText op3_label;
	String op1_label_text;
	String op2_label_text;
	String op3_label_text;

	// order variables
	int currentContactIndex;
	/**
	 * Index into TemporaryData.listContactList of the list being edited; its id is used to load
	 * contacts and to tag new ones.
	 */
	int currentListIndex;
	ListObject currentListObject;

	int scaleIm = 0;

	/**
	 * Pending zero-based position of the shown contact. orderNumber displays it plus one.
	 * move_left and move_right change only this value, and it is written to the contact and the
	 * list only by updateContactDetails.
	 */
	int orderCurrentContact;

	/**
	 * The stored version of the shown contact. detectChangesInContact compares the controls
	 * against it, and updateControlsInformation refills the controls from it.
	 */
	ContactObject currentContactObject;

	RadioButton op;

	/**
	 * Request code for ContactImageActivity; onActivityResult acts only on results carrying this
	 * code.
	 */
	static int RETRIEVE_N_SET_IMAGE_CODE = 1;
	static int PICK_SOUND_FILE_PATH_CODE = 2;

	Button record_start_stop;
	Button playNstop;
	EditText recording_name;

	Dialog d1 = null;

	TextView add_guide;
	TextView move_guide;
	TextView list_size;

	boolean imgButtonFlag = false;
	RadioGroup radioGroupOptions;
	/**
	 * Chosen answer, 1 to 3, matching the checked radio button; it is the seventh field of the
	 * encoded phone string.
	 */
	int option;

	// recording
	RecordingOperations recordingOperations;
	/**
	 * file_path_recording is the saved recording path and updated_file_path_recording is the
	 * pending one. A new recording sets only the pending path, so the two differ until the contact
	 * is saved or reloaded.
	 */
	String file_path_recording = "", updated_file_path_recording = "";
	/**
	 * Pending image URI set by onActivityResult; imageURI holds the saved one, and a difference
	 * between them counts as an unsaved change.
	 */
	String updatedImageURI = "";
	String imageURI = "";
	/**
	 * Kept in step with the results of ao's start and stop calls and with
	 * updateStateofAudioControls, so the play button knows whether to start or stop.
	 */
	boolean isSoundPlaying = false;
	ImageOperations io;
	AudioOperations ao;

	Boolean isRecording = false;
	Chronometer recordingMeter;
	TextView op1_clicks, op2_clicks, op3_clicks;
	String op1_clicks_text, op2_clicks_text, op3_clicks_text;
	PrefManager pm;
	SharedPreferences sp;

	/**
	 * Builds the screen in one of three ways: from saved instance state after recreation, or from
	 * the database for the list chosen by the launching screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "In onCreate Method");
		pm = new PrefManager(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_admin_mode);
		recordingOperations = new RecordingOperations();
		io = new ImageOperations(this);
		ao = new AudioOperations(this);
		initializeControls();
		Boolean flag = true;

		Bundle extras = getIntent().getExtras();
		// The launching screen's code selects which stored list id to open: FIRST_ACTIVITY uses
		// the default list and LIST_MANAGING_ACTIVITY uses the current list.
		int activity = extras.getInt(AppUtility.SOURCE_ACTIVITY);
		// When recreated, both shared lists, the indexes and the unsaved field values are read
		// from the bundle written by onSaveInstanceState, instead of being reloaded from the
		// database.
		if (savedInstanceState != null) {
			Log.v(TAG, "Restoring data");
			TemporaryData.listContacts = savedInstanceState
					.getParcelableArrayList(AppUtility.SAVED_CONTACT_LIST);
			TemporaryData.listContactList = savedInstanceState
					.getParcelableArrayList(AppUtility.SAVED_LIST_CONTACT_LIST);

			currentContactIndex = savedInstanceState
					.getInt(AppUtility.SAVED_CURRENT_CONTACT_INDEX);
			currentListIndex = savedInstanceState
					.getInt(AppUtility.SAVED_CURRENT_LIST_INDEX);
			orderCurrentContact = savedInstanceState
					.getInt(AppUtility.SAVED_ORDER_CURRENT_CONTACT);
			orderNumber.setText("" + (orderCurrentContact + 1));

			contact_name.setText(savedInstanceState
					.getString(AppUtility.SAVED_FILLED_CONTACT_NAME));

			String contactPhone = savedInstanceState
					.getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER);
			// The saved value is buildString output, so it refills the three labels, counts and
			// option with the unsaved answers.
			parseContentWithUpdatingControls(contactPhone);

			recording_name.setText(savedInstanceState
					.getString(AppUtility.SAVED_FILLED_RECORDING_NAME));
			file_path_recording = savedInstanceState
					.getString(AppUtility.SAVED_FILLED_RECORDING_FILE_PATH);
			updated_file_path_recording = savedInstanceState
					.getString(AppUtility.SAVED_FILLED_UPDATED_RECORDING_FILE_PATH);

			imageURI = savedInstanceState
					.getString(AppUtility.SAVED_FILLED_IMAGE_URI);
			updatedImageURI = savedInstanceState
					.getString(AppUtility.SAVED_FILLED_UPDATED_IMAGE_URI);

			// Shows the pending image rather than the saved one, so an unsaved photo choice
			// survives recreation.
			io.fillContactImage(updatedImageURI, imgContact,
					getApplicationContext());

			Log.v(TAG, "Current Contact Index" + currentContactIndex);
			Log.v(TAG, "Current List Index" + currentListIndex);
			Log.v(TAG, "orderCurrentContact" + orderCurrentContact);
			Log.v(TAG,
					"Contact Name "
							+ savedInstanceState
									.getString(AppUtility.SAVED_FILLED_CONTACT_NAME));
			Log.v(TAG, "");
			Log.v(TAG,
					"Contact Number "
							+ savedInstanceState
									.getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER));

			currentListObject = TemporaryData.listContactList
					.get(currentListIndex);
			// An empty list has no contact at currentContactIndex, so the object is only taken
			// when the list has entries.
			if (TemporaryData.listContacts.size() > 0)
				currentContactObject = TemporaryData.listContacts
						.get(currentContactIndex);

			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);

			// Clearing the flag skips the refill below, which would otherwise overwrite the
			// restored unsaved values with the stored contact.
			flag = false;
		}

		else if (activity == AppUtility.FIRST_ACTIVITY) {
			currentContactIndex = 0;
			// getCurrentListIndex falls back to index 0 when the stored id is not in
			// listContactList.
			currentListIndex = getCurrentListIndex(pm.getDefaultListLT2());
			Log.v(TAG, "" + TemporaryData.listContactList.size());
			// Replaces the shared contact list with every contact stored for the selected list id.
			ContactsTableOperations cto = new ContactsTableOperations(this);
			cto.open();
			TemporaryData.listContacts = cto.getAllContactobjects(TemporaryData.listContactList
					.get(currentListIndex).getId());
			cto.close();
			currentListObject = TemporaryData.listContactList
					.get(currentListIndex);
			if (TemporaryData.listContacts.size() > 0)
				currentContactObject = TemporaryData.listContacts
						.get(currentContactIndex);

			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);
		} else if (activity == AppUtility.LIST_MANAGING_ACTIVITY) {
			currentContactIndex = 0;
			currentListIndex = getCurrentListIndex(pm.getCurrentListLT2());
			ContactsTableOperations cto = new ContactsTableOperations(this);
			cto.open();
			TemporaryData.listContacts = cto.getAllContactobjects(TemporaryData.listContactList
					.get(currentListIndex).getId());
			cto.close();
			currentListObject = TemporaryData.listContactList
					.get(currentListIndex);
			if (TemporaryData.listContacts.size() > 0)
				currentContactObject = TemporaryData.listContacts
						.get(currentContactIndex);

			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);
		}

		// The else pairs with the inner if, so a freshly loaded empty list gets a blank first
		// contact and a non-empty one shows its first contact.
		if (flag)
			if (TemporaryData.listContacts.size() > 0)
				updateControlsInformation();

			else if (TemporaryData.listContacts.size() == 0)
				insertFirstContactInList();
		// The setText calls above fire the text watchers, which call onInformationChanged; this
		// call returns the layout to navigation mode afterwards.
		onInformationUpdated();
		list_size.setText("/" + String.valueOf(TemporaryData.listContacts.size()));
	}

	/**
	 * Gives an empty list one blank contact at order 0. The default string "##:0:##:0:##:0:1"
	 * means three empty labels, zero clicks each, and option 1. The controls are reset and the
	 * contact is added at index 0 only if the database insert returns a row id other than -1.
	 */
	private void insertFirstContactInList() {
		orderCurrentContact = 0;
		currentContactIndex = 0;
		ContactObject co = new ContactObject();
		co.setLId(TemporaryData.listContactList.get(currentListIndex)
				.getId());
		co.setName("");
		co.setOrder(orderCurrentContact);
		co.setPhone("##:0:##:0:##:0:1");
		co.setPhoto("");
		co.setRecordingName("");
		co.setRecordingFilePath("");

		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		long id = cto.insertContact(co);
		cto.close();
		if (id != -1) {
			contact_name.setText("");
			contact_phone.setText("");

			String def_phone_string = "##:0:##:0:##:0:1";
			parseContentWithUpdatingControls(def_phone_string);

			recording_name.setText("");
			file_path_recording = "";
			updated_file_path_recording = "";

			imageURI = "";
			updatedImageURI = "";
			io.fillContactImage("", imgContact, getApplicationContext());
			orderNumber.setText("" + (orderCurrentContact + 1));
			co.setId(id);
			Log.v(TAG, "New contact's row id " + id);
			TemporaryData.listContacts.add(currentContactIndex, co);
			currentContactObject = TemporaryData.listContacts
					.get(currentContactIndex);
		}
		// The first call reacts to the edits made above, and the second ends the change so the
		// screen stays in navigation mode.
		onInformationChanged();
		onInformationUpdated();
	}

	/**
	 * Linear search for a list id. It returns the first matching index, or 0 when nothing matches
	 * or the list is empty; for example, ids [4, 9, 12] with list_id 9 give 1.
	 */
	int getCurrentListIndex(long list_id) {
		int index = 0;
		for (int i = 0; i < TemporaryData.listContactList.size(); i++) {
			if (list_id == TemporaryData.listContactList.get(i).getId()) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Same search over TemporaryData.listContacts by contact id, with the same fallback of 0.
	 */
	int getCurrentContactIndex(long contact_id) {
		int index = 0;
		for (int i = 0; i < TemporaryData.listContacts.size(); i++) {
			if (contact_id == TemporaryData.listContacts.get(i).getId()) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Binds every view field and listener. It must run after setContentView and before any other
	 * method touches these fields.
	 */
	void initializeControls() {
		currentContactList = (Button) findViewById(R.id.current_contact_list);
		addNewContact = (Button) findViewById(R.id.add_new_contact);
		deleteContact = (Button) findViewById(R.id.delete_contact);
		moveLeft = (ImageView) findViewById(R.id.move_left);
		moveRight = (ImageView) findViewById(R.id.move_right);
		nextContact = (Button) findViewById(R.id.next_contact);
		previousContact = (Button) findViewById(R.id.previous_contact);
		imgContact = (ImageButton) findViewById(R.id.img_contact);
		exitButton = (ImageButton) findViewById(R.id.exit_button);
		more_features = (ImageButton) findViewById(R.id.more_features);

		contact_name = (EditText) findViewById(R.id.contact_name);
		contact_phone = (EditText) findViewById(R.id.contact_phone);
		orderNumber = (TextView) findViewById(R.id.order_number);
		update = (Button) findViewById(R.id.update);
		cancel = (Button) findViewById(R.id.cancel);
		quiz_report = (Button) findViewById(R.id.quiz_report);

		op1_clicks = (TextView) findViewById(R.id.op1_clicks);
		op2_clicks = (TextView) findViewById(R.id.op2_clicks);
		op3_clicks = (TextView) findViewById(R.id.op3_clicks);

		op1_label = (EditText) findViewById(R.id.op1_label);
		op2_label = (EditText) findViewById(R.id.op2_label);
		op3_label = (EditText) findViewById(R.id.op3_label);
		radioGroupOptions = (RadioGroup) findViewById(R.id.radioGroupOptions);

		recording_name = (EditText) findViewById(R.id.recording_name);
		record_start_stop = (Button) findViewById(R.id.record_start_stop);
		playNstop = (Button) findViewById(R.id.playNstop);
		move_guide = (TextView) findViewById(R.id.move_guide);
		add_guide = (TextView) findViewById(R.id.add_guide);
		add_remove_layout = (ViewGroup) findViewById(R.id.add_remove_layout);
		play_rec_layout = (ViewGroup) findViewById(R.id.add_remove_layout);
		list_size = (TextView) findViewById(R.id.list_size);

		update_buttons = (ViewGroup) findViewById(R.id.update_buttons);
		nav_buttons = (ViewGroup) findViewById(R.id.nav_buttons);
		recordingMeter = (Chronometer) findViewById(R.id.recording_meter);

		// After any change to the order text, including setText calls made by code, the watcher
		// calls onInformationChanged, so a move through move_left or move_right brings up the
		// update/cancel buttons.
		orderNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				onInformationChanged();

			}
		});

		op1_label.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				onInformationChanged();

			}
		});

		op2_label.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				onInformationChanged();

			}
		});

		op3_label.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				onInformationChanged();

			}
		});
		contact_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				onInformationChanged();
			}
		});
		recording_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				onInformationChanged();
			}
		});

		// All these clicks go to onClick, which branches on the view id.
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

		radioGroupOptions.setOnCheckedChangeListener(this);
		quiz_report.setOnClickListener(this);

	}

	/**
	 * Dispatches every button on the screen by view id. Navigation waits until unsaved edits are
	 * gone and no recording is in progress.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Resets the shared AppUtility.SOURCE_ACTIVITY value and opens ContactImageActivity; the
		// chosen file URI comes back through onActivityResult.
		case R.id.img_contact: {

			AppUtility.SOURCE_ACTIVITY = "";
			Intent i = new Intent(this, ContactImageActivity.class);
			startActivityForResult(i, RETRIEVE_N_SET_IMAGE_CODE);
			imgButtonFlag = true;
			Log.d("activity", c.toString());

			break;
		}

		// In the premium build a contact is added only when the list already has one. Otherwise
		// the list is capped at three: with 2 contacts a third is added, and with 3 the
		// lite_is_limited toast shows.
		case R.id.add_new_contact:

			if (PrefManager.PREMIUM) {
				if(TemporaryData.listContacts.size()>0){
				insertNewContact();
				list_size.setText("/"+String.valueOf(TemporaryData.listContacts.size()));
				add_guide.setVisibility(View.VISIBLE);
				}
			} else {
				if(TemporaryData.listContacts.size()>=3)
				Toast.makeText(this, R.string.lite_is_limited,
						Toast.LENGTH_SHORT).show();
				else{
					insertNewContact();
					list_size.setText("/"+String.valueOf(TemporaryData.listContacts.size()));
					add_guide.setVisibility(View.VISIBLE);
				}
			}

			break;

		// deleteContactDetails only opens a confirmation dialog; the removal happens in its Yes
		// handler.
		case R.id.delete_contact:
			deleteContactDetails();
			list_size.setText("/"+TemporaryData.listContacts.size());
			break;

		// Refills the controls from the stored contact, discarding every pending edit, and leaves
		// move mode.
		case R.id.cancel:
			updateControlsInformation();
			hideMoveButtons();
			break;

		case R.id.update: {
			updateContactDetails();
			hideMoveButtons();
			break;
		}

		// Reordering needs at least two contacts; with one, a toast explains why move mode does
		// not open.
		case R.id.change_order_layout_pos:
			if (TemporaryData.listContacts.size() > 1) {
				showMoveButtons();
			} else {
				Toast.makeText(this, getString(R.string.cannot_change_position),
						Toast.LENGTH_SHORT).show();
			}

			break;

		// Lowers the pending order down to a minimum of 0; the order text changes, so its watcher
		// switches to update mode.
		case R.id.move_left:
			if (orderCurrentContact > 0) {
				orderCurrentContact--;
				orderNumber.setText("" + (orderCurrentContact + 1));
			}
			break;

		// Raises the pending order up to size − 1; for example, with 4 contacts the highest
		// position shown is 4.
		case R.id.move_right:
			if (orderCurrentContact < TemporaryData.listContacts.size() - 1) {
				orderCurrentContact++;
				orderNumber.setText("" + (orderCurrentContact + 1));
			}
			break;

		// Does nothing while detectChangesInContact finds unsaved edits, and shows a toast during
		// recording. Any playing sound is stopped first so the play button and record button are
		// reset before the next contact loads.
		case R.id.next_contact:
			if (!detectChangesInContact()) {
				if (currentContactIndex < TemporaryData.listContacts.size() - 1) {
					if (isRecording) {
						Toast.makeText(getBaseContext(),
								R.string.recording_in_progress,
								Toast.LENGTH_SHORT).show();
					} else {
						// if audio file is playing then stop it first
						if (isSoundPlaying) {
							isSoundPlaying = ao.stopPlayingSoundFile();
							if (!isSoundPlaying) {
								playNstop.setText(getString(R.string.play));
								playNstop
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.play48_8, 0, 0, 0);
								record_start_stop.setEnabled(true);
							}
						}
						Log.v(TAG,
								"Moving to next contact from current Contact index "
										+ currentContactIndex);
						currentContactIndex++;
						updateControlsInformation();
					}

				}
			}
			break;

		case R.id.previous_contact:
			// Same guards as next_contact, stepping back one index with a lower limit of 0.
			if (!detectChangesInContact()) {
				if (currentContactIndex > 0) {
					if (isRecording) {
						Toast.makeText(getBaseContext(),
								R.string.recording_in_progress,
								Toast.LENGTH_SHORT).show();
					} else {

						// if audio file is playing then stop it first
						if (isSoundPlaying) {
							isSoundPlaying = ao.stopPlayingSoundFile();
							if (!isSoundPlaying) {
								playNstop.setText(getString(R.string.play));
								playNstop
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.play48_8, 0, 0, 0);
								record_start_stop.setEnabled(true);
							}
						}
						Log.v(TAG,
								"Moving to Previous contact from current Contact index "
										+ currentContactIndex);
						currentContactIndex--;
						updateControlsInformation();
					}
				}
			}
			break;

		case R.id.exit_button:
			// Stops playback before the screen finishes, so playback does not continue after it.
			if (isSoundPlaying) {
				isSoundPlaying = ao.stopPlayingSoundFile();
			}
			finish();
			break;

		case R.id.more_features:
			Toast.makeText(this, R.string.more_features_in_the_next_version,
					Toast.LENGTH_SHORT).show();
			break;

		case R.id.current_contact_list:

			// Stores the current list id with pm.setCurrentListLT2, which onCreate reads back when
			// it is started from LIST_MANAGING_ACTIVITY.
			pm.setCurrentListLT2(TemporaryData.listContactList.get(
					currentListIndex).getId());

			Intent intent = new Intent(this, ListManagingActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.record_start_stop:
			// Starting requires writable external storage. The new file path becomes the pending
			// recording path before recording starts. On success, every section except the
			// recording controls and meter is hidden and the image button stops responding, so the
			// user cannot leave the contact mid-recording.
			if (!isRecording) {
				if (recordingOperations.isExternalStorageWritable()) {
					String file_name = recordingOperations.getPathofNewRecording();
					updated_file_path_recording = file_name;
					isRecording = recordingOperations.startRecord(file_name,
							recordingMeter);
					if (isRecording) {
						playNstop.setEnabled(false);
						record_start_stop.setText(getString(R.string.stop));
						record_start_stop
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.stop48_8, 0, 0, 0);
						playNstop.setVisibility(View.GONE);
						recordingMeter.setVisibility(View.VISIBLE);

						imgContact.setClickable(false);

						ViewGroup recording_meter_layout = (ViewGroup) findViewById(R.id.recording_meter_layout);
						recording_meter_layout.setVisibility(View.VISIBLE);

						record_start_stop
								.setBackgroundResource(R.drawable.button_selector_black);
						nav_buttons.setVisibility(View.GONE);
						update_buttons.setVisibility(View.GONE);
						add_remove_layout = (ViewGroup) findViewById(R.id.add_remove_layout);
						add_remove_layout.setVisibility(View.GONE);
						nav_header_layout = (ViewGroup) findViewById(R.id.nav_header_layout);
						nav_header_layout.setVisibility(View.GONE);

						extra_fields = (ViewGroup) findViewById(R.id.extra_fields);
						extra_fields.setVisibility(View.GONE);

						ViewGroup play_rec_layout = (ViewGroup) findViewById(R.id.play_rec_layout);
						play_rec_layout
								.setBackgroundResource(R.drawable.gray);

						ViewGroup play_layout = (ViewGroup) findViewById(R.id.play_layout);
						play_layout.setVisibility(View.GONE);

					}
				}
			} else {
				// Once stopRecord reports it has stopped, the hidden sections come back and
				// onInformationChanged offers update/cancel so the new recording can be saved or
				// dropped.
				isRecording = recordingOperations.stopRecord(recordingMeter);
				if (!isRecording) {
					playNstop.setEnabled(true);
					playNstop.setVisibility(View.VISIBLE);
					recordingMeter.setVisibility(View.GONE);

					record_start_stop.setText(getString(R.string.rec));
					record_start_stop.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.rec48_8_whitecirle, 0, 0, 0);
					imgContact.setClickable(true);

					ViewGroup recording_meter_layout = (ViewGroup) findViewById(R.id.recording_meter_layout);
					recording_meter_layout.setVisibility(View.GONE);
					record_start_stop
							.setBackgroundResource(R.drawable.button_selector_6);
					nav_buttons.setVisibility(View.VISIBLE);
					update_buttons.setVisibility(View.VISIBLE);
					add_remove_layout = (ViewGroup) findViewById(R.id.add_remove_layout);
					add_remove_layout.setVisibility(View.VISIBLE);
					nav_header_layout = (ViewGroup) findViewById(R.id.nav_header_layout);
					nav_header_layout.setVisibility(View.VISIBLE);

					extra_fields = (ViewGroup) findViewById(R.id.extra_fields);
					extra_fields.setVisibility(View.VISIBLE);

					ViewGroup play_rec_layout = (ViewGroup) findViewById(R.id.play_rec_layout);
					play_rec_layout.setBackgroundResource(R.drawable.black);

					ViewGroup play_layout = (ViewGroup) findViewById(R.id.play_layout);
					play_layout.setVisibility(View.VISIBLE);

					onInformationChanged();
				}
			}

			break;

		case R.id.playNstop:
			// Plays the pending recording path, which is a newly recorded file when there is one.
			// Record is disabled while sound plays.
			if (!isSoundPlaying) {
				isSoundPlaying = ao
						.startPlayingSoundFile(updated_file_path_recording);
				if (isSoundPlaying) {
					playNstop.setText(getString(R.string.stop));
					playNstop.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.stop48_8, 0, 0, 0);

					record_start_stop.setEnabled(false);
				}

			} else {
				isSoundPlaying = ao.stopPlayingSoundFile();
				if (!isSoundPlaying) {
					playNstop.setText(getString(R.string.play));
					playNstop.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.play48_8, 0, 0, 0);

					record_start_stop.setEnabled(true);
				}
			}

			break;

		case R.id.quiz_report: {
			// Stores the current list id in the same way as current_contact_list before opening
			// QuizReportActivity.
			pm.setCurrentListLT2(TemporaryData.listContactList.get(
					currentListIndex).getId());

			Intent i = new Intent(this, QuizReportActivity.class);
			startActivity(i);

			finish();
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Returns true when any control differs from the stored contact: name, encoded answers,
	 * recording name, recording path, order or image. The checks form an else-if chain, so only
	 * the first difference found is logged.
	 */
	boolean detectChangesInContact() {
		boolean flag = false;
		if (!currentContactObject.getName().equals(
				contact_name.getText().toString())) {
			Log.v(TAG, "contact names is changed");
			flag = true;
		} else if (!currentContactObject.getPhone().equals(buildString())) {
			Log.v(TAG, "Stored " + currentContactObject.getPhone());
			Log.v(TAG, "Updated " + buildString());
			Log.v(TAG, "contact number is changed");
			flag = true;

		} else if (!currentContactObject.getRecordingName().equals(
				recording_name.getText().toString())) {
			Log.v(TAG, "Recording Name is changed");
			flag = true;
		} else if (!updated_file_path_recording.equals(file_path_recording)) {
			Log.v(TAG, "RecordingFilePath is changed");
			flag = true;

		} else if (currentContactObject.getOrder() != orderCurrentContact) {
			Log.v(TAG, "contact order is changed");
			flag = true;
		}

		else if (!updatedImageURI.equals(imageURI)) {
			Log.v(TAG, "contact names is changed");
			flag = true;
		}

		Log.v(TAG, "In Detecting changes. Changes Detected - " + flag);
		return flag;
	}

	/**
	 * Requires currentContactIndex to be within listContacts. It copies the stored contact into
	 * every control and sets both pending paths equal to the stored ones, so
	 * detectChangesInContact returns false right afterwards. Play is enabled only when a recording
	 * path is stored.
	 */
	void updateControlsInformation() {
		Log.v(TAG, "Updating Controls Information");
		currentContactObject = TemporaryData.listContacts
				.get(currentContactIndex);
		orderCurrentContact = (int) currentContactObject.getOrder();
		orderNumber.setText("" + (orderCurrentContact + 1));

		contact_name.setText(currentContactObject.getName());
		// contact_phone receives the raw encoded string; the parse below fills the label, count
		// and radio controls that carry its fields.
		contact_phone.setText(currentContactObject.getPhone());

		String contactPhone = currentContactObject.getPhone();
		parseContentWithUpdatingControls(contactPhone);

		recording_name.setText(currentContactObject.getRecordingName());
		file_path_recording = currentContactObject.getRecordingFilePath();
		updated_file_path_recording = file_path_recording;

		if (!file_path_recording.equals("")) {
			playNstop.setEnabled(true);

		}

		else {
			playNstop.setEnabled(false);

		}

		imageURI = currentContactObject.getPhoto();
		updatedImageURI = imageURI;

		io.fillContactImage(imageURI, imgContact, getApplicationContext());

		// The setText calls above fired the watchers, so this puts the layout back into navigation
		// mode.
		onInformationUpdated();

		list_size.setText("/"+TemporaryData.listContacts.size());
	}

	/**
	 * Writes the keys that onCreate reads on recreation. The answer fields are saved as one
	 * buildString value, so unsaved labels and option are kept.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(TAG, "In onsaveInstanceState");
		Log.v(TAG, "saving instance of activity");

		outState.putParcelableArrayList(AppUtility.SAVED_CONTACT_LIST,
				TemporaryData.listContacts);
		outState.putParcelableArrayList(AppUtility.SAVED_LIST_CONTACT_LIST,
				TemporaryData.listContactList);
		outState.putInt(AppUtility.SAVED_CURRENT_CONTACT_INDEX,
				currentContactIndex);
		outState.putInt(AppUtility.SAVED_CURRENT_LIST_INDEX, currentListIndex);
		outState.putInt(AppUtility.SAVED_ORDER_CURRENT_CONTACT,
				orderCurrentContact);
		outState.putParcelable(AppUtility.SAVED_CURRENT_CONTACT_OBJECT,
				currentContactObject);
		outState.putString(AppUtility.SAVED_FILLED_CONTACT_NAME, contact_name
				.getText().toString());
		outState.putString(AppUtility.SAVED_FILLED_CONTACT_NUMBER,
				buildString());

		outState.putString(AppUtility.SAVED_FILLED_IMAGE_URI, imageURI);
		outState.putString(AppUtility.SAVED_FILLED_UPDATED_IMAGE_URI,
				updatedImageURI);

		outState.putString(AppUtility.SAVED_FILLED_RECORDING_NAME,
				recording_name.getText().toString());
		outState.putString(AppUtility.SAVED_FILLED_RECORDING_FILE_PATH,
				file_path_recording);
		outState.putString(AppUtility.SAVED_FILLED_UPDATED_RECORDING_FILE_PATH,
				updated_file_path_recording);

		Log.v(TAG, "Current Contact Index" + currentContactIndex);
		Log.v(TAG, "Current List Index" + currentListIndex);
		Log.v(TAG, "orderCurrentContact" + orderCurrentContact);
		Log.v(TAG, "Contact Name " + contact_name.getText().toString());
		Log.v(TAG, "");
		Log.v(TAG, "Contact Number " + buildString());
	}

	/**
	 * Adds updateFactor to the order of each contact at list indexes startIdx through endIdx
	 * inclusive, and saves each row with its own open/close. Example: after an insert at index 2
	 * in a list of 5, the range 3..4 gets +1. When startIdx > endIdx the loop does nothing.
	 */
	void updateOverOrderChange(int startIdx, int endIdx, int updateFactor) {
		Log.v(TAG, "Updating order of other contacts");
		Log.v(TAG, "Start index is " + startIdx + ", End index is " + endIdx
				+ ", List size is " + TemporaryData.listContacts.size());
		for (int i = startIdx; i <= endIdx; i++) {
			Log.v(TAG, "Updating order of element with index-" + i + "to"
					+ (TemporaryData.listContacts.get(i).getOrder() + updateFactor));
			TemporaryData.listContacts.get(i).setOrder(
					TemporaryData.listContacts.get(i).getOrder() + updateFactor);
			ContactObject co = TemporaryData.listContacts.get(i);
			ContactsTableOperations cto = new ContactsTableOperations(this);
			cto.open();
			cto.updateContact(co);
			cto.close();

		}

	}

	/**
	 * Only a successful image request is handled. The URI is kept as pending and shown, and the
	 * contact is saved only on update.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == RETRIEVE_N_SET_IMAGE_CODE) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				Log.v(TAG, "In cnActivityResult");
				Bundle extras = data.getExtras();
				updatedImageURI = extras.getString(AppUtility.FILE_URI);
				io.fillContactImage(updatedImageURI, imgContact,
						getApplicationContext());
				onInformationChanged();
			}
		}
	}

	/**
	 * Resolves a content URI through the MediaStore DATA column of the first row. It returns null
	 * for a null URI and falls back to uri.getPath() when the query gives no cursor.
	 */
	public String getAudioFilePath(Uri uri) {
		if (uri == null) {
			return null;
		}

		String[] projection = { MediaStore.Images.Media.DATA };

		// Get the cursor
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		// Retrieve the column index for the data that we need
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			cursor.moveToFirst();

			return cursor.getString(column_index);
		}

		return uri.getPath();
	}

	/**
	 * Makes delete, move and both navigation buttons ignore taps; activateControls below restores
	 * them.
	 */
	void deactivateControls() {
		Log.v(TAG, "Deactivating Controls");
		deleteContact.setClickable(false);
		moveLeft.setClickable(false);
		moveRight.setClickable(false);
		previousContact.setClickable(false);
		nextContact.setClickable(false);
	}

	void activateControls() {
		Log.v(TAG, "Activating Controls");
		deleteContact.setClickable(true);
		moveLeft.setClickable(true);
		moveRight.setClickable(true);
		previousContact.setClickable(true);
		nextContact.setClickable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "In onDestroy");
		// A recording or playback still running when the screen goes is stopped and released.
		if (isRecording)
			isRecording = recordingOperations.stopRecord(recordingMeter);
		if (isSoundPlaying)
			isSoundPlaying = ao.stopPlayingSoundFile();
	}

	/**
	 * Enters edit mode: it hides navigation and add/remove and shows update/cancel. add_guide
	 * appears only while move_guide is hidden, so the two guides are never shown together.
	 */
	void onInformationChanged() {
		if (move_guide.getVisibility() != View.VISIBLE)
			add_guide.setVisibility(View.VISIBLE);
		nav_buttons.setVisibility(View.GONE);
		update_buttons.setVisibility(View.VISIBLE);
		add_remove_layout.setVisibility(View.GONE);
	}

	/**
	 * Leaves edit mode, the reverse of onInformationChanged; both button groups are looked up
	 * again by id before their visibility is changed.
	 */
	void onInformationUpdated() {
		update_buttons = (ViewGroup) findViewById(R.id.update_buttons);
		update_buttons.setVisibility(View.GONE);
		nav_buttons = (ViewGroup) findViewById(R.id.nav_buttons);
		nav_buttons.setVisibility(View.VISIBLE);

		add_remove_layout.setVisibility(View.VISIBLE);
		add_guide.setVisibility(View.GONE);
	}

	/**
	 * Inserts a blank contact just after the shown one. Example: with 4 contacts and the shown one
	 * at index 1 with order 1, the new row gets order 2 and list index 2, and the old contacts now
	 * at indexes 3..4 are shifted to orders 3 and 4.
	 */
	void insertNewContact() {
		ContactObject co = new ContactObject();
		co.setLId(TemporaryData.listContactList.get(currentListIndex)
				.getId());
		co.setName("");
		co.setOrder(orderCurrentContact + 1);
		co.setPhone("##:0:##:0:##:0:1");
		co.setPhoto("");
		co.setRecordingName("");
		co.setRecordingFilePath("");

		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		long id = cto.insertContact(co);
		cto.close();
		if (id != -1) {
			Log.v(TAG,
					"New contact will be inserted next to contact index "
							+ currentContactIndex);
			currentContactIndex++;
			contact_name.setText("");
			contact_phone.setText("");
			String def_phone_string = "##:0:##:0:##:0:1";
			parseContentWithUpdatingControls(def_phone_string);
			recording_name.setText("");
			file_path_recording = "";
			updated_file_path_recording = "";

			imageURI = "";
			updatedImageURI = "";
			io.fillContactImage("", imgContact, getApplicationContext());
			// The one-based text uses the old order, which equals the new contact's zero-based
			// order plus one, before the value is incremented.
			orderNumber.setText("" + (orderCurrentContact + 1));
			orderCurrentContact++;
			co.setId(id);
			Log.v(TAG, "New contact's row id " + id);
			TemporaryData.listContacts.add(currentContactIndex, co);
			Log.v(TAG, "Contact Inserted on position "
					+ currentContactIndex);
			Toast.makeText(this, R.string.new_contact_inserted,
					Toast.LENGTH_SHORT).show();
			// Only contacts after the new one need their orders shifted; an insert at the end
			// skips this step.
			if (TemporaryData.listContacts.size() > 0
					&& currentContactIndex < TemporaryData.listContacts
							.size() - 1) {
				updateOverOrderChange(currentContactIndex + 1,
						TemporaryData.listContacts.size() - 1, 1);

				onInformationChanged();

			}
		}

		// Runs even when the insert fails; the index is then unchanged and the shown contact is
		// reloaded.
		updateControlsInformation();
	}

	/**
	 * Asks for confirmation, then deletes the shown contact from the database and from the list.
	 * After deletion, the order of the remaining contacts is brought back in line with their list
	 * positions.
	 */
	void deleteContactDetails() {
		final ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.confirm_deletion));
		builder.setMessage(getString(R.string.sure_you_want_to_delete));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						long c_id = TemporaryData.listContacts.get(
								currentContactIndex).getId();
						boolean r = cto.deleteContact(c_id);
						Log.v(TAG, "Contact deleted in db with index "
								+ currentContactIndex);
						if (r) {
							// First contact with others after it: remove it and lower the order of
							// every remaining contact by one, then show the new first contact.
							if (currentContactIndex == 0
									&& TemporaryData.listContacts.size() > 1) {
								TemporaryData.listContacts
										.remove(currentContactIndex);
								updateOverOrderChange(currentContactIndex,
										TemporaryData.listContacts.size() - 1,
										-1);
								updateControlsInformation();
							} else if (currentContactIndex == 0
									&& TemporaryData.listContacts.size() == 1) {
								TemporaryData.listContacts
										.remove(currentContactIndex);
								insertFirstContactInList();
							} else if (currentContactIndex == TemporaryData.listContacts
									.size() - 1) {
								TemporaryData.listContacts
										.remove(TemporaryData.listContacts
												.size() - 1);
								currentContactIndex--;
								updateControlsInformation();
							}

							else if (currentContactIndex > 0) {
								TemporaryData.listContacts
										.remove(currentContactIndex);
								updateOverOrderChange(currentContactIndex,
										TemporaryData.listContacts.size() - 1,
										-1);
								updateControlsInformation();
								updateContactDetails();
							}
						}
						cto.close();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Copies the controls into the contact at currentContactIndex and saves it. On success, the
	 * contact is moved in the list to its new order, and the contacts it passed are shifted and
	 * saved. The screen then shows it at its new index.
	 */
	void updateContactDetails() {
		Log.v(TAG, "Updating Contact with currentContectIndex "
				+ currentContactIndex + " and " + orderCurrentContact);
		TemporaryData.listContacts.get(currentContactIndex).setName(
				contact_name.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex).setPhone(
				buildString());

		TemporaryData.listContacts.get(currentContactIndex).setPhoto(
				updatedImageURI);
		TemporaryData.listContacts.get(currentContactIndex).setOrder(
				orderCurrentContact);
		TemporaryData.listContacts.get(currentContactIndex)
				.setRecordingName(recording_name.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex)
				.setRecordingFilePath(updated_file_path_recording);
		list_size.setText("/"+TemporaryData.listContacts.size());
		currentContactObject = TemporaryData.listContacts
				.get(currentContactIndex);
		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		boolean r = cto.updateContact(currentContactObject);
		cto.close();
		if (r) {
			TemporaryData.listContacts.remove(currentContactIndex);
			TemporaryData.listContacts.add(orderCurrentContact,
					currentContactObject);
			Log.v(TAG, "Contact has been shifted in contactList from "
					+ "position " + currentContactIndex + " to position "
					+ orderCurrentContact);
			// Moving up, for example from index 3 to order 1: the old indexes 1 and 2 now sit at 2
			// and 3, so the range orderCurrentContact+1..currentContactIndex gets +1.
			if (orderCurrentContact < currentContactIndex) {
				Log.v(TAG, "Updating order of contacts from Index "
						+ (orderCurrentContact + 1) + " to "
						+ currentContactIndex);
				updateOverOrderChange(orderCurrentContact + 1,
						currentContactIndex, 1);

			} else if (orderCurrentContact > currentContactIndex) {
				Log.v(TAG, "Updating order of contacts from Index "
						+ currentContactIndex + " to "
						+ (orderCurrentContact - 1));
				updateOverOrderChange(currentContactIndex,
						orderCurrentContact - 1, -1);
			}
			Toast.makeText(this, R.string.entry_updated,
					Toast.LENGTH_SHORT).show();

		}
		// Moves the index to the new position even when the update fails, then reloads the
		// controls from the list.
		currentContactIndex = orderCurrentContact;
		updateControlsInformation();

	}

	/**
	 * AudioOperations calls this when playback changes state; when sound has stopped, the play
	 * button is reset and recording is allowed again.
	 */
	@Override
	public void updateStateofAudioControls(boolean isSoundPlaying) {
		this.isSoundPlaying = isSoundPlaying;
		if (!isSoundPlaying) {
			playNstop.setText(getString(R.string.play));
			playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0,
					0, 0);
			record_start_stop.setEnabled(true);
		}
	}

	/**
	 * Enters move mode: it shows the arrows and move guide and hides the answers, navigation,
	 * add/remove, recording section and header buttons. The image stops responding, so the only
	 * way out is update or cancel.
	 */
	public void showMoveButtons() {
		ImageView move_right = (ImageView) findViewById(R.id.move_right);
		ImageView move_left = (ImageView) findViewById(R.id.move_left);

		ViewGroup user_answers = (ViewGroup) findViewById(R.id.user_answers);
		user_answers.setVisibility(View.GONE);

		move_right.setVisibility(View.VISIBLE);
		move_left.setVisibility(View.VISIBLE);

		move_guide.setVisibility(View.VISIBLE);
		add_guide.setVisibility(View.GONE);

		add_remove_layout.setVisibility(View.GONE);
		update_buttons.setVisibility(View.VISIBLE);
		nav_buttons.setVisibility(View.GONE);

		exitButton.setVisibility(View.INVISIBLE);
		more_features.setVisibility(View.INVISIBLE);
		currentContactList.setVisibility(View.INVISIBLE);

		ViewGroup play_rec_layout = (ViewGroup) findViewById(R.id.play_rec_layout);
		play_rec_layout.setVisibility(View.GONE);

		imgContact.setClickable(false);

	}

	/**
	 * Leaves move mode by restoring the answers, arrows, guides, navigation and header buttons
	 * hidden by showMoveButtons.
	 */
	public void hideMoveButtons() {
		ImageView move_right = (ImageView) findViewById(R.id.move_right);
		ImageView move_left = (ImageView) findViewById(R.id.move_left);

		ViewGroup user_answers = (ViewGroup) findViewById(R.id.user_answers);
		user_answers.setVisibility(View.VISIBLE);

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

		imgContact.setClickable(true);
		TextView move_guide = (TextView) findViewById(R.id.move_guide);
		move_guide.setVisibility(View.GONE);
	}

	/**
	 * Splits the encoded string at each colon into seven fields: label, clicks, label, clicks,
	 * label, clicks, option. "##" stands for an empty label. Example: "##:0:##:0:##:0:1" gives
	 * three empty labels, zero clicks each, and op1 checked. Fewer than seven fields or a
	 * non-numeric option throws.
	 */
	void parseContentWithUpdatingControls(String s) {
		Log.v(TAG, "In parseContentWithUpdatingControls " + s);
		String seperator = "[:]";
		String[] ar = s.split(seperator);

		String default_String = "##";

		op1_label_text = (default_String.equals(ar[0])) ? "" : ar[0];
		op2_label_text = default_String.equals(ar[2]) ? "" : ar[2];
		op3_label_text = !default_String.equals(ar[4]) ? ar[4] : "";

		op1_clicks_text = ar[1];
		op2_clicks_text = ar[3];
		op3_clicks_text = ar[5];
		option = Integer.parseInt(ar[6]);

		op1_label.setText(op1_label_text);
		op2_label.setText(op2_label_text);
		op3_label.setText(op3_label_text);

		op1_clicks.setText(op1_clicks_text);
		op2_clicks.setText(op2_clicks_text);
		op3_clicks.setText(op3_clicks_text);

		// An option outside 1 to 3 leaves the radio buttons as they were. Checking a button fires
		// onCheckedChanged, which enters edit mode.
		if (option == 1) {
			((RadioButton) findViewById(R.id.op1)).setChecked(true);
			((RadioButton) findViewById(R.id.op2)).setChecked(false);
			((RadioButton) findViewById(R.id.op3)).setChecked(false);
		} else if (option == 2) {
			((RadioButton) findViewById(R.id.op1)).setChecked(false);
			((RadioButton) findViewById(R.id.op2)).setChecked(true);
			((RadioButton) findViewById(R.id.op3)).setChecked(false);
		} else if (option == 3) {
			((RadioButton) findViewById(R.id.op1)).setChecked(false);
			((RadioButton) findViewById(R.id.op2)).setChecked(false);
			((RadioButton) findViewById(R.id.op3)).setChecked(true);
		}

	}

	/**
	 * Encodes the current controls in the format parseContentWithUpdatingControls reads. Empty
	 * labels become "##", and a colon typed in a label is stored as a full-width colon, so it
	 * does not split the fields.
	 */
	String buildString() {
		String updated_string = null;

		op1_label_text = (op1_label.getText().toString().equals("")) ? "##"
				: op1_label.getText().toString().replace(":", "\uFF1A");
		op2_label_text = (op2_label.getText().toString().equals("")) ? "##"
				: op2_label.getText().toString().replace(":", "\uFF1A");
		op3_label_text = !(op3_label.getText().toString().equals("")) ? op3_label
				.getText().toString().replace(":", "\uFF1A") : "##";

		op1_clicks_text = op1_clicks.getText().toString();
		op2_clicks_text = op2_clicks.getText().toString();
		op3_clicks_text = op3_clicks.getText().toString();

		// When no button is checked, option keeps its previous value.
		int radio_id = radioGroupOptions.getCheckedRadioButtonId();
		if (radio_id == R.id.op1)
			option = 1;
		else if (radio_id == R.id.op2)
			option = 2;

		else if (radio_id == R.id.op3)
			option = 3;

		// Example: labels "Mom", empty and "Work", clicks 2, 0 and 1, with op3 checked, give
		// "Mom:2:##:0:Work:1:3". The op*_text fields and option are overwritten as a side effect.
		updated_string = op1_label_text + ":" + op1_clicks_text + ":"
				+ op2_label_text + ":" + op2_clicks_text + ":" + op3_label_text
				+ ":" + op3_clicks_text + ":" + option;

		Log.v(TAG, "In buildString method " + updated_string);
		return updated_string;
	}

	/**
	 * Records the checked option as 1 to 3 and enters edit mode; any other id leaves option as it
	 * was.
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {

		switch (checkedId) {
		case R.id.op1:
			option = 1;
			break;

		case R.id.op2:
			option = 2;
			break;

		case R.id.op3:
			option = 3;
			break;

		default:
			break;
		}

		onInformationChanged();
	}
}
