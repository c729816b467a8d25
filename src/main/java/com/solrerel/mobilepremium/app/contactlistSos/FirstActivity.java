package com.solrerel.mobilepremium.app.contactlistSos;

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
 * Entry screen. It makes sure at least one SOS list exists, then forwards to the admin or
 * anonymous screen and finishes itself.
 */
public class FirstActivity extends Activity {

	String TAG ="FirstActivity";
	boolean first_time;
	PrefManager pm;
	SharedPreferences sp;
	Boolean admin_mode = false;
    /**
     * This list type is used both to load and to insert SOS lists.
     */
    public static final int LIST_TYPE = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		pm = new PrefManager(this);		
		admin_mode = pm.getAppMode();
		openScreen();
	}
	//open first screen
	public void openScreen(){		
		ContactsTableOperations cto = new ContactsTableOperations(this);
		ListTableOperations lto = new ListTableOperations(this);
		//Retrieve the list of SOS lists
		lto.open();
		TemporaryData.listContactList = lto.getAllLists(LIST_TYPE);
		lto.close();
		Log.v(TAG, ""+TemporaryData.listContactList.size());
		if(TemporaryData.listContactList.size() > 0){
			lto.open();
			Log.v(TAG, ""+pm.getDefaultListLT6());
			lto.close();
		}
		else{
			// When no lists exist, a list named "Default" is created. If the insert fails, no
			// default is stored and the list stays empty.
			String default_new_list = "Default";
			lto.open();
			boolean inserted = lto.insertLists(default_new_list,LIST_TYPE);
			lto.close();
			//update default list as this was not done earlier, because there were no lists at all
			if(inserted){
				lto.open();
				TemporaryData.listContactList = lto.getAllLists(LIST_TYPE);
				lto.close();
				// After the first insert the reloaded result holds only the new list, so index 0
				// is its id.
				pm.setDefaultListLT6(TemporaryData.listContactList.get(0).getId());
			}
		}
		Intent i;		
		if(admin_mode){
			//if it is admin, open Admin Mode Activity
			i = new Intent(this,AdminModeActivity.class);
			 // FIRST_ACTIVITY tells the target screen to load contacts from the database instead
			 // of reusing TemporaryData.
			 i.putExtra(AppUtility.SOURCE_ACTIVITY, AppUtility.FIRST_ACTIVITY);
			startActivity(i);
			// Finished so that back from the next screen does not return here.
			finish();
		}
		else{
			//if it is the user, open Anonymous Mode Activity
			i = new Intent(this,AnonymousModeActivity.class);
			i.putExtra(AppUtility.SOURCE_ACTIVITY, AppUtility.FIRST_ACTIVITY);
			startActivity(i);
			finish();
		}
	}

}
