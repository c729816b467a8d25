/*
 * Startup screen that loads every list of the quiz's list type into TemporaryData.listContactList.
 * When there are none, it creates a default collection and stores it as the default list. It then
 * opens the admin or the anonymous quiz screen with the first-activity source extra and finishes.
 */
package com.solrerel.mobilepremium.app.contactlistquiz;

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

public class FirstActivity extends Activity {

	String TAG = "FirstActivity";
	/**
	 * List type used for this quiz's list table queries, here and in ListManagingActivity.
	 */
	public static final int LIST_TYPE = 2;
	SharedPreferences sp;
	boolean first_time;
	PrefManager pm;
    Boolean admin_mode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);

		pm = new PrefManager(this);
		// The stored app mode decides which screen openScreen opens.
		admin_mode = pm.getAppMode(); //user is in the Admin mode

		openScreen();
	}

	public void openScreen() {

		new ContactsTableOperations(this);

        ListTableOperations lto = new ListTableOperations(this);
        lto.open();
        TemporaryData.listContactList = lto.getAllLists(LIST_TYPE);
        lto.close();


        Log.v(TAG, "" + TemporaryData.listContactList.size());

        // Existing lists leave the default-list preference as it is.
        if (TemporaryData.listContactList.size() > 0) {
            lto.open();
            Log.v(TAG, ""
                    + pm.getDefaultListLT2());
            lto.close();
        } else {
            String default_new_list = getResources().getString(R.string.default_collection_name);
            lto.open();
            boolean r = lto.insertLists(default_new_list, LIST_TYPE);
            lto.close();
            // The default preference is set only when the insert succeeded, to the first list read
            // back.
            if (r) {
                lto.open();
                TemporaryData.listContactList = lto.getAllLists(LIST_TYPE);
                lto.close();
                pm.setDefaultListLT2(TemporaryData.listContactList.get(0).getId());
            }

        }

        if (admin_mode) {

            Intent i = new Intent(this, AdminModeActivity.class);
            i.putExtra(AppUtility.SOURCE_ACTIVITY, AppUtility.FIRST_ACTIVITY);
            startActivity(i);
            // Finishing keeps this routing screen out of the back stack.
            finish();

        } else {

            Intent i = new Intent(this, AnonymousModeActivity.class);
            i.putExtra(AppUtility.SOURCE_ACTIVITY, AppUtility.FIRST_ACTIVITY);
            startActivity(i);
            finish();
        }


	}

}
