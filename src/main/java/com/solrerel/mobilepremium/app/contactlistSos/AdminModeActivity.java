/*
 * Drives an admin screen for editing the contacts of one contact list. On creation it resolves the
 * list from preferences or from a saved instance state. It loads that list's contacts into the
 * shared static lists in TemporaryData and shows one contact at a time in editable fields. Any
 * text edit or image pick switches the layout into an edit mode with Update and Cancel. Update
 * writes the contact to the database through ContactsTableOperations and re-sorts the in-memory
 * list. Insert, delete and reorder keep each contact's stored order matching its position in
 * TemporaryData.listContacts by shifting the orders of the neighbouring contacts and writing them
 * back one by one.
 */
package com.solrerel.mobilepremium.app.contactlistSos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.serviceSos.LocationGetLocationActivity;
import com.solrerel.mobilepremium.serviceSos.LocationServiceClient;
import com.solrerel.mobilepremium.utils.AppUtility;
import com.solrerel.mobilepremium.utils.PrefManager;

/**
 * Handles every click through one onClick switch; the screen's mode is carried only by which views
 * are visible, not by a separate state field.
 */
public class AdminModeActivity extends Activity implements View.OnClickListener {

	String TAG = "SosActivityAdmin";
	/**
	 * Position of the shown contact in TemporaryData.listContacts; the methods below read and
	 * write that shared list, not a local copy.
	 */
	int currentContactIndex;
	/**
	 * Position of the edited list in TemporaryData.listContactList, used to read the list's id and
	 * name.
	 */
	int currentListIndex;
	Button currentContactList;
	Button addNewContact;
	Button deleteContact;
	ImageView moveLeft;
	ImageView moveRight;
	Button cancel;
	Button nextContact;
	Button previousContact;

	Button update;
	Button check_location;
	Button query_service;
	Button show_position;
	ViewGroup show_position_layout;

	// Image button
	ImageButton imgContact;
	ImageButton exitButton;

	final Context c = this;

	PrefManager pm;
	SharedPreferences sp;

	EditText contact_name;
	EditText contact_phone;
	EditText contact_notes;
	TextView orderNumber;
	/**
	 * Zero-based order of the shown contact as currently edited; the order label shows it plus
	 * one, and the arrows change it before Update saves it.
	 */
	int orderCurrentContact;
	ContactObject currentContactObject;
	ListObject currentListObject;

	/**
	 * Request code that lets onActivityResult recognise the reply from ContactImageActivity.
	 */
	static int RETRIEVE_N_SET_IMAGE_CODE = 1;

	int scaleIm = 0;

	ImageOperations io;

	/**
	 * Chooses the list from the saved state or from the calling screen, loads its contacts, shows
	 * the first one, and always ends in the saved-mode layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate AdminMode");
		pm = new PrefManager(getApplicationContext());
		io = new ImageOperations(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactlistsos_admin_mode);
		initializeControls();
		Bundle extras = this.getIntent().getExtras();
		// Which screen started this one decides whether the default list or the current list
		// preference is loaded.
		int activity = extras.getInt(AppUtility.SOURCE_ACTIVITY);
		Boolean flag = true;
		// After recreation the lists, indices, typed name, phone and image URIs are taken from the
		// bundle instead of the database, so unsaved edits survive.
		if (savedInstanceState != null) {
			Log.v(TAG, "Restoring savedInstanceState");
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
			contact_phone.setText(savedInstanceState
					.getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER));
			imageURI = savedInstanceState
					.getString(AppUtility.SAVED_FILLED_IMAGE_URI);
			updatedImageURI = savedInstanceState
					.getString(AppUtility.SAVED_FILLED_UPDATED_IMAGE_URI);
			io.fillContactImage(updatedImageURI, imgContact,
					getApplicationContext());
			Log.v(TAG, "Current Contact Index" + currentContactIndex);
			Log.v(TAG, "Current List Index" + currentListIndex);
			Log.v(TAG, "orderCurrentContact" + orderCurrentContact);
			Log.v(TAG, "Contact Name "
					+ savedInstanceState
							.getString(AppUtility.SAVED_FILLED_CONTACT_NAME));
			Log.v(TAG, "");
			Log.v(TAG,
					"Contact Number "
							+ savedInstanceState
									.getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER));

			currentListObject = TemporaryData.listContactList
					.get(currentListIndex);
			if (TemporaryData.listContacts.size() > 0) {
				currentContactObject = TemporaryData.listContacts
						.get(currentContactIndex);
			}
			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);
			// Leaving flag false skips updateControlsInformation below, which would overwrite the
			// restored field text with the stored contact.
			flag = false;
		} else {
			// Coming from the first screen, the default list is opened at its first contact.
			if (activity == AppUtility.FIRST_ACTIVITY) {
				currentContactIndex = 0;
				currentListIndex = getCurrentListIndex(pm.getDefaultListLT6());
				Log.v(TAG, "" + TemporaryData.listContactList.size());

				// This part sets the current list identifiers to default list
				// ids.
				ContactsTableOperations cto = new ContactsTableOperations(this);
				cto.open();
				TemporaryData.listContacts = cto.getAllContactobjects(pm
						.getDefaultListLT6());
				cto.close();

				currentListObject = TemporaryData.listContactList
						.get(currentListIndex);
				if (TemporaryData.listContacts.size() > 0) {
					currentContactObject = TemporaryData.listContacts
							.get(currentContactIndex);
				}
				String contact_list_name = currentListObject.getName();
				currentContactList.setText(contact_list_name);
			} else {
				// Coming back from the list manager, the list stored as current preference is
				// opened at its first contact.
				if (activity == AppUtility.LIST_MANAGING_ACTIVITY) {
					currentContactIndex = 0;
					currentListIndex = getCurrentListIndex(pm
							.getCurrentListLT6());

					// This part sets the current list identifiers from
					// pref.
					ContactsTableOperations cto = new ContactsTableOperations(
							this);
					cto.open();
					TemporaryData.listContacts = cto.getAllContactobjects(pm
							.getCurrentListLT6());
					cto.close();

					currentListObject = TemporaryData.listContactList
							.get(currentListIndex);

					if (TemporaryData.listContacts.size() > 0) {
						currentContactObject = TemporaryData.listContacts
								.get(currentContactIndex);
					}
					String contact_list_name = currentListObject.getName();
					currentContactList.setText(contact_list_name);
				}
			}
		}
		if (flag) {
			if (TemporaryData.listContacts.size() > 0) {
				updateControlsInformation();
			} else {
				if (TemporaryData.listContacts.size() == 0) {
					// An empty list gets one blank contact with order 0, so the screen always has
					// a contact to edit.
					insertFirstContactInList();

				}
			}
		}
		// Runs last so the setText calls above, which fire the TextWatchers, do not leave the
		// layout stuck in edit mode.
		onInformationUpdated();
	}

	/**
	 * Creates a blank contact with order 0 in the current list, stores it, and puts it at index 0
	 * of the shared list.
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
		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		long id = cto.insertContact(co);

		cto.close();
		// insertContact returns -1 on failure; then the shared list stays unchanged and
		// currentContactObject is not replaced.
		if (id != (-1)) {
			contact_name.setText("");
			contact_phone.setText("");
			contact_notes.setText("");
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
		// Switches to edit mode even when the insert failed.
		onInformationChanged();
	}

	/**
	 * Linear search for the list with the given id; returns 0 when no list matches, so an unknown
	 * id opens the first list.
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
	 * Same search over the loaded contacts by contact id; no match also yields 0.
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
	 * Binds the views and registers the watchers and click handlers; onCreate calls it before any
	 * setText so edits made there already reach onInformationChanged.
	 */
	void initializeControls() {
		currentContactList = (Button) findViewById(R.id.current_contact_list);
		addNewContact = (Button) findViewById(R.id.add_new_contact);
		deleteContact = (Button) findViewById(R.id.delete_contact);

		moveLeft = (ImageView) findViewById(R.id.move_left);
		moveRight = (ImageView) findViewById(R.id.move_right);
		nextContact = (Button) findViewById(R.id.next_contact);
		previousContact = (Button) findViewById(R.id.previous_contact);
		// Image
		imgContact = (ImageButton) findViewById(R.id.img_contact);
		exitButton = (ImageButton) findViewById(R.id.exit_button);

		contact_name = (EditText) findViewById(R.id.contact_name);
		contact_phone = (EditText) findViewById(R.id.contact_phone);
		contact_notes = (EditText) findViewById(R.id.contact_notes);
		orderNumber = (TextView) findViewById(R.id.order_number);

		update = (Button) findViewById(R.id.update);
		cancel = (Button) findViewById(R.id.cancel);
		check_location = (Button) findViewById(R.id.check_location);
		query_service = (Button) findViewById(R.id.query_service);
		show_position = (Button) findViewById(R.id.show_position);
		show_position_layout = (ViewGroup) findViewById(R.id.show_position_layout);

		set_saved = (TextView) findViewById(R.id.set_saved);
		// Any change to the order label, phone, name or notes, including programmatic setText
		// calls, switches the layout to edit mode.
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
		contact_phone.addTextChangedListener(new TextWatcher() {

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
		contact_name.addTextChangedListener(new TextWatcher() {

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
		contact_notes.addTextChangedListener(new TextWatcher() {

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
		check_location.setOnClickListener(this);
		query_service.setOnClickListener(this);
		show_position.setOnClickListener(this);
	}

	/**
	 * Each branch either navigates, edits the shown contact, or changes layout mode; previous and
	 * next refuse to move while edits are pending.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.current_contact_list:
			// Remembers the open list so the list manager can return to it, then closes this
			// screen.
			pm.setCurrentListLT6(TemporaryData.listContactList.get(
					currentListIndex).getId());
			Intent i = new Intent(this,
					ListManagingActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.add_new_contact:
			// The premium build inserts only after at least one contact exists.
			if (PrefManager.PREMIUM) {
				if (TemporaryData.listContacts.size() > 0) {
					insertNewContact();
				}
			} else {
				// The lite build allows at most three contacts: with three already present it
				// shows a toast and inserts nothing.
				if (TemporaryData.listContacts.size() >= 3) {
					Toast.makeText(this, R.string.lite_is_limited,
							Toast.LENGTH_SHORT).show();
				} else
					insertNewContact();
			}
			break;
		case R.id.exit_button:
			finish();
			break;
		case R.id.delete_contact:
			deleteContactDetails();
			break;
		case R.id.move_left:
			// Only the edited order changes here; the new text fires the watcher, and the database
			// is not touched until Update.
			if (orderCurrentContact > 0) {
				orderCurrentContact--;
				orderNumber.setText("" + (orderCurrentContact + 1));
			}
			break;
		case R.id.move_right:
			// Upper bound is the last position: with 4 contacts, orderCurrentContact stops at 3,
			// shown as 4.
			if (orderCurrentContact < (TemporaryData.listContacts.size() - 1)) {
				orderCurrentContact++;
				orderNumber.setText("" + (orderCurrentContact + 1));
			}
			break;
		case R.id.previous_contact:
			// detectChangesInContact returning true blocks navigation, so unsaved edits are not
			// silently dropped.
			if (!detectChangesInContact()) {
				if (currentContactIndex > 0) {
					Log.v(TAG, "Moving to Previous contact from current Contact index "
							+ currentContactIndex);
					currentContactIndex--;
					updateControlsInformation();
				}
			}

			break;
		case R.id.next_contact:
			if (!detectChangesInContact()) {
				if (currentContactIndex < (TemporaryData.listContacts.size() - 1)) {
					Log.v(TAG, "Moving to next contact from current Contact index "
							+ currentContactIndex);
					currentContactIndex++;
					updateControlsInformation();
				}
			}
			break;
		case R.id.img_contact:

			AppUtility.SOURCE_ACTIVITY = "";
			Intent newIntent = new Intent(this, ContactImageActivity.class);
			// The chosen image URI comes back through onActivityResult with this request code.
			startActivityForResult(newIntent, RETRIEVE_N_SET_IMAGE_CODE);
			imgButtonFlag = true;
			Log.d("activity", c.toString());

			break;
		case R.id.cancel:
			// Reloading the stored contact discards the typed edits and the pending order and
			// image changes.
			updateControlsInformation();
			hideMoveButtons();
			break;
		case R.id.update:
			updateContactDetails();
			hideMoveButtons();
			break;
		case R.id.check_location:
			// Location check and position display both open LocationGetLocationActivity.
			Intent checkLocationIntent = new Intent(this, LocationGetLocationActivity.class);
			startActivity(checkLocationIntent);
			break;
		case R.id.query_service:
			Intent queryServiceIntent = new Intent(this, LocationServiceClient.class);
			startActivity(queryServiceIntent);
			break;
		case R.id.show_position:
			Intent showPositionIntent = new Intent(this, LocationGetLocationActivity.class);
			startActivity(showPositionIntent);
			break;
		// Enters edit mode with the move arrows shown; execution falls through to default, which
		// only breaks.
		case R.id.change_order_layout_pos:
			onInformationChanged();
			showMoveButtons();
		default:

			break;
		}
	}

	TextView set_saved;

	/**
	 * Compares fields in a fixed order and reports true at the first difference: name, phone,
	 * notes, edited order, then picked image. Needs currentContactObject to be set.
	 */
	boolean detectChangesInContact() {
		boolean flag = false;
		if (!currentContactObject.getName().equals(
				contact_name.getText().toString())) {
			Log.v(TAG, "contact names is changed");
			flag = true;
		} else {
			if (!currentContactObject.getPhone().equals(
					contact_phone.getText().toString())) {
				Log.v(TAG, "contact number is changed");
				flag = true;
			} else {
				if (!currentContactObject.getNotes().equals(
						contact_notes.getText().toString())) {
					Log.v(TAG, "contact notes is changed");
					flag = true;
				} else {
					// orderCurrentContact moves away from the stored order only through the
					// arrows.
					if (currentContactObject.getOrder() != orderCurrentContact) {
						Log.v(TAG, "contact order is changed");
						flag = true;
					} else {
						// updatedImageURI differs from imageURI only after a new image was picked.
						if (!updatedImageURI.equals(imageURI)) {
							Log.v(TAG, "contact names is changed");
							flag = true;
						}
					}
				}
			}
		}
		Log.v(TAG, "In Detecting changes. Changes Detected - " + flag);
		return flag;
	}

	/**
	 * imageURI holds the stored photo of the shown contact; updatedImageURI holds the pending one
	 * that Update writes.
	 */
	String updatedImageURI = "";
	String imageURI = "";

	/**
	 * Loads the contact at currentContactIndex into all fields and resets the pending order and
	 * image to the stored values.
	 */
	void updateControlsInformation() {
		Log.v(TAG, "Updating Controls Information");
		currentContactObject = TemporaryData.listContacts
				.get(currentContactIndex);
		// Order is cast to int because it also serves as a list position.
		orderCurrentContact = (int) currentContactObject.getOrder();
		orderNumber.setText("" + (orderCurrentContact + 1));
		contact_name.setText(currentContactObject.getName());
		contact_phone.setText(currentContactObject.getPhone());
		contact_notes.setText(currentContactObject.getNotes());
		imageURI = currentContactObject.getPhoto();
		updatedImageURI = imageURI;
		io.fillContactImage(imageURI, imgContact, getApplicationContext());
		// Must stay last. Every setText above fires a TextWatcher that calls onInformationChanged,
		// and this call puts the layout back to the unchanged state.
		onInformationUpdated();
	}

	Dialog d1 = null;
	boolean imgButtonFlag = false;

	/**
	 * Saves the shared lists, indices and typed name, phone and image URIs so onCreate can rebuild
	 * the edit after recreation.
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
				contact_phone.getText().toString());
		outState.putString(AppUtility.SAVED_FILLED_IMAGE_URI, imageURI);
		outState.putString(AppUtility.SAVED_FILLED_UPDATED_IMAGE_URI,
				updatedImageURI);
		Log.v(TAG, "Current Contact Index" + currentContactIndex);
		Log.v(TAG, "Current List Index" + currentListIndex);
		Log.v(TAG, "orderCurrentContact" + orderCurrentContact);
		Log.v(TAG, "Contact Name " + contact_name.getText().toString());
		Log.v(TAG, "");
		Log.v(TAG, "Contact Number " + contact_phone.getText().toString());

	}

	/**
	 * Adds updateFactor to the order of each contact from startIdx to endIdx inclusive and writes
	 * each one back. Example: startIdx 2, endIdx 4, factor 1 turns orders 2,3,4 into 3,4,5; a
	 * start above the end changes nothing.
	 */
	void updateOverOrderChange(int startIdx, int endIdx, int updateFactor) {
		Log.v(TAG, "Updating order of other contacts");
		Log.v(TAG, "Start index is " + startIdx + ", End index is " + endIdx
				+ ", List size is " + TemporaryData.listContacts.size());
		for (int i = startIdx; i <= endIdx; ++i) {
			Log.v(TAG,
					"Updating order of element with index-"
							+ i
							+ "to"
							+ (TemporaryData.listContacts.get(i).getOrder() + updateFactor));
			TemporaryData.listContacts.get(i).setOrder(
					TemporaryData.listContacts.get(i).getOrder()
							+ updateFactor);
			ContactObject co = TemporaryData.listContacts.get(i);
			// A database connection is opened and closed for each contact shifted.
			ContactsTableOperations cto = new ContactsTableOperations(this);
			cto.open();
			cto.updateContact(co);
			cto.close();
		}
	}

	/**
	 * Only a successful reply to the image request is handled; cancelling the picker leaves the
	 * pending image unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RETRIEVE_N_SET_IMAGE_CODE
				&& resultCode == RESULT_OK) {
			Log.v(TAG, "In cnActivityResult");
			Bundle extras = data.getExtras();
			updatedImageURI = extras.getString(AppUtility.FILE_URI);
			io.fillContactImage(updatedImageURI, imgContact,
					getApplicationContext());
			// The stored imageURI is kept, so detectChangesInContact now sees a difference until
			// Update or Cancel.
			onInformationChanged();
		}
	}

	/**
	 * Makes deletion, reordering, navigation and the location buttons ignore taps without hiding
	 * them; activateControls undoes exactly this set.
	 */
	void deactivateControls() {
		Log.v(TAG, "Deactivating Controls");
		deleteContact.setClickable(false);
		moveLeft.setClickable(false);
		moveRight.setClickable(false);
		previousContact.setClickable(false);
		nextContact.setClickable(false);
		check_location.setClickable(false);
		query_service.setClickable(false);
		show_position.setClickable(false);
	}

	void activateControls() {
		Log.v(TAG, "Activating Controls");
		deleteContact.setClickable(true);
		moveLeft.setClickable(true);
		moveRight.setClickable(true);
		previousContact.setClickable(true);
		nextContact.setClickable(true);
		check_location.setClickable(true);
		query_service.setClickable(true);
		show_position.setClickable(true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "In onDestroy");
	}

	/**
	 * Edit mode: only Update and Cancel remain, and adding, deleting, the order label, the arrows
	 * and the location buttons are hidden.
	 */
	void onInformationChanged() {
		ViewGroup update_buttons = (ViewGroup) findViewById(R.id.update_buttons);
		update_buttons.setVisibility(View.VISIBLE);

		update.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.VISIBLE);
		check_location.setVisibility(View.GONE);
		query_service.setVisibility(View.GONE);
		show_position_layout.setVisibility(View.GONE);

		addNewContact.setVisibility(View.GONE);
		deleteContact.setVisibility(View.GONE);
		orderNumber.setVisibility(View.GONE);
		set_saved.setVisibility(View.GONE);
		moveLeft.setVisibility(View.GONE);
		moveRight.setVisibility(View.GONE);
	}

	/**
	 * Puts the layout in saved mode: the location, navigation and Add/Delete buttons are shown,
	 * and Update/Cancel are hidden.
	 */
	void onInformationUpdated() {
		check_location.setVisibility(View.VISIBLE);
		query_service.setVisibility(View.VISIBLE);
		show_position_layout.setVisibility(View.VISIBLE);

		ViewGroup update_buttons = (ViewGroup) findViewById(R.id.update_buttons);
		update_buttons.setVisibility(View.GONE);

		ViewGroup nav_buttons = (ViewGroup) findViewById(R.id.nav_buttons);
		nav_buttons.setVisibility(View.VISIBLE);
		update.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);

		addNewContact.setVisibility(View.VISIBLE);
		deleteContact.setVisibility(View.VISIBLE);
		orderNumber.setVisibility(View.GONE);
		set_saved.setVisibility(View.GONE);
		moveLeft.setVisibility(View.GONE);
		moveRight.setVisibility(View.GONE);
	}

	/**
	 * Creates a blank contact directly after the shown one, stores it, inserts it at the next
	 * index, and shifts the orders of every later contact up by one.
	 */
	void insertNewContact() {
		ContactObject co = new ContactObject();
		co.setLId(TemporaryData.listContactList.get(currentListIndex).getId());
		co.setName("");
		// Assumes the shown contact's order equals its index, so the new order equals the insert
		// position.
		co.setOrder(orderCurrentContact + 1);
		co.setPhone("");
		co.setPhoto("");
		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		long id = cto.insertContact(co);

		cto.close();
		if (id != (-1)) {
			Log.v(TAG, "New contact will be inserted next to contact index "
					+ currentContactIndex);
			currentContactIndex++;
			contact_name.setText("");
			contact_phone.setText("");
			contact_notes.setText("");
			imageURI = "";
			updatedImageURI = "";
			io.fillContactImage("", imgContact, getApplicationContext());

			orderNumber.setText("" + (orderCurrentContact + 1));
			orderCurrentContact++;
			co.setId(id);
			Log.v(TAG, "New contact's row id " + id);
			// Example: orders 0,1,2 with index 0 shown; the new contact gets order 1 at index 1,
			// then indices 2 and 3 are shifted to give orders 0,1,2,3.
			TemporaryData.listContacts.add(currentContactIndex, co);
			Log.v(TAG, "Contact Inserted on position " + currentContactIndex);
			Toast.makeText(this, R.string.new_contact_inserted,
					Toast.LENGTH_SHORT).show();
			if (TemporaryData.listContacts.size() > 0) {
				// No shift is needed when the new contact is last.
				if (currentContactIndex < (TemporaryData.listContacts.size() - 1)) {
					updateOverOrderChange(currentContactIndex + 1,
							TemporaryData.listContacts.size() - 1, 1);
					onInformationChanged();
				}
			}
		}
		// updateControlsInformation ends in the saved-state layout, so onInformationChanged must
		// follow it to show Update/Cancel again for the new blank entry.
		updateControlsInformation();
		onInformationChanged();
	}

	/**
	 * Deletes the shown contact from the database and, on success, removes it from the shared
	 * list, closes the gap in the orders and shows a neighbour.
	 */
	void deleteContactDetails() {
		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		long c_id = TemporaryData.listContacts.get(currentContactIndex).getId();
		boolean r = cto.deleteContact(c_id);
		Log.v(TAG, "Contact deleted in db with index " + currentContactIndex);
		if (r) {
			// Deleting the first contact shifts all remaining orders down by one; deleting the
			// only contact replaces it with a fresh blank one.
			if (currentContactIndex == 0) {
				if (TemporaryData.listContacts.size() > 1) {
					TemporaryData.listContacts.remove(currentContactIndex);
					updateOverOrderChange(currentContactIndex,
							TemporaryData.listContacts.size() - 1, -1);
					updateControlsInformation();
				} else {
					if (TemporaryData.listContacts.size() == 1) {
						TemporaryData.listContacts.remove(currentContactIndex);
						insertFirstContactInList();
					}
				}
			} else {
				// Deleting the last contact needs no order shift, and the previous contact is
				// shown.
				if (currentContactIndex == (TemporaryData.listContacts.size() - 1)) {
					TemporaryData.listContacts
							.remove(TemporaryData.listContacts.size() - 1);
					currentContactIndex--;
					updateControlsInformation();
				} else if (currentContactIndex > 0) {
					TemporaryData.listContacts.remove(currentContactIndex);
					updateOverOrderChange(currentContactIndex,
							TemporaryData.listContacts.size() - 1, -1);
					updateControlsInformation();
				}
			}
		}
		cto.close();
	}

	/**
	 * Copies the edited fields and order into the shown contact and writes it. On success it moves
	 * the contact to its new position and shifts the contacts in between by one.
	 */
	void updateContactDetails() {
		Log.v(TAG, "Updating Contact with currentContectIndex "
				+ currentContactIndex + " and " + orderCurrentContact);
		TemporaryData.listContacts.get(currentContactIndex)
				.setName(contact_name.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex)
				.setPhone(contact_phone.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex).setNotes(contact_notes.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex).setPhoto(
				updatedImageURI);
		TemporaryData.listContacts.get(currentContactIndex).setOrder(
				orderCurrentContact);

		currentContactObject = TemporaryData.listContacts
				.get(currentContactIndex);

		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		boolean r = cto.updateContact(currentContactObject);

		cto.close();

		// List positions are only changed after the database write succeeds.
		if (r) {
			TemporaryData.listContacts.remove(currentContactIndex);
			TemporaryData.listContacts.add(orderCurrentContact,
					currentContactObject);
			Log.v(TAG,
					"Contact has been shifted in contactList from position "
							+ currentContactIndex + " to position "
							+ orderCurrentContact);
			// Moving up, example index 3 to order 1: after the move, the contacts now at indices 2
			// and 3 get their orders raised by one.
			if (orderCurrentContact < currentContactIndex) {
				Log.v(TAG,
						"Updating order of contacts from Index "
								+ (orderCurrentContact + 1) + " to "
								+ currentContactIndex);
				updateOverOrderChange(orderCurrentContact + 1,
						currentContactIndex, 1);
			} else {
				// Moving down, example index 1 to order 3: the contacts now at indices 1 and 2 get
				// their orders lowered by one.
				if (orderCurrentContact > currentContactIndex) {
					Log.v(TAG,
							"Updating order of contacts from Index "
									+ currentContactIndex + " to "
									+ (orderCurrentContact - 1));
					updateOverOrderChange(currentContactIndex,
							orderCurrentContact - 1, -1);
				}
			}
			Toast.makeText(this, R.string.entry_updated, Toast.LENGTH_SHORT)
					.show();
		}
		// The shown position follows the new order, so the same contact stays on screen after
		// reloading.
		currentContactIndex = orderCurrentContact;
		updateControlsInformation();

	}

	/**
	 * Reorder mode: shows the arrows and guide and locks the name, phone and image so only the
	 * order can change.
	 */
	public void showMoveButtons() {
		ImageView move_right = (ImageView) findViewById(R.id.move_right);
		ImageView move_left = (ImageView) findViewById(R.id.move_left);
		move_right.setVisibility(View.VISIBLE);
		move_left.setVisibility(View.VISIBLE);

		exitButton.setVisibility(View.INVISIBLE);
		currentContactList.setVisibility(View.INVISIBLE);

		contact_name.setEnabled(false);
		contact_phone.setEnabled(false);
		imgContact.setClickable(false);
		TextView move_guide = (TextView) findViewById(R.id.move_guide);
		move_guide.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves reorder mode by hiding the arrows and guide and unlocking the name, phone and image.
	 */
	public void hideMoveButtons() {
		ImageView move_right = (ImageView) findViewById(R.id.move_right);
		ImageView move_left = (ImageView) findViewById(R.id.move_left);
		move_right.setVisibility(View.GONE);
		move_left.setVisibility(View.GONE);

		exitButton.setVisibility(View.VISIBLE);
		contact_name.setEnabled(true);
		contact_phone.setEnabled(true);
		imgContact.setClickable(true);

		TextView move_guide = (TextView) findViewById(R.id.move_guide);
		move_guide.setVisibility(View.GONE);
	}

}
