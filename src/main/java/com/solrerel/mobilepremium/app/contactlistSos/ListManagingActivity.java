/*
 * Lets the user choose a default and a current list from two spinners and create new lists, saving
 * each choice as a list id through the inherited PrefManager. onCreate relies on
 * TemporaryData.listContactList having been filled earlier. It finds the positions of the stored
 * default and current ids, builds listNames in the same order, and only then calls setAdapters.
 * Each spinner selection writes the id at the chosen position back to preferences, while onClick
 * saves a new list and refreshes the cache, dismisses the dialog, or opens the admin screen.
 */
package com.solrerel.mobilepremium.app.contactlistSos;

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
        // initialization() is called before pm or either spinner is used below.
        initialization();
        // list_type decides which lists onClick inserts and reloads.
        list_type = FirstActivity.LIST_TYPE;

        // Preferences hold list ids, not spinner positions, so the loop below converts them.
        long defaultListId = pm.getDefaultListLT6();
        long currentListId = pm.getCurrentListLT6();

        listNames = new ArrayList<String>();

        for (int i = 0; i < TemporaryData.listContactList.size(); i++) {

            long id = TemporaryData.listContactList.get(i).getId();

            // For cached ids 4, 9, 12 and a stored default of 9, defIdx becomes 1; with no match
            // the loop leaves defIdx unchanged.
            if (id == defaultListId) {
                defIdx = i;
                Log.d("default list", TemporaryData.listContactList.get(i).getName().toString());
            }
            if (id == currentListId) {
                currentIdx = i;
                Log.d("Current list", TemporaryData.listContactList.get(i).getName().toString());
            }
            // listNames is built in the same order as TemporaryData.listContactList, so a spinner
            // position is also an index into that list.
            listNames.add(TemporaryData.listContactList.get(i).getName().toString());

        }

        Log.v(TAG, "size of list is " + listNames.size());
        Log.v(TAG, "size of arraylist is " + TemporaryData.listContactList.size());

        setAdapters();

        chooseDefaultList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The spinner position indexes the cache directly, so position 2 stores the id of
                // the third cached list.
                pm.setDefaultListLT6(TemporaryData.listContactList.get(chooseDefaultList.getSelectedItemPosition()).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        chooseCurrentList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                pm.setCurrentListLT6(TemporaryData.listContactList.get(chooseCurrentList.getSelectedItemPosition()).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.save:
                ListTableOperations lt = new ListTableOperations(this);

                lt.open();
                // On success the name is added to listNames and the cache is reread from the table
                // so it holds the new list's id; on failure only a message is shown.
                if (lt.insertLists(listName.getText().toString(), list_type)) {
                    listNames.add(listName.getText().toString());
                    TemporaryData.listContactList = lt.getAllLists(list_type);
                } else {
                    Toast.makeText(this, "New List couldn't be created", Toast.LENGTH_LONG).show();
                }
                lt.close();
                dialog.dismiss();

            case R.id.cancel:
                dialog.dismiss();
                break;

            case R.id.browse_to_edit:

                // The extra tells AdminModeActivity which screen opened it, and finish() removes
                // this screen from the back stack.
                Intent i = new Intent(this, AdminModeActivity.class);
                i.putExtra(AppUtility.SOURCE_ACTIVITY, AppUtility.LIST_MANAGING_ACTIVITY);
                startActivity(i);
                finish();

                break;
        }

    }


}
