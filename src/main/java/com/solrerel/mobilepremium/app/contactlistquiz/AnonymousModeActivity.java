/*
 * Runs a three-button quiz over the contacts of one list. Each contact's phone field holds a
 * colon-separated record of three option labels, three counters and the number of the correct
 * option. onCreate fills the shared TemporaryData lists, either from the saved Bundle or, when
 * started with the first-activity source extra, from the contacts table for the default list. Each
 * option press raises that option's counter, rebuilds the record, writes the contact back and
 * redraws; a press on the correct option moves to the next contact. Feedback sounds replace the
 * player held in HomeActivity's static field.
 */
package com.solrerel.mobilepremium.app.contactlistquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.BaseAnonymousModeActivity;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.functionclasses.AudioOperations;
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.utils.PrefManager;

public class AnonymousModeActivity extends BaseAnonymousModeActivity implements
		View.OnClickListener, AudioOperations.AudioFileCompleteListener {
	TextView contact_name, currentContactList, orderNumber, recording_name, list_size;
	Button op1, op2, op3, playNstop;
	/**
	 * currentContactIndex is a position in TemporaryData.listContacts, orderCurrentContact is the
	 * shown contact's stored order value, and option is the correct option number read from the
	 * record's seventh field.
	 */
	int currentContactIndex, currentListIndex, orderCurrentContact, option;
	ContactObject currentContactObject;
	ImageButton more_features, exitButton;
	/**
	 * Button labels parsed from the record; "" here stands for a stored "##".
	 */
	String op1_label_text, op2_label_text, op3_label_text;
	ListObject currentListObject;
	Button callButton;
	ImageView imgContact;
	SharedPreferences sp, sp1;
	PrefManager pm;
	AudioOperations ao;
	ImageOperations io;
	Boolean audioAssistance = false;
	Boolean userLock = false;

	/**
	 * An empty path disables the play button in updateControlsInformation.
	 */
	String TAG = "AnonymousModeActivity", file_path_recording = "";
	/**
	 * Counters are kept as decimal strings, so each press parses, adds one and writes back text,
	 * e.g. "5" becomes "6".
	 */
	String op1_clicks_text = "1", op2_clicks_text = "2", op3_clicks_text = "3";
	final Context c = this;
	/**
	 * Tracks whether AudioOperations is playing the recording; it is also set from the
	 * updateStateofAudioControls callback.
	 */
	boolean isRecordingPlaying = false;

	@Override
	protected void onStart() {
		super.onStart();

		// The sound player is shared through HomeActivity's static field, so each new sound
		// replaces the same reference, after the previous sound is released.
		if (HomeActivity.mPlayerSubApp != null) {
			HomeActivity.mPlayerSubApp.release();
		}
		HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(),
				R.raw.soundsubapp2);
		// userLock is read here and decides key handling in onKeyDown; audioAssistance decides
		// whether the intro sound starts.
		sp1 = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
		audioAssistance = sp1.getBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED,
				false);
		userLock = sp1.getBoolean(AppUtility.LOCK_USER_ENABLED,
				false);
		if (HomeActivity.mPlayerSubApp.isPlaying()) {
			HomeActivity.mPlayerSubApp.stop();
			HomeActivity.mPlayerSubApp.release();
		}
		if (audioAssistance) {
			HomeActivity.mPlayerSubApp.start();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops a sound that is still playing so it does not continue after the screen is hidden.
		if (HomeActivity.mPlayerSubApp.isPlaying()) {
			HomeActivity.mPlayerSubApp.stop();
			HomeActivity.mPlayerSubApp.release();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "In onCreate Method");

		pm = new PrefManager(getApplicationContext());
		ao = new AudioOperations(this);
		io = new ImageOperations(this);

		setContentView(R.layout.activity_quiz_anony_mode);

		initializeControls();

		Bundle extras = getIntent().getExtras();
		int activity = extras.getInt(com.solrerel.mobilepremium.utils.AppUtility.SOURCE_ACTIVITY);

		// A saved Bundle wins over the source extra, so a recreated screen keeps its place instead
		// of reloading from the database. The restored list index must still be valid in the
		// restored collection of lists.
		if (savedInstanceState != null) {
			Log.v(TAG, "Restoring data");
			TemporaryData.listContacts = savedInstanceState
					.getParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CONTACT_LIST);
			TemporaryData.listContactList = savedInstanceState
					.getParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_LIST_CONTACT_LIST);
			currentContactIndex = savedInstanceState
					.getInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_CONTACT_INDEX);
			currentListIndex = savedInstanceState
					.getInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_LIST_INDEX);
			currentListObject = TemporaryData.listContactList
					.get(currentListIndex);
			if (TemporaryData.listContacts.size() > 0) {
				currentContactObject = TemporaryData.listContacts
						.get(currentContactIndex);
			}
			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);

		} else if (activity == com.solrerel.mobilepremium.utils.AppUtility.FIRST_ACTIVITY) {
			currentContactIndex = 0;
			// Falls back to the first list when the default id is not among the loaded lists.
			currentListIndex = getCurrentListIndex(pm.getDefaultListLT2());

			Log.v(TAG, "" + TemporaryData.listContactList.size());

			ContactsTableOperations cto = new ContactsTableOperations(this);
			cto.open();

			// Replaces the shared contact list with the contacts of the chosen list.
			TemporaryData.listContacts = cto.getAllContactobjects(TemporaryData.listContactList
					.get(currentListIndex).getId());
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

		// With no contacts the controls keep their layout defaults; the no-content sound is only
		// prepared here, nothing in this method starts it.
		if (TemporaryData.listContacts.size() > 0) {

			updateControlsInformation();

		} else {
			if (HomeActivity.mPlayerSubApp != null) {
				HomeActivity.mPlayerSubApp.release();
			}
			HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(),
					R.raw.soundnocontent);
			if (HomeActivity.mPlayerSubApp.isPlaying()) {
				HomeActivity.mPlayerSubApp.stop();
				HomeActivity.mPlayerSubApp.release();
			}
		}
		// Shown next to orderNumber, e.g. "3" and "/10" for the third of ten contacts.
		list_size.setText("/"
				+ String.valueOf(TemporaryData.listContacts
						.size()));
	}

	/**
	 * Linear search for the list id; returns the first match, or 0 when the id is absent or there
	 * are no lists.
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

	int counter;

	/**
	 * Must run after setContentView and before any call to updateControlsInformation, which writes
	 * to these views.
	 */
	void initializeControls() {

		imgContact = (ImageView) findViewById(R.id.img_contact);
		currentContactList = (TextView) findViewById(R.id.current_contact_list);
		exitButton = (ImageButton) findViewById(R.id.exit_button);
		contact_name = (TextView) findViewById(R.id.contact_name);
		recording_name = (TextView) this.findViewById(R.id.recording_name);
		op1 = (Button) findViewById(R.id.op1);
		op2 = (Button) findViewById(R.id.op2);
		op3 = (Button) findViewById(R.id.op3);
		orderNumber = (TextView) findViewById(R.id.order_number);
		playNstop = (Button) findViewById(R.id.playNstop);
		more_features = (ImageButton) findViewById(R.id.more_features);
		list_size = (TextView) findViewById(R.id.list_size);
		exitButton.setOnClickListener(this);
		playNstop.setOnClickListener(this);
		op1.setOnClickListener(this);
		op2.setOnClickListener(this);
		op3.setOnClickListener(this);
		more_features.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.exit_button:
			finish();
			break;

		case R.id.more_features:
			Toast.makeText(this, R.string.more_features_in_the_next_version,
					Toast.LENGTH_LONG).show();
			break;
		// Each option case follows the same order: stop and release the old player, raise the
		// counter, save the record, then choose the correct or wrong sound. For example, with
		// counters 5:0:2 and option 1, pressing op1 stores 6:0:2 and advances.
		case R.id.op1:
			if (HomeActivity.mPlayerSubApp.isPlaying()) {
				HomeActivity.mPlayerSubApp.stop();
			}
			HomeActivity.mPlayerSubApp.release();

			op1_clicks_text = ""
					+ (Integer.parseInt(op1_clicks_text) + 1);

			if (TemporaryData.listContacts.size() > 0) {
				updateContactDetails();
			}
			// option is compared after updateContactDetails re-parsed the record; buildString
			// writes option back unchanged, so the comparison still uses the stored answer.
			if (option == 1) {
				// Moves on before the sound is created, so the next contact is shown while the
				// correct sound plays.
				moveToNextContact();
				HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(),
						R.raw.soundcorrect);

			} else {
				HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(),
						R.raw.soundwrong);

			}
			if (HomeActivity.mPlayerSubApp.isPlaying()) {
				HomeActivity.mPlayerSubApp.stop();
				HomeActivity.mPlayerSubApp.release();
			}
			HomeActivity.mPlayerSubApp.start();
			break;
		// Same steps as op1, for the second counter and option 2.
		case R.id.op2:
			if (HomeActivity.mPlayerSubApp.isPlaying()) {
				HomeActivity.mPlayerSubApp.stop();
			}
			HomeActivity.mPlayerSubApp.release();
			op2_clicks_text = ""
					+ (Integer.parseInt(op2_clicks_text) + 1);
			if (TemporaryData.listContacts.size() > 0) {
				updateContactDetails();

			}

			if (option == 2) {
				moveToNextContact();
				HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(),
						R.raw.soundcorrect);

			} else {
				HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(),
						R.raw.soundwrong);

			}
			if (HomeActivity.mPlayerSubApp.isPlaying()) {
				HomeActivity.mPlayerSubApp.stop();
				HomeActivity.mPlayerSubApp.release();
			}
			HomeActivity.mPlayerSubApp.start();

			break;
		// Same steps as op1, for the third counter and option 3.
		case R.id.op3:
			if (HomeActivity.mPlayerSubApp.isPlaying()) {
				HomeActivity.mPlayerSubApp.stop();
			}
			HomeActivity.mPlayerSubApp.release();

			op3_clicks_text = ""
					+ (Integer.parseInt(op3_clicks_text) + 1);

			if (TemporaryData.listContacts.size() > 0) {
				updateContactDetails();

			}

			if (option == 3) {
				moveToNextContact();
				HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(),
						R.raw.soundcorrect);

			} else {
				HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(),
						R.raw.soundwrong);

			}
			if (HomeActivity.mPlayerSubApp.isPlaying()) {
				HomeActivity.mPlayerSubApp.stop();
				HomeActivity.mPlayerSubApp.release();
			}
			HomeActivity.mPlayerSubApp.start();

			break;
		case R.id.playNstop:
			// Toggles playback; the button label changes only when AudioOperations reports that
			// the state really changed.
			if (!isRecordingPlaying) {

				isRecordingPlaying = ao
						.startPlayingSoundFile(file_path_recording);
				if (isRecordingPlaying) {

					playNstop.setText(R.string.stop);
				}
			} else {

				isRecordingPlaying = ao.stopPlayingSoundFile();
				if (!isRecordingPlaying) {
					playNstop.setText(R.string.play);
				}
			}
			break;

		}

	}

	/**
	 * Writes the rebuilt record into the contact at currentContactIndex, saves it to the contacts
	 * table, then sets the index to the contact's stored order. The position therefore follows the
	 * order value: a contact at position 2 with order 2 stays at 2. The redraw re-parses the saved
	 * record, so the shown counters come from what was written.
	 */
	void updateContactDetails() {
		Log.v(TAG, "Updating Contact with currentContectIndex "
				+ currentContactIndex + " and " + orderCurrentContact);
		TemporaryData.listContacts.get(currentContactIndex)
				.setPhone(buildString());
		currentContactObject = TemporaryData.listContacts
				.get(currentContactIndex);
		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		cto.updateContact(currentContactObject);
		cto.close();
		currentContactIndex = orderCurrentContact;
		updateControlsInformation();

	}

	/**
	 * Needs a non-empty contact list and an index within it.
	 */
	void updateControlsInformation() {
		Log.v(TAG, "Updating Controls Information");
		currentContactObject = TemporaryData.listContacts
				.get(currentContactIndex);
		orderCurrentContact = (int) currentContactObject.getOrder();
		// Order is 0-based in storage and 1-based on screen: order 0 shows "1".
		orderNumber.setText("" + (orderCurrentContact + 1));
		contact_name.setText(currentContactObject.getName());

		parseContentWithUpdatingControls(currentContactObject.getPhone());
		op1.setText(op1_label_text);
		op2.setText(op2_label_text);
		op3.setText(op3_label_text);

		recording_name.setText(currentContactObject.getRecordingName());

		file_path_recording = currentContactObject.getRecordingFilePath();
		// The recording path must not be null; an empty path means there is no recording to play.
		if (!file_path_recording.equals("")) {

			playNstop.setEnabled(true);
		} else {

			playNstop.setEnabled(false);
		}

		String imageURI = currentContactObject.getPhoto();

		io.fillContactImage(imageURI, imgContact, getApplicationContext());

	}

	/**
	 * Saves exactly the two lists and two indices that onCreate restores, under the same keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(TAG, "In onsaveInstanceState");
		Log.v(TAG, "saving instance of activity");
		outState.putParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CONTACT_LIST,
				TemporaryData.listContacts);
		outState.putParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_LIST_CONTACT_LIST,
				TemporaryData.listContactList);
		outState.putInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_CONTACT_INDEX,
				currentContactIndex);
		outState.putInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_LIST_INDEX, currentListIndex);

	}

	@Override
	public void updateStateofAudioControls(boolean isRecordingPlaying) {
		this.isRecordingPlaying = isRecordingPlaying;
		if (!isRecordingPlaying) {

			playNstop.setText(R.string.play);
		}

	}

	// Content format: label1:clicks1:label2:clicks2:label3:clicks3:correctOption
	void parseContentWithUpdatingControls(String listContent) {
		// Needs at least seven fields and a numeric seventh one. "Ann:5:##:0:Cy:2:3" gives labels
		// Ann, "" and Cy, counters 5, 0 and 2, and option 3.
		Log.v(TAG, "In parseContentWithUpdatingControls " + listContent);

		String seperator = ":";

		String[] ar = listContent.split(seperator);
		// A label stored as "##" is an empty label and blanks its own button.
		String default_String = "##";
		op1_label_text = (default_String.equals(ar[0])) ? "" : ar[0];
		op2_label_text = (default_String.equals(ar[2])) ? "" : ar[2];
		op3_label_text = (!default_String.equals(ar[4])) ? ar[4] : "";

		if (ar[1] != null && ar[3] != null && ar[5] != null) {

			op1_clicks_text = ar[1];
			op2_clicks_text = ar[3];
			op3_clicks_text = ar[5];
		} else {
			op1_clicks_text = "1";
			op2_clicks_text = "2";
			op3_clicks_text = "3";

		}
		option = Integer.parseInt(ar[6]);
		op1.setText(op1_label_text);
		op2.setText(op2_label_text);
		op3.setText(op3_label_text);

	}

	/**
	 * This is the inverse of the parse above. Labels Ann, Bob and Cy with counts 5, 0 and 2 and
	 * option 1 give "Ann:5:Bob:0:Cy:2:1", and an empty label is written back as "##". A label
	 * containing ":" would shift the fields on the next parse.
	 */
	String buildString() {
		String updated_string = (op1_label_text.equals("") ? "##" : op1_label_text) + ":" + op1_clicks_text + ":"
				+ (op2_label_text.equals("") ? "##" : op2_label_text) + ":" + op2_clicks_text + ":" + (op3_label_text.equals("") ? "##" : op3_label_text)
				+ ":" + op3_clicks_text + ":" + option;
		Log.v(TAG, "In buildString method " + updated_string);
		return updated_string;

	}

	/**
	 * Stops a playing recording before advancing, so it does not run on under the next contact.
	 */
	void moveToNextContact() {

		if (currentContactIndex < TemporaryData.listContacts.size() - 1) {
			if (isRecordingPlaying) {
				isRecordingPlaying = ao.stopPlayingSoundFile();
				if (!isRecordingPlaying) {
					playNstop.setText(R.string.play);
				}
			}
			Log.v(TAG, "Moving to next contact from current Contact index "
					+ currentContactIndex);
			currentContactIndex++;
			updateControlsInformation();

		} else if (currentContactIndex == TemporaryData.listContacts.size() - 1) {

			// Last contact answered: close the quiz after a short delay
			new CountDownTimer(2000, 2000) {

				public void onTick(long millisUntilFinished) {
					counter += (millisUntilFinished / 1000);
				}

				public void onFinish() {

					finish();
				}
			}.start();

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With the user lock on, only Back reaches the superclass and every other key is consumed.
		// Without the lock, all keys are passed on. True is returned in every case.
		if (userLock) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				super.onKeyDown(keyCode, event);
			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			super.onKeyDown(keyCode, event);

		} else {
			super.onKeyDown(keyCode, event);
		}

		return true;
	}
}
