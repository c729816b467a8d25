/*
 * Lets the user choose the default list and the current list from two spinners, and create new
 * lists through a dialog. listNames and both spinners follow TemporaryData.listContactList by
 * position, and each selection writes the chosen list's id to preferences. The edit button opens
 * the admin screen with this screen named as the source.
 */
package com.solrerel.mobilepremium.app.contactlistquiz;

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

public class ListManagingActivity extends SuperListManagingActivity {

	String TAG = "ListManagingActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        initialization();

        // The list type is set so that lists saved from the dialog belong to the quiz's list type.
        list_type = FirstActivity.LIST_TYPE;
        long defaultListId = pm.getDefaultListLT2();
		long currentListId = pm.getCurrentListLT2();

		listNames = new ArrayList<String>();

		// Names are added in the same order as listContactList, so spinner position i is list i,
		// which both listeners rely on. One list can be both the default and the current one.
		for (int i = 0; i < TemporaryData.listContactList.size(); i++) {
			long id = TemporaryData.listContactList.get(i).getId();
			// If no list matches a stored id, defIdx or currentIdx keeps whatever value it already
			// held.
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

						// The selected position indexes listContactList directly, so it must lie
						// within that list.
						pm.setDefaultListLT2(TemporaryData.listContactList
								.get(chooseDefaultList.getSelectedItemPosition())
								.getId());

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
						pm.setCurrentListLT2(TemporaryData.listContactList
								.get(chooseCurrentList.getSelectedItemPosition())
								.getId());

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browse_to_edit:

			Intent i = new Intent(this, AdminModeActivity.class);
			i.putExtra(AppUtility.SOURCE_ACTIVITY,
					AppUtility.LIST_MANAGING_ACTIVITY);
			startActivity(i);
			finish();

			break;

		case R.id.cancel:

			dialog.dismiss();
			break;

		case R.id.save:

			// On success the name is added at the end of listNames and the lists are reloaded.
			// Positions stay aligned only if the reloaded list also puts the new list last.
			ListTableOperations lt = new ListTableOperations(this);
			lt.open();
			if (lt.insertLists(listName.getText().toString(), list_type)) {
				listNames.add(listName.getText().toString());
				TemporaryData.listContactList = lt.getAllLists(list_type);

			} else {

				// On failure both lists stay unchanged.
				Toast.makeText(this,
						R.string.new_collection_could_not_be_created,
						Toast.LENGTH_LONG).show();
			}
			lt.close();
			// The dialog closes whether or not the insert succeeded.
			dialog.dismiss();

			break;

		}

	}

}
