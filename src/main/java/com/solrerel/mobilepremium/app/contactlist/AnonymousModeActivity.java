/*
 * Shows one contact at a time from the contact list held in TemporaryData, with next and previous
 * stepping, a disabled call button and an exit button. onCreate either restores both lists and
 * both indices from the saved bundle, or, when FirstActivity started it, loads the default list's
 * contacts from the database. updateControlsInformation then fills the views from listContacts at
 * currentContactIndex. onSaveInstanceState writes the same keys that onCreate reads back. The
 * screen's sound lives in the static HomeActivity.mPlayerSubApp, which onStart replaces and onStop
 * stops.
 */
package com.solrerel.mobilepremium.app.contactlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.utils.PrefManager;

public class AnonymousModeActivity extends BaseAnonymousModeActivity implements
        View.OnClickListener {
    String TAG = "ContactSwappingActivityNormal";
    final Context c = this;

    TextView contact_name, contact_phone, currentContactList,
            orderNumber, list_size;
    ImageView imgContact;
    Button nextContact, previousContact, callButton;
    ImageButton exitButton, more_features;

    /**
     * currentListIndex indexes TemporaryData.listContactList and currentContactIndex indexes
     * TemporaryData.listContacts.
     */
    int currentListIndex, currentContactIndex, timeoutValue = 5;
    /**
     * Holds the contact's stored order. It is zero-based here, because the view shows it plus one.
     */
    int orderCurrentContact;

    ContactObject currentContactObject;
    ListObject currentListObject;

    /*
     * Image operations to fill the contact's photo
     */
    ImageOperations io;
    PrefManager pm;
    private Handler handler;
    private Runnable runnable;
    SharedPreferences sp;
    SharedPreferences sp1;
    /**
     * Both flags are read in onCreate, which runs before onStart, so onStart already sees the
     * stored audio preference.
     */
    Boolean audioAssistance = false;
    Boolean userLock = false;

    @Override
    protected void onStart() {
        super.onStart();

        //Stop all Background Audio and play the audio
        if (HomeActivity.mPlayerSubApp != null) {
            // The old player is released before the static field is overwritten with a new one.
            HomeActivity.mPlayerSubApp.release();
        }
        HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(), R.raw.soundsubapp4);
        if (HomeActivity.mPlayerSubApp.isPlaying()) {
            HomeActivity.mPlayerSubApp.stop();
            HomeActivity.mPlayerSubApp.release();
        }
        // A player is created on every start, but it only plays when audio assistance is enabled.
        if (audioAssistance)
            HomeActivity.mPlayerSubApp.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Stop current sound if onStop is called i.e. user exits the app or moved to some other activity
        if (HomeActivity.mPlayerSubApp.isPlaying()) {
            HomeActivity.mPlayerSubApp.stop();
            HomeActivity.mPlayerSubApp.release();
        }
    }

    /**
     * called when activity starts
     * -reads audio assistance and user lock preferences
     * -initializes the controls and sets listeners on them
     * -restores the lists from saved state, or loads the default list
     *  if the activity was started from FirstActivity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "In onCreate Method");

        // Both preferences are read once per creation. Changes made elsewhere apply only when the
        // activity is created again.
        sp1 = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
        // Get value of shared preference for audio assistance
        audioAssistance = sp1.getBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, false);
        // Get value of shared preference for user lock
        userLock = sp1.getBoolean(AppUtility.LOCK_USER_ENABLED, false);

        pm = new PrefManager(getApplicationContext());
        io = new ImageOperations(this);

        setContentView(R.layout.activity_contactlist_anony_mode);

        // This must come after setContentView, because findViewById looks ids up in the inflated
        // layout.
        initializeControls();
        /**
         * getting source activity from which this activity is called
         */
        Bundle extras = getIntent().getExtras();
        // The source only matters when there is no saved state, because the restore branch is
        // checked first.
        int activity = extras.getInt(com.solrerel.mobilepremium.utils.AppUtility.SOURCE_ACTIVITY);


        /***
         * initialize activity if activity is started newly ,
         * it initialize with first contact of default list and its current contact list name is default list name
         */
        if (savedInstanceState != null) {
            Log.v(TAG, "Restoring data");

            /**
             * if activity is restarting
             */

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
            // An empty contact list leaves currentContactObject unset, and the code below then
            // takes the empty-list path.
            if (TemporaryData.listContacts.size() > 0)
                currentContactObject = TemporaryData.listContacts
                        .get(currentContactIndex);

            String contact_list_name = currentListObject
                    .getName();
            currentContactList.setText(contact_list_name);

            Toast.makeText(this,
                    getString(R.string.current_list) + contact_list_name, Toast.LENGTH_LONG).show();

        } else if (activity == com.solrerel.mobilepremium.utils.AppUtility.FIRST_ACTIVITY) {
            // A fresh start always begins at the first contact.
            currentContactIndex = 0;

            //Current list index is set to list_id of default list
            currentListIndex = getCurrentListIndex(pm.getDefaultListLT4());
            Log.v(TAG, "" + TemporaryData.listContactList.size());

            /**
             * getting all contacts of default list from database
             */
            ContactsTableOperations cto = new ContactsTableOperations(this);
            // The database is opened only around the single query and closed right after it.
            cto.open();
            // Contacts are loaded from the list at currentListIndex, the one whose name is shown.
            TemporaryData.listContacts = cto.getAllContactobjects(TemporaryData.listContactList.get(currentListIndex).getId());
            cto.close();

            currentListObject = TemporaryData.listContactList
                    .get(currentListIndex);

            if (TemporaryData.listContacts.size() > 0)
                currentContactObject = TemporaryData.listContacts
                        .get(currentContactIndex);

            String contact_list_name = currentListObject
                    .getName();
            currentContactList.setText(contact_list_name);

        }

        // With contacts present the views are filled. Otherwise a toast is shown, the no-content
        // sound is loaded into the shared player, and navigation is turned off.
        if (TemporaryData.listContacts.size() > 0)
            updateControlsInformation();
        else {
            Toast.makeText(this, R.string.no_entry_present_in_default_collecton,
                    Toast.LENGTH_LONG).show();
            if (HomeActivity.mPlayerSubApp != null) {
                HomeActivity.mPlayerSubApp.release();
            }
            HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(), R.raw.soundnocontent);
            if (HomeActivity.mPlayerSubApp.isPlaying()) {
                HomeActivity.mPlayerSubApp.stop();
                HomeActivity.mPlayerSubApp.release();
            }
            //To prevent access when contact list is empty
            callButton.setClickable(false);
            previousContact.setClickable(false);
            nextContact.setClickable(false);
        }

        // The total is shown on every path, so an empty list shows "/0".
        list_size.setText("/"
                + String.valueOf(TemporaryData.listContacts.size()));
    }

    /**
     * @param id list_id of the list to look for
     * @return index of the list in the arraylist, or 0 if not found
     */
    int getCurrentListIndex(long id) {
        // This is a linear search that returns the first match. A result of 0 can mean either the
        // first position or no match, and callers cannot tell which.
        int index = 0;
        for (int i = 0; i < TemporaryData.listContactList.size(); i++) {
            ListObject l = TemporaryData.listContactList.get(i);
            if (id == l.getId()) {
                index = i;
                return index;
            }
        }
        return index;
    }

    /**
     * Initialize  the views
     * setting on click listener
     */
    void initializeControls() {
        imgContact = (ImageView) findViewById(R.id.img_contact);
        currentContactList = (TextView) findViewById(R.id.current_contact_list);
        nextContact = (Button) findViewById(R.id.next_contact);
        previousContact = (Button) findViewById(R.id.previous_contact);
        exitButton = (ImageButton) findViewById(R.id.exit_button);
        contact_name = (TextView) findViewById(R.id.contact_name);
        contact_phone = (TextView) findViewById(R.id.contact_phone);
        orderNumber = (TextView) findViewById(R.id.order_number);
        callButton = (Button) findViewById(R.id.call);
        more_features = (ImageButton) findViewById(R.id.more_features);
        list_size = (TextView) findViewById(R.id.list_size);

        // Only these five views forward clicks to onClick.
        exitButton.setOnClickListener(this);
        previousContact.setOnClickListener(this);
        nextContact.setOnClickListener(this);
        callButton.setOnClickListener(this);
        more_features.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_features:
                Toast.makeText(this, R.string.more_features_in_the_next_version,
                        Toast.LENGTH_SHORT).show();
                break;

            case R.id.exit_button:
                finish();
                break;

            case R.id.next_contact:
                // Next moves only while the index is below size minus one. With 3 contacts the
                // index goes 0, 1, 2, and a press at 2 is ignored.
                if (currentContactIndex < (TemporaryData.listContacts.size() - 1)) {
                    Log.v(TAG, "Moving to next contact from current" +
                            " Contact index " + currentContactIndex);
                    currentContactIndex++;
                    updateControlsInformation();
                }

                break;
            case R.id.previous_contact:
                // Previous stops at index 0, so the index never goes negative.
                if (currentContactIndex > 0) {
                    Log.v(TAG,
                            "Moving to Previous contact from current Contact index "
                                    + currentContactIndex);
                    currentContactIndex--;
                    updateControlsInformation();
                }
                break;

            // No call is placed. Pressing the button only shows the disabled-feature toast.
            case R.id.call:

                // Calling is disabled in this version
                String phoneNumber = "tel:"
                        + contact_phone.getText().toString();

                Toast.makeText(this,
                        R.string.this_feature_is_disabled_in_this_version, Toast.LENGTH_SHORT)
                        .show();
                break;

            default:
                break;
        }
    }

    /**
     * This method is called each time to update the controls
     * view
     */
    void updateControlsInformation() {
        Log.v(TAG, "Updating Controls Information");
        // The caller must make sure currentContactIndex is valid. The size check in onCreate and
        // the bounds checks in onClick do that.
        currentContactObject = TemporaryData.listContacts
                .get(currentContactIndex);
        // The stored order is narrowed to int. An order of 0 is shown as "1".
        orderCurrentContact = (int) currentContactObject.getOrder();

        orderNumber.setText("" + (orderCurrentContact + 1));
        contact_name.setText(currentContactObject.getName());
        contact_phone.setText(currentContactObject.getPhone());
        // The label is the localized call string, a space, the contact name and a trailing space.
        callButton.setText(getResources().getString(R.string.call) + " "
                + currentContactObject.getName() + " ");
        list_size.setText("/"
                + String.valueOf(TemporaryData.listContacts.size()));

        // The photo string goes unchanged to ImageOperations, which fills imgContact.
        String imageURI = currentContactObject.getPhoto();
        io.fillContactImage(imageURI, this.imgContact, getApplicationContext());

    }

    /**
     * called when application gets out of focus
     * using this to save current contact list of user's selected list
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v(TAG, "In onsaveInstanceState");
        // Persist the state
        Log.v(TAG, "saving instance of activity");

        // These keys must match the ones onCreate reads. Changing one side without the other
        // breaks restoring.
        outState.putParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CONTACT_LIST,
                TemporaryData.listContacts);
        outState.putParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_LIST_CONTACT_LIST,
                TemporaryData.listContactList);
        outState.putInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_CONTACT_INDEX, currentContactIndex);
        outState.putInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_LIST_INDEX, currentListIndex);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Each branch passes the key to super.onKeyDown and ignores its result, and the method
        // always returns true.
        if (userLock == true) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {

                super.onKeyDown(keyCode, event);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                super.onKeyDown(keyCode, event);
            } else {
                super.onKeyDown(keyCode, event);

            }
        }
        return true;
    }
}
