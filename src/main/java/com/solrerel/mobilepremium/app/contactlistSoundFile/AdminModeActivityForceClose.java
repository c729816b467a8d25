/*
 * Lets the user browse, add, delete, edit and reorder the contacts of one contact list, keeping
 * TemporaryData.listContacts and the contacts table in step. onCreate either loads the list's
 * contacts through ContactsTableOperations or restores them from the saved bundle, and
 * updateControlsInformation copies the contact at currentContactIndex into the form. Edits, picked
 * images, picked sounds and order moves only change pending values and put the screen into edit
 * mode. Update writes those values through updateContactDetails, and Cancel reloads the stored
 * contact. Every add, delete or reorder also rewrites the order of the contacts it shifts through
 * updateOverOrderChange, one database update per row.
 */
package com.solrerel.mobilepremium.app.contactlistSoundFile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.ContactImageActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.functionclasses.AudioOperations;
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.utils.AppUtility;
import com.solrerel.mobilepremium.utils.PrefManager;

/**
 * Admin screen for editing the contacts of one list, one contact at a time. The contacts are held
 * in TemporaryData.listContacts, and each contact's order is kept equal to its index in that list.
 * updateContactDetails relies on this when it reinserts a contact at index orderCurrentContact.
 */
public class AdminModeActivityForceClose extends Activity implements View.OnClickListener, AudioOperations.AudioFileCompleteListener {

	Button currentContactList;

	TextView list_size;
	Button deleteContact;
	ImageButton exitButton;

	Button nextContact;
	Button previousContact;

	/**
	 * Request codes that tell the two picker results apart in onActivityResult.
	 */
	static int RETRIEVE_N_SET_IMAGE_CODE = 1;
	static int PICK_SOUND_FILE_PATH_CODE = 2;
	Button playNstop;

	PrefManager pm;
	ImageOperations io;
	AudioOperations ao;
	ListObject currentListObject;
	ContactObject currentContactObject;

	String TAG = "ContactSwappingActivityAdmin";
	ViewGroup update_buttons, nav_buttons;
	/**
	 * Only used in a log line when the image picker is started.
	 */
	final Context c = this;
	ViewGroup extra_fields;

	boolean isSoundPlaying = false;
	int scaleIm = 0;
	Dialog d1 = null;
	boolean imgButtonFlag = false;

	ImageButton imgContact;

	EditText contact_name;
	EditText contact_phone;
	Button sound_file_path;

	/**
	 * Sound path as last loaded from the stored contact; detectChangesInContact compares
	 * updated_file_path_sound against it.
	 */
	String file_path_sound = "";

	EditText sound_name;

	ViewGroup nav_header_layout;
	ViewGroup add_remove_layout;
	ImageView moveLeft;
	ImageView moveRight;

	TextView orderNumber;
	Button addNewContact;

	Button update;
	Button cancel;

	/**
	 * Pending sound path; a picked file lands here first, it is what the play button plays, and
	 * updateContactDetails saves it.
	 */
	String updated_file_path_sound = "";

	/**
	 * Pending image uri from the image picker; imageURI holds the loaded value and the two differ
	 * only while a change is unsaved.
	 */
	String updatedImageURI = "";
	String imageURI = "";
	/**
	 * Pending 0-based order of the shown contact; orderNumber shows it plus one, so order 0 reads
	 * "1".
	 */
	int orderCurrentContact;
	/**
	 * Position of the shown contact in TemporaryData.listContacts; in navigation mode it equals
	 * orderCurrentContact.
	 */
	int currentContactIndex;
	/**
	 * Position of the edited list in TemporaryData.listContactList.
	 */
	int currentListIndex;

	/**
	 * Restores state or loads the list chosen by the calling screen, fills the form and ends in
	 * navigation mode.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		Log.v(TAG, "In onCreate Method");
		// These helpers need only the context, so building them before super.onCreate is fine;
		// views are looked up after setContentView.
		pm = new PrefManager(getApplicationContext());
		io = new ImageOperations(this);
		ao = new AudioOperations(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_admin_mode);

		initializeControls();

		Bundle extras = getIntent().getExtras();
		// Tells which screen started this one: the first screen opens the default list, the list
		// managing screen opens the current list.
		int activity = extras.getInt(AppUtility.SOURCE_ACTIVITY);
		// Stays true only on a fresh start, where the form still has to be filled from the loaded
		// contacts.
		Boolean flag = true;

		// After recreation the lists, indices and the half-typed field values all come from the
		// bundle written by onSaveInstanceState, so unsaved edits survive a rotation.
		if (savedInstanceState != null) {
			TemporaryData.listContacts = savedInstanceState.getParcelableArrayList(AppUtility.SAVED_CONTACT_LIST);
			TemporaryData.listContactList = savedInstanceState.getParcelableArrayList(AppUtility.SAVED_LIST_CONTACT_LIST);
			currentContactIndex = savedInstanceState.getInt(AppUtility.SAVED_CURRENT_CONTACT_INDEX);
			currentListIndex = savedInstanceState.getInt(AppUtility.SAVED_CURRENT_LIST_INDEX);
			orderCurrentContact = savedInstanceState.getInt(AppUtility.SAVED_ORDER_CURRENT_CONTACT);

			// These setText calls fire the text watchers and switch to edit mode; the
			// onInformationUpdated call at the end of onCreate switches back.
			orderNumber.setText("" + (orderCurrentContact + 1));
			contact_name.setText(savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NAME));
			contact_phone.setText(savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER));
			sound_name.setText(savedInstanceState.getString(AppUtility.SAVED_FILLED_SOUND_NAME));

			file_path_sound = savedInstanceState.getString(AppUtility.SAVED_FILLED_SOUND_FILE_PATH);
			updated_file_path_sound = savedInstanceState.getString(AppUtility.SAVED_FILLED_UPDATED_SOUND_FILE_PATH);

			imageURI = savedInstanceState.getString(AppUtility.SAVED_FILLED_IMAGE_URI);
			updatedImageURI = savedInstanceState.getString(AppUtility.SAVED_FILLED_UPDATED_IMAGE_URI);

			// Shows the pending image, not the stored one, so a picked but unsaved image stays
			// visible.
			io.fillContactImage(updatedImageURI, imgContact, getApplicationContext());

			Log.v(TAG, "Current Contact Index" + currentContactIndex);
			Log.v(TAG, "Current List Index" + currentListIndex);
			Log.v(TAG, "orderCurrentContact" + orderCurrentContact);
			Log.v(TAG, "Contact Name " + savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NAME));
			Log.v(TAG, "");
			Log.v(TAG, "Contact Number " + savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER));

			// The shown contact is taken again from the restored list at the saved index.
			currentListObject = TemporaryData.listContactList.get(currentListIndex);
			if (TemporaryData.listContacts.size() > 0)
				currentContactObject = TemporaryData.listContacts.get(currentContactIndex);

			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);
			// Skips the refill below, which would overwrite the restored field values with the
			// stored contact.
			flag = false;

		} else {
			if (activity == AppUtility.FIRST_ACTIVITY) {

				currentContactIndex = 0;
				// getCurrentListIndex returns 0 when no list has this id, so the first list is
				// used then.
				currentListIndex = getCurrentListIndex(pm.getDefaultListLT3());
				Log.v(TAG, "" + TemporaryData.listContactList.size());

				ContactsTableOperations cto = new ContactsTableOperations(this);
				cto.open();
				// Replaces the shared contact list with the rows of this list, read from the
				// database.
				TemporaryData.listContacts = cto.getAllContactobjects(pm.getDefaultListLT3());
				cto.close();

				currentListObject = TemporaryData.listContactList.get(currentListIndex);
				if (TemporaryData.listContacts.size() > 0)
					currentContactObject = TemporaryData.listContacts.get(currentContactIndex);

				String contact_list_name = currentListObject.getName();
				currentContactList.setText(contact_list_name);

			} else if (activity == AppUtility.LIST_MANAGING_ACTIVITY) {

				currentContactIndex = 0;
				currentListIndex = getCurrentListIndex(pm.getCurrentListLT3());

				ContactsTableOperations cto = new ContactsTableOperations(this);
				cto.open();
				TemporaryData.listContacts = cto.getAllContactobjects(pm.getCurrentListLT3());
				cto.close();

				currentListObject = TemporaryData.listContactList.get(currentListIndex);
				if (TemporaryData.listContacts.size() > 0)
					currentContactObject = TemporaryData.listContacts.get(currentContactIndex);

				String contact_list_name = currentListObject.getName();
				currentContactList.setText(contact_list_name);
			}
		}

		// An empty list gets a blank first contact, so the form always has a contact to edit.
		if (flag) {
			if (TemporaryData.listContacts.size() > 0) {
				updateControlsInformation();
			} else if (TemporaryData.listContacts.size() == 0) {
				insertFirstContactInList();
			}
		}

		// Must run last: every setText above fired a watcher that switched to edit mode.
		onInformationUpdated();
	}

	/**
	 * Creates a blank contact with order 0 in the database and, only if the row id is not -1,
	 * makes it the sole entry at index 0 and clears the form. It ends in edit mode so the user can
	 * fill it in.
	 */
	private void insertFirstContactInList() {

		orderCurrentContact = 0;
		currentContactIndex = 0;

		ContactObject co = new ContactObject();

		co.setLId(TemporaryData.listContactList.get(currentListIndex).getId());
		co.setName("");
		co.setOrder(orderCurrentContact);
		co.setPhone("");
		co.setPhoto("");
		co.setSoundName("");
		co.setSoundFilePath("");

		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		long id = cto.insertContact(co);
		cto.close();

		if (id != -1) {
			contact_name.setText("");
			contact_phone.setText("");
			sound_name.setText("");
			file_path_sound = "";
			updated_file_path_sound = "";
			imageURI = "";
			updatedImageURI = "";

			io.fillContactImage("", imgContact, getApplicationContext());
			orderNumber.setText("" + (orderCurrentContact + 1));

			co.setId(id);

			Log.v(TAG, "New contact's row id " + id);

			// The row id is copied onto the object so later updates and deletes address this row.
			TemporaryData.listContacts.add(currentContactIndex, co);

			currentContactObject = TemporaryData.listContacts.get(currentContactIndex);
			Toast.makeText(this, "New Contact Inserted", Toast.LENGTH_LONG).show();
		}
		onInformationChanged();
	}

	/**
	 * Linear search by list id; returns 0 both for a match at index 0 and for no match.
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
	 * Linear search by contact id with the same 0 fallback as getCurrentListIndex.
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
	 * Binds the views and wires them up; must run after setContentView and before any method that
	 * touches the fields.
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

		contact_name = (EditText) findViewById(R.id.contact_name);
		contact_phone = (EditText) findViewById(R.id.contact_phone);

		orderNumber = (TextView) findViewById(R.id.order_number);
		update = (Button) findViewById(R.id.update);
		cancel = (Button) findViewById(R.id.cancel);

		sound_name = (EditText) findViewById(R.id.sound_name);
		sound_file_path = (Button) findViewById(R.id.sound_file_path);
		playNstop = (Button) findViewById(R.id.playNstop);
		list_size = (TextView) findViewById(R.id.list_size);

		// Each of the four watchers switches to edit mode after any text change, including changes
		// made in code, so code that fills fields must call onInformationUpdated afterwards.
		orderNumber.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				onInformationChanged();
			}

		});

		contact_phone.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				onInformationChanged();
			}
		});

		contact_name.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				onInformationChanged();
			}
		});

		sound_name.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				onInformationChanged();
			}
		});

		// Every click listener is this activity; onClick dispatches on the view id.
		currentContactList.setOnClickListener(this);
		addNewContact.setOnClickListener(this);
		imgContact.setOnClickListener(this);
		deleteContact.setOnClickListener(this);
		cancel.setOnClickListener(this);
		update.setOnClickListener(this);
		exitButton.setOnClickListener(this);

		moveLeft.setOnClickListener(this);
		moveRight.setOnClickListener(this);

		previousContact.setOnClickListener(this);
		nextContact.setOnClickListener(this);

		sound_file_path.setOnClickListener(this);
		playNstop.setOnClickListener(this);

	}

	/**
	 * Dispatches all button clicks by view id.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

			// Enters edit mode and shows the arrows that change the contact's order.
			case R.id.change_order_layout_pos:
				onInformationChanged();
				showMoveButtons();
				break;

			// Stores the edited list's id as the current list, so the list managing screen opens
			// on it, then closes this screen.
			case R.id.current_contact_list:
				pm.setCurrentListLT3(TemporaryData.listContactList.get(currentListIndex).getId());
				Intent i = new Intent(this, ListManagingActivity.class);
				startActivity(i);
				finish();

				break;

			case R.id.add_new_contact:

				// An empty list is handled by insertFirstContactInList, so here a contact only
				// ever goes after an existing one.
				if (TemporaryData.listContacts.size() > 0) {
					insertNewContact();
				}

				break;

			// Keeps the pending order within 0..size-1: with 4 contacts, order 3 (shown as 4) is
			// the last step right. The setText fires the watcher, so Update and Cancel appear and
			// nothing is saved until Update.
			case R.id.move_right:
				if (orderCurrentContact < TemporaryData.listContacts.size() - 1) {
					orderCurrentContact++;
					orderNumber.setText("" + (orderCurrentContact + 1));
				}

				break;

			// Same bound on the left: order 0 (shown as 1) cannot go lower.
			case R.id.move_left:
				if (orderCurrentContact > 0) {
					orderCurrentContact--;
					orderNumber.setText("" + (orderCurrentContact + 1));
				}
				break;

			case R.id.next_contact:

				// Before moving 1 position right, first check whether the current contact has unsaved changes

				if (!detectChangesInContact()) {

					// Navigation stops at the last index; nothing happens beyond it.
					if (currentContactIndex < TemporaryData.listContacts.size() - 1) {

						// Before Moving to next Contact
						// Check whether sound is playing or not ,if true stop playing
						if (isSoundPlaying) {
							// The playing flag and button text are reset only when
							// stopPlayingSoundFile returns false, as in the play/stop case below.
							if (ao.stopPlayingSoundFile() == false) {
								playNstop.setText("play");
								isSoundPlaying = false;
							}
						}

						Log.v(TAG, "Moving to next contact from current Contact index " + currentContactIndex);
						currentContactIndex++;
						updateControlsInformation();
					}
				}

				break;

			case R.id.previous_contact:

				// Before moving left, first check whether the current contact has unsaved changes

				if (!detectChangesInContact()) {

					if (currentContactIndex > 0) {

						// Before Moving to Previous Contact
						// Check whether sound is playing or not ,if true stop playing
						if (isSoundPlaying) {
							if (ao.stopPlayingSoundFile() == false) {
								playNstop.setText("play");
								isSoundPlaying = false;
							}
						}

						Log.v(TAG, "Moving to Previous contact from current Contact index " + currentContactIndex);
						currentContactIndex--;
						updateControlsInformation();
					}
				}

				break;

			// Saves the pending values and reorders the list, then leaves order-change mode.
			case R.id.update:
				updateContactDetails();
				hideMoveButtons();
				break;

			// Discards pending edits by reloading the stored contact into the form, which also
			// puts back navigation mode.
			case R.id.cancel:
				updateControlsInformation();
				hideMoveButtons();

				break;

			case R.id.delete_contact:
				deleteContactDetails();
				break;

			case R.id.exit_button:
				finish();
				break;

			case R.id.img_contact:

				// Clears a shared static before the image picker starts; the picked uri comes back
				// in onActivityResult under RETRIEVE_N_SET_IMAGE_CODE.
				AppUtility.SOURCE_ACTIVITY = "";

				Intent i_image = new Intent(this, ContactImageActivity.class);
				startActivityForResult(i_image, RETRIEVE_N_SET_IMAGE_CODE);
				imgButtonFlag = true;
				Log.d("activity", c.toString());
				break;

			case R.id.sound_file_path:

				// Lets any app that serves audio content answer; onActivityResult turns the
				// returned uri into a file path through getAudioFilePath.
				Intent intent = new Intent();
				intent.setType("audio/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select Audio "), PICK_SOUND_FILE_PATH_CODE);
				Log.v(TAG, "FILE BUTTON PRESSED");

				break;

			case R.id.playNstop:
				if (!isSoundPlaying) {
					// Plays the pending path, so a newly picked sound can be heard before Update;
					// the button changes only when start returns true.
					if (ao.startPlayingSoundFile(updated_file_path_sound)) {
						isSoundPlaying = true;
						playNstop.setText("STOP");
						playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop48_8, 0, 0, 0);
					}
				} else {
					// A false return from stopPlayingSoundFile is taken as playback stopped.
					if (ao.stopPlayingSoundFile() == false) {
						isSoundPlaying = false;
						playNstop.setText("PLAY");
						playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Returns true when the form differs from the shown contact. The checks are chained, so only
	 * the first difference found is logged. Name, phone, sound name and order are compared with
	 * the stored object, while sound path and image compare pending and loaded copies. It needs
	 * currentContactObject to be set.
	 */
	boolean detectChangesInContact() {
		boolean flag = false;

		if (!currentContactObject.getName().equals(contact_name.getText().toString())) {
			Log.v(TAG, "contact names is changed");
			flag = true;
		} else if (!currentContactObject.getPhone().equals(contact_phone.getText().toString())) {
			Log.v(TAG, "contact number is changed");
			flag = true;
		} else if (!currentContactObject.getSoundName().equals(sound_name.getText().toString())) {
			Log.v(TAG, "SoundName is changed");
			flag = true;
		} else if (!updated_file_path_sound.equals(file_path_sound)) {
			Log.v(TAG, "SoundFilePath is changed");
			flag = true;
		} else if (currentContactObject.getOrder() != orderCurrentContact) {
			Log.v(TAG, "contact order is changed");
			flag = true;
		} else if (!updatedImageURI.equals(imageURI)) {
			Log.v(TAG, "contact names is changed");
			flag = true;
		}

		Log.v(TAG, "In Detecting changes. Changes Detected - " + flag);

		return flag;
	}

	/**
	 * Loads the contact at currentContactIndex into the form and resets all pending values to the
	 * stored ones, so detectChangesInContact reports no change right after.
	 */
	void updateControlsInformation() {
		Log.v(TAG, "Updating Controls Information");

		currentContactObject = TemporaryData.listContacts.get(currentContactIndex);

		// Taking the pending order from the stored one keeps orderCurrentContact equal to
		// currentContactIndex in navigation mode.
		orderCurrentContact = (int) currentContactObject.getOrder();
		orderNumber.setText("" + (orderCurrentContact + 1));

		contact_name.setText(currentContactObject.getName());
		contact_phone.setText(currentContactObject.getPhone());
		sound_name.setText(currentContactObject.getSoundName());

		file_path_sound = currentContactObject.getSoundFilePath();
		updated_file_path_sound = file_path_sound;

		// Play is only possible when the contact has a stored sound path.
		if (!file_path_sound.equals("")) {
			playNstop.setEnabled(true);
		} else {
			playNstop.setEnabled(false);
		}

		imageURI = currentContactObject.getPhoto();
		updatedImageURI = imageURI;

		io.fillContactImage(updatedImageURI, imgContact, getApplicationContext());

		// Undoes the edit mode that the setText calls above triggered through the text watchers.
		onInformationUpdated();

	}

	/**
	 * Saves both lists, the indices and the current field and pending values; onCreate reads them
	 * back when the bundle is not null.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		Log.v(TAG, "In onsaveInstanceState");
		Log.v(TAG, "saving instance of activity");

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

		outState.putString(AppUtility.SAVED_FILLED_SOUND_NAME, sound_name.getText().toString());
		outState.putString(AppUtility.SAVED_FILLED_SOUND_FILE_PATH, file_path_sound);
		outState.putString(AppUtility.SAVED_FILLED_UPDATED_SOUND_FILE_PATH, updated_file_path_sound);

		Log.v(TAG, "Current Contact Index" + currentContactIndex);
		Log.v(TAG, "Current List Index" + currentListIndex);
		Log.v(TAG, "orderCurrentContact" + orderCurrentContact);
		Log.v(TAG, "Contact Name " + contact_name.getText().toString());
		Log.v(TAG, "");
		Log.v(TAG, "Contact Number " + contact_phone.getText().toString());
	}

	/**
	 * Adds updateFactor to the order of each contact from startIdx to endIdx inclusive and writes
	 * each one to the database. If startIdx is greater than endIdx nothing changes. For example, 5
	 * contacts with index 1 deleted leave 4, and startIdx 1, endIdx 3, factor -1 turn orders 2, 3,
	 * 4 into 1, 2, 3.
	 */
	void updateOverOrderChange(int startIdx, int endIdx, int updateFactor) {

		Log.v(TAG, "Updating order of other contacts");
		Log.v(TAG, "Start index is " + startIdx + ", End index is " + endIdx + ", List size is " + TemporaryData.listContacts.size());

		for (int i = startIdx; i <= endIdx; i++) {

			Log.v(TAG, "Updating order of element with index-" + i + "to" + (TemporaryData.listContacts.get(i).getOrder() + updateFactor));

			TemporaryData.listContacts.get(i).setOrder(TemporaryData.listContacts.get(i).getOrder() + updateFactor);
			ContactObject co = TemporaryData.listContacts.get(i);
			// A fresh table helper is opened and closed for each row, so each row is written on
			// its own.
			ContactsTableOperations cto = new ContactsTableOperations(this);
			cto.open();
			cto.updateContact(co);
			cto.close();
		}
	}

	/**
	 * Stores a picked image or sound as a pending value and switches to edit mode; neither is
	 * saved until Update.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/*
		 * Called after returning from the profile image selector activity; only the image uri is read
		 */

		if (requestCode == RETRIEVE_N_SET_IMAGE_CODE) {
			if (resultCode == Activity.RESULT_OK) {

				Log.v(TAG, "In cnActivityResult");
				Bundle extras = data.getExtras();
				// The image screen returns its uri in the FILE_URI extra; it only replaces the
				// pending value, so Cancel restores imageURI.
				updatedImageURI = extras.getString(AppUtility.FILE_URI);
				io.fillContactImage(updatedImageURI, imgContact, getApplicationContext());
				onInformationChanged();
			}
		}

		else if (requestCode == PICK_SOUND_FILE_PATH_CODE) {

			if (resultCode == RESULT_OK) {
				Uri selectedAudioUri = data.getData();
				Log.v(TAG, "In cnActivityResult, after selecting audio file");
				Log.v(TAG, "Selected audio file is - " + data.getDataString());

				Log.v(TAG, "Selected audio file path - " + getAudioFilePath(data.getData()));

				// The picked uri is turned into a file path with the MediaStore lookup in
				// getAudioFilePath.
				updated_file_path_sound = getAudioFilePath(selectedAudioUri);

				// Play was disabled for a contact without a stored sound, so it is enabled once a
				// path is picked; with a stored sound it is already enabled.
				if (file_path_sound.equals("") && !updated_file_path_sound.equals("")) {
					playNstop.setEnabled(true);
				}
				onInformationChanged();
			}

		}

	}

	/**
	 * Returns null for a null uri. Otherwise it reads the MediaStore DATA column, and falls back
	 * to the uri's own path when the query gives no cursor, no such column or no row. managedQuery
	 * ties the cursor to this activity's lifecycle.
	 */
	public String getAudioFilePath(Uri uri) {
		if (uri == null) {
			return null;
		}
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				return cursor.getString(column_index);
			}
		}
		return uri.getPath();
	}

	/**
	 * Changes clickability only; visibility of these controls is handled by onInformationChanged
	 * and onInformationUpdated.
	 */
	void deactivateControls() {

		Log.v(TAG, "Deactivating Controls");
		deleteContact.setClickable(false);
		moveLeft.setClickable(false);
		moveRight.setClickable(false);

		previousContact.setClickable(false);
		nextContact.setClickable(false);

	}

	/**
	 * Makes the same five controls clickable again, the reverse of deactivateControls.
	 */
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
	}

	/**
	 * Edit mode: shows the update buttons and hides navigation, add, delete and the add/remove
	 * row, so the user can only save or cancel. The views are looked up again on each call.
	 */
	void onInformationChanged() {
		update_buttons = (ViewGroup) findViewById(R.id.update_buttons);
		update_buttons.setVisibility(View.VISIBLE);

		nav_buttons = (ViewGroup) findViewById(R.id.nav_buttons);
		nav_buttons.setVisibility(View.GONE);

		update.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.VISIBLE);
		addNewContact.setVisibility(View.GONE);
		deleteContact.setVisibility(View.GONE);

		add_remove_layout = (ViewGroup) findViewById(R.id.add_remove_layout);
		add_remove_layout.setVisibility(View.GONE);

		nextContact.setVisibility(View.GONE);
		previousContact.setVisibility(View.GONE);

	}

	/**
	 * Navigation mode: the reverse of onInformationChanged.
	 */
	void onInformationUpdated() {
		update_buttons = (ViewGroup) findViewById(R.id.update_buttons);
		update_buttons.setVisibility(View.GONE);

		nav_buttons = (ViewGroup) findViewById(R.id.nav_buttons);
		nav_buttons.setVisibility(View.VISIBLE);

		update.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		addNewContact.setVisibility(View.VISIBLE);
		deleteContact.setVisibility(View.VISIBLE);

		add_remove_layout = (ViewGroup) findViewById(R.id.add_remove_layout);
		add_remove_layout.setVisibility(View.VISIBLE);

		nextContact.setVisibility(View.VISIBLE);
		previousContact.setVisibility(View.VISIBLE);

	}

	/**
	 * Inserts a blank contact right after the shown one: the database insert comes first, and only
	 * on success is it added to the list and the later contacts shifted. For example, with orders
	 * 0..3 and index 1 shown, the new contact gets order 2 at index 2, and the contacts now at
	 * indices 3 and 4 go from orders 2, 3 to 3, 4.
	 */
	void insertNewContact() {

		ContactObject co = new ContactObject();
		co.setLId(TemporaryData.listContactList.get(currentListIndex).getId());
		co.setName("");
		// Relies on orderCurrentContact equal to currentContactIndex, which holds in navigation
		// mode, the only mode where the add button shows.
		co.setOrder(orderCurrentContact + 1);
		co.setPhone("");
		co.setPhoto("");
		co.setSoundName("");
		co.setSoundFilePath("");

		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		long id = cto.insertContact(co);
		cto.close();

		if (id != -1) {

			Log.v(TAG, "New contact will be inserted next to contact index " + currentContactIndex);

			// Moves to the slot of the new contact before it is added to the list.
			currentContactIndex++;
			contact_name.setText("");
			contact_phone.setText("");
			sound_name.setText("");
			file_path_sound = "";
			updated_file_path_sound = "";
			imageURI = "";
			updatedImageURI = "";

			io.fillContactImage("", imgContact, getApplicationContext());

			// The old order plus one is the new contact's 1-based position, so the text is set
			// before the increment.
			orderNumber.setText("" + (orderCurrentContact + 1));
			orderCurrentContact++;

			co.setId(id);

			Log.v(TAG, "New contact's row id " + id);

			TemporaryData.listContacts.add(currentContactIndex, co);
			Log.v(TAG, "Contact Inserted on position " + currentContactIndex);

			Toast.makeText(this, "New Contact Inserted", Toast.LENGTH_LONG).show();

			// Only a contact inserted before the end has later contacts whose order must grow by
			// one.
			if (TemporaryData.listContacts.size() > 0 && currentContactIndex < TemporaryData.listContacts.size() - 1) {

				updateOverOrderChange(currentContactIndex + 1, TemporaryData.listContacts.size() - 1, +1);
				onInformationChanged();
			}
		}
		// Shows the contact now at currentContactIndex, which is the new blank one after a
		// successful insert, then re-enters edit mode so it can be filled in.
		updateControlsInformation();
		onInformationChanged();
	}

	/**
	 * Deletes the shown contact from the database by row id, and only on success from the list.
	 * The remaining orders are shifted down so they stay equal to their indices. The table helper
	 * stays open until the end.
	 */
	void deleteContactDetails() {
		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		long c_id = TemporaryData.listContacts.get(currentContactIndex).getId();

		boolean r = cto.deleteContact(c_id);

		Log.v(TAG, "Contact deleted in db with index " + currentContactIndex);

		if (r == true) {
			if (currentContactIndex == 0) {

				// First contact of several: after removal the rest move up, so orders from index 0
				// to the end drop by one and the new first contact is shown.
				if (TemporaryData.listContacts.size() > 1) {
					TemporaryData.listContacts.remove(currentContactIndex);
					updateOverOrderChange(currentContactIndex, TemporaryData.listContacts.size() - 1, -1);
					updateControlsInformation();

				} else if (TemporaryData.listContacts.size() == 1) {
					// Deleting the only contact is followed by a new blank first contact, so the
					// list is not left empty.
					TemporaryData.listContacts.remove(currentContactIndex);
					insertFirstContactInList();
				}
			}

			else {
				// The last contact has no followers, so no order changes; the view steps back to
				// the new last contact.
				if (currentContactIndex == TemporaryData.listContacts.size() - 1) {

					TemporaryData.listContacts.remove(TemporaryData.listContacts.size() - 1);
					currentContactIndex--;
					updateControlsInformation();
				}

				else if (currentContactIndex > 0) {
					// Middle contact: followers move up and drop one in order; the same index now
					// shows the contact that came after the deleted one.
					TemporaryData.listContacts.remove(currentContactIndex);
					updateOverOrderChange(currentContactIndex, TemporaryData.listContacts.size() - 1, -1);
					updateControlsInformation();
				}
			}
		}
		cto.close();

	}

	/**
	 * Copies the form into the list entry at currentContactIndex, including the pending order, and
	 * saves it. On success the entry is moved in the list to index orderCurrentContact, so order
	 * stays equal to index.
	 */
	void updateContactDetails() {

		Log.v(TAG, "Updating Contact with currentContectIndex " + currentContactIndex + " and " + orderCurrentContact);

		// The in-memory entry is changed before the database write.
		TemporaryData.listContacts.get(currentContactIndex).setName(contact_name.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex).setPhone(contact_phone.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex).setPhoto(updatedImageURI);
		TemporaryData.listContacts.get(currentContactIndex).setOrder(orderCurrentContact);

		TemporaryData.listContacts.get(currentContactIndex).setSoundName(sound_name.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex).setSoundFilePath(updated_file_path_sound);

		// The shown list size is refreshed only here.
		list_size.setText("/" + TemporaryData.listContacts.size());

		currentContactObject = TemporaryData.listContacts.get(currentContactIndex);

		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		boolean r = cto.updateContact(currentContactObject);
		cto.close();

		if (r) {
			TemporaryData.listContacts.remove(currentContactIndex);
			// Removing before adding makes orderCurrentContact the final index. For example, with
			// 5 contacts, index 3 moved to order 1 is removed at 3 and added at 1, so the contacts
			// now at indices 2 and 3 go from orders 1, 2 to 2, 3 below.
			TemporaryData.listContacts.add(orderCurrentContact, currentContactObject);

			Log.v(TAG, "Contact has been shifted in contactList from position " + currentContactIndex + " to position " + orderCurrentContact);

			if (orderCurrentContact < currentContactIndex) {
				// Contact moved up: the contacts it passed shift down by one
				Log.v(TAG, "Updating order of contacts from Index " + (orderCurrentContact + 1) + " to " + currentContactIndex);
				updateOverOrderChange(orderCurrentContact + 1, currentContactIndex, +1);
			} else if (orderCurrentContact > currentContactIndex) {
				// Contact moved down: the contacts it passed shift up by one
				Log.v(TAG, "Updating order of contacts from Index " + currentContactIndex + " to " + (orderCurrentContact - 1));
				updateOverOrderChange(currentContactIndex, orderCurrentContact - 1, -1);
			}
			Toast.makeText(this, "Contact Updated", Toast.LENGTH_LONG).show();
		}

		// The shown contact is looked up at its new position, and updateControlsInformation puts
		// back navigation mode.
		currentContactIndex = orderCurrentContact;
		updateControlsInformation();
	}

	/**
	 * Sets the playing flag from the value passed in; when playback is reported as stopped, the
	 * button goes back to play.
	 */
	public void updateStateofAudioControls(boolean isSoundPlaying) {

		this.isSoundPlaying = isSoundPlaying;
		if (!isSoundPlaying) {
			playNstop.setText("PLAY");
			playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
		}
	}

	/**
	 * Order-change mode: only the arrows act, so the name and phone fields and the image button
	 * are turned off.
	 */
	public void showMoveButtons() {

		ImageView move_right, move_left;
		move_right = (ImageView) findViewById(R.id.move_right);

		move_left = (ImageView) findViewById(R.id.move_left);

		move_right.setVisibility(View.VISIBLE);
		move_left.setVisibility(View.VISIBLE);

		// INVISIBLE keeps the layout space of the exit and list buttons while they are hidden.
		exitButton.setVisibility(View.INVISIBLE);
		currentContactList.setVisibility(View.INVISIBLE);

		contact_name.setEnabled(false);
		contact_phone.setEnabled(false);
		imgContact.setClickable(false);

		TextView move_guide;
		move_guide = (TextView) findViewById(R.id.move_guide);
		move_guide.setVisibility(View.VISIBLE);

	}

	/**
	 * Leaves order-change mode: hides the arrows and guide, shows the exit button again and turns
	 * the name, phone and image controls back on.
	 */
	public void hideMoveButtons() {

		ImageView move_right, move_left;
		move_right = (ImageView) findViewById(R.id.move_right);
		move_left = (ImageView) findViewById(R.id.move_left);

		move_right.setVisibility(View.GONE);
		move_left.setVisibility(View.GONE);

		exitButton.setVisibility(View.VISIBLE);

		contact_name.setEnabled(true);
		contact_phone.setEnabled(true);

		imgContact.setClickable(true);

		TextView move_guide;
		move_guide = (TextView) findViewById(R.id.move_guide);
		move_guide.setVisibility(View.GONE);

	}

}
