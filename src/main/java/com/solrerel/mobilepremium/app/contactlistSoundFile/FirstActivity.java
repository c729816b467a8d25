/*
 * Start-up screen that makes sure lists of type LIST_TYPE exist, caches them in TemporaryData,
 * then hands off to the admin or anonymous screen. onCreate reads the saved app mode before
 * openScreen runs, because openScreen picks the next activity from it. If the table has no list of
 * this type, a default collection is inserted and, if that succeeds, its id is stored as the
 * default list. Both branches finish this activity after starting the next one.
 */
package com.solrerel.mobilepremium.app.contactlistSoundFile;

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

    boolean first_time;
    PrefManager pm;
    Boolean admin_mode = false;
    SharedPreferences sp;
    String TAG = "FirstActivity";
    public static final int LIST_TYPE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        pm = new PrefManager(getApplicationContext());

        // The mode must be known before openScreen, which chooses the next screen from it.
        admin_mode = pm.getAppMode();
        openScreen();
    }

    public void openScreen() {

        new ContactsTableOperations(this);
        ListTableOperations lto = new ListTableOperations(this);

        lto.open();
        // Each access to the list table is wrapped in its own open and close pair.
        TemporaryData.listContactList = lto.getAllLists(LIST_TYPE);
        lto.close();

        Log.v(TAG, "" + TemporaryData.listContactList.size());

        if (TemporaryData.listContactList.size() > 0) {
            lto.open();
            Log.v(TAG, "" + pm.getDefaultListLT3());
            lto.close();
        } else {
            // On a first run the query returns no rows, so a list named by default_collection_name
            // is inserted and reread, and the id at index 0 becomes the default.
            String default_new_list = getResources().getString(R.string.default_collection_name);
            lto.open();
            boolean inserted = lto.insertLists(default_new_list, LIST_TYPE);
            lto.close();
            if (inserted) {
                lto.open();
                TemporaryData.listContactList = lto.getAllLists(LIST_TYPE);
                lto.close();
                // The default is set only when the insert succeeded; otherwise the cache stays
                // empty.
                pm.setDefaultListLT3(TemporaryData.listContactList.get(0).getId());
            }
        }

        if (admin_mode) {
            Intent i = new Intent(this, AdminModeActivity.class);
            i.putExtra(AppUtility.SOURCE_ACTIVITY, AppUtility.FIRST_ACTIVITY);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(this, AnonymousModeActivity.class);
            i.putExtra(AppUtility.SOURCE_ACTIVITY, AppUtility.FIRST_ACTIVITY);
            startActivity(i);
            finish();
        }
    }
}
