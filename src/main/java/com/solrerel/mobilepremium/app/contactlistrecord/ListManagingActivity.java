package com.solrerel.mobilepremium.app.contactlistrecord;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.SuperListManagingActivity;
import com.solrerel.mobilepremium.dbfiles.ListTableOperations;
import com.solrerel.mobilepremium.utils.AppUtility;

import java.util.ArrayList;

/**
 * Class for managing the lists associated with this app. For this particular
 * app it is configured for contact list and only views and manages those fields
 */

public class ListManagingActivity extends SuperListManagingActivity {

	String TAG = "ListManagingActivity";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initialization();

		// Same type value as FirstActivity.LIST_TYPE, so both screens see the same lists.
		list_type = FirstActivity.LIST_TYPE;
		long defaultListId = pm.getDefaultListLT5();
		long currentListId = pm.getCurrentListLT5();

		listNames = new ArrayList<String>();

		// listNames is built in the same order as TemporaryData.listContactList, so spinner position i
		// is cache index i. Both listeners below rely on this.
		for (int i = 0; i < TemporaryData.listContactList.size(); i++) {
			long id = TemporaryData.listContactList.get(i).getId();

			if (id == defaultListId) {
				defIdx = i;
				Log.d("default list", TemporaryData.listContactList.get(i)
						.getName().toString());
			}
			if (id == currentListId) {
				currentIdx = i;
				Log.d("Current list", TemporaryData.listContactList.get(i)
						.getName().toString());
			}
			listNames.add(TemporaryData.listContactList.get(i).getName().toString());
		}
		Log.v(TAG, "size of list is " + listNames.size());
		Log.v(TAG, "size of arraylist is "
				+ TemporaryData.listContactList.size());

		setAdapters();

		chooseDefaultList
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The selected position indexes the cache directly and needs the order
						// match described above.
						pm.setDefaultListLT5(TemporaryData.listContactList
								.get(chooseDefaultList
										.getSelectedItemPosition()).getId());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

		chooseCurrentList
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						pm.setCurrentListLT5(TemporaryData.listContactList
								.get(chooseCurrentList
										.getSelectedItemPosition()).getId());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

	}

	/**
	 * Handles the new-list dialog's save and cancel buttons and the jump to the admin screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			ListTableOperations lto = new ListTableOperations(this);
			lto.open();
			// create the new list with the entered name
			if (lto.insertLists(listName.getText().toString(), list_type)) {
				listNames.add(listName.getText().toString());

				// get the entire array of lists from the table
				TemporaryData.listContactList = lto.getAllLists(list_type);

			} else {
				Toast.makeText(this, R.string.new_collection_could_not_be_created, Toast.LENGTH_LONG)
						.show();
			}

			// The table is closed and the dialog dismissed whether or not the insert succeeded.
			lto.close();
			dialog.dismiss();
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		case R.id.browse_to_edit:
			// Opens the admin screen with this screen as the source and finishes this one.
			Intent i = new Intent(ListManagingActivity.this,
					AdminModeActivity.class);
			i.putExtra(AppUtility.SOURCE_ACTIVITY,
					AppUtility.LIST_MANAGING_ACTIVITY);
			startActivity(i);
			finish();
			break;
		default:
			break;
		}

	}

}
