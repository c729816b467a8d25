/*
 * Runs at launch to make sure at least one contact list exists, then moves on to the admin or
 * anonymous screen. openScreen loads every list of LIST_TYPE into TemporaryData.listContactList.
 * If there are none, it inserts one named by the default_collection_name resource, reloads, and
 * stores that list's id as the default. It then starts the screen chosen by the app mode, tagged
 * with FIRST_ACTIVITY so the target loads the default list, and finishes so Back does not return
 * here.
 */
package com.solrerel.mobilepremium.app.contactlist;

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

    //code for contact lists
    public static final int LIST_TYPE = 4;

    String TAG = "FirstActivity";
    PrefManager pm;
    Boolean admin_mode = false;


    boolean first_time;
    SharedPreferences sp;

    /**
     * called when activity launches at first time
     * if admin flag = true then it navigate to AdminActivity.Else navigate to AnonymousActivity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        pm = new PrefManager(this);
        admin_mode = pm.getAppMode();
        openScreen();
    }

    /**
     * creates the default list if no list exists and sets its id as default
     * list id, then opens the admin or anonymous screen
     */
    public void openScreen() {

        ContactsTableOperations cto = new ContactsTableOperations(this);
        ListTableOperations lto = new ListTableOperations(this);
        lto.open();
        TemporaryData.listContactList = lto.getAllLists(LIST_TYPE);
        lto.close();
        Log.v(TAG, "" + TemporaryData.listContactList.size());
        // When lists already exist, the stored default id is left unchanged.
        if (TemporaryData.listContactList.size() > 0) {
            lto.open();
            Log.v(TAG, "" + pm.getDefaultListLT4());
            lto.close();

        } else {
            String default_new_list = getResources().getString(R.string.default_collection_name);

            boolean r;

            lto.open();
            r = lto.insertLists(default_new_list, LIST_TYPE);
            lto.close();
            // If the insert fails, no default id is stored and listContactList stays empty, but
            // the next screen still opens.
            if (r == true) {

                lto.open();
                TemporaryData.listContactList = lto.getAllLists(LIST_TYPE);
                lto.close();

                // There were no lists before the insert, so the reloaded result holds only the new
                // list, at index 0.
                pm.setDefaultListLT4(TemporaryData.listContactList.get(0).getId());
            }
        }
        if (admin_mode == true) {

            Intent i = new Intent(this, AdminModeActivity.class);
            i.putExtra(AppUtility.SOURCE_ACTIVITY, AppUtility.FIRST_ACTIVITY);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(this, AnonymousModeActivity.class);

            // passing activity source
            i.putExtra(AppUtility.SOURCE_ACTIVITY, AppUtility.FIRST_ACTIVITY);
            startActivity(i);
            finish();
        }
    }
}
