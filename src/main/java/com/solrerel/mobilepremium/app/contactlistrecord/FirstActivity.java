/*
 * Runs at start-up to make sure at least one list of type LIST_TYPE exists, then hands off to the
 * admin or anonymous screen. onCreate reads the app mode from PrefManager and calls openScreen.
 * openScreen loads all lists of that type into the shared TemporaryData.listContactList cache.
 * When the cache comes back empty, it inserts a list named by the default_collection_name string,
 * reloads the cache and stores the new list's id as the default. The cache must be filled here
 * because ListManagingActivity maps spinner positions to cache indices.
 */
package com.solrerel.mobilepremium.app.contactlistrecord;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListTableOperations;
import com.solrerel.mobilepremium.utils.AppUtility;
import com.solrerel.mobilepremium.utils.PrefManager;

/**
 * Entry activity that makes sure a default list exists and then opens the
 * admin or anonymous mode screen
 */
public class FirstActivity extends Activity {

	String TAG = "FirstActivity";

	PrefManager pm;
	SharedPreferences sp;
	/**
	 * List type key for this screen's lists; ListManagingActivity uses the same value when
	 * inserting and querying lists.
	 */
	public static final int LIST_TYPE = 5;
	boolean first_time;
	Boolean admin_mode = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_first);

		pm = new PrefManager(this);
		admin_mode = pm.getAppMode();

		openScreen();

	}

	public void openScreen() {

		// set the general table infrastructure
		ContactsTableOperations cto = new ContactsTableOperations(this);
		ListTableOperations lto = new ListTableOperations(this);

		// fill the list with the list names
		lto.open();
		TemporaryData.listContactList = lto.getAllLists(LIST_TYPE);
		lto.close();

		Log.v(TAG, "" + TemporaryData.listContactList.size());
		if (TemporaryData.listContactList.size() > 0) {
			lto.open();
			Log.v(TAG, "" + pm.getDefaultListLT5());
			lto.close();
		} else {
			String default_new_list = getResources().getString(
					R.string.default_collection_name);
			lto.open();
			boolean inserted = lto.insertLists(default_new_list,
					LIST_TYPE);
			lto.close();
			if (inserted) {
				lto.open();
				TemporaryData.listContactList = lto.getAllLists(LIST_TYPE);
				lto.close();
				// The query returned no lists before the insert, so index 0 is the list just
				// created.
				pm.setDefaultListLT5((TemporaryData.listContactList.get(0)
						.getId()));
			}

		}

		if (admin_mode) {

			Intent i = new Intent(this, AdminModeActivity.class);
			i.putExtra(AppUtility.SOURCE_ACTIVITY,
					AppUtility.FIRST_ACTIVITY);
			startActivity(i);
			// finish removes this pass-through screen, so Back from the next screen does not
			// return here.
			finish();

		} else {

			Intent i = new Intent(this, AnonymousModeActivity.class);
			i.putExtra(AppUtility.SOURCE_ACTIVITY,
					AppUtility.FIRST_ACTIVITY);
			startActivity(i);
			finish();

		}

	}

}
