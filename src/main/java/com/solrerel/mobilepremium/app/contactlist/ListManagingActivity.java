/*
 * Fills the inherited spinners with the names from TemporaryData.listContactList and writes each
 * selection back to PrefManager as the default or current list id. onCreate calls initialization()
 * before it touches pm or the spinners. It then finds the positions of the stored default and
 * current ids and only after that calls setAdapters, so those positions are preselected. onClick
 * opens AdminModeActivity from the edit button, tagged with LIST_MANAGING_ACTIVITY, and handles
 * the new-list dialog's save and cancel buttons.
 */
package com.solrerel.mobilepremium.app.contactlist;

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
        // list_type selects which lists insertLists and getAllLists work on.
        list_type = FirstActivity.LIST_TYPE;
        // These reads depend on pm, which initialization() created.
        long defaultListId = pm.getDefaultListLT4();
        long currentListId = pm.getCurrentListLT4();
        // listNames is rebuilt in the same order as TemporaryData.listContactList, so a spinner position
        // is also an index into that list.
        listNames = new ArrayList<String>();
        for (int i = 0; i < TemporaryData.listContactList.size(); i++) {
            long id = TemporaryData.listContactList.get(i).getId();
            // The two checks are independent, so one list can be both default and current. An id
            // with no match leaves its index at 0, the first list.
            if (id == defaultListId) {
                defIdx = i;
                Log.d("default list", TemporaryData.listContactList.get(i).getName().toString());
            }
            if (id == currentListId) {
                currentIdx = i;
                Log.d("Current list", TemporaryData.listContactList.get(i).getName().toString());
            }
            listNames.add(TemporaryData.listContactList.get(i).getName().toString());
        }
        Log.v(TAG, "size of list is " + listNames.size());
        Log.v(TAG, "size of arraylist is " + TemporaryData.listContactList.size());
        // This must run after the loop, because it reads listNames, defIdx and currentIdx.
        setAdapters();
        chooseDefaultList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is used as an index into listContactList, which holds
                // because listNames was built in the same order. This can also fire once for the
                // preselected position at first layout, which writes that list's id back.
                pm.setDefaultListLT4(TemporaryData.listContactList.get(chooseDefaultList.getSelectedItemPosition()).getId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        chooseCurrentList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pm.setCurrentListLT4(TemporaryData.listContactList.get(chooseCurrentList.getSelectedItemPosition()).getId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    public void onClick(View view) {
        ListTableOperations lt;
        switch (view.getId()) {
            //browse to add button
            case R.id.browse_to_edit:
                // Finishing here keeps this screen off the back stack once the edit screen opens.
                Intent i = new Intent(this, AdminModeActivity.class);
                i.putExtra(AppUtility.SOURCE_ACTIVITY, AppUtility.LIST_MANAGING_ACTIVITY);
                startActivity(i);
                finish();
                break;
            // called when user adds a new collection from the dialog
            case R.id.save:
                lt = new ListTableOperations(this);
                lt.open();
                // On success the name is appended to listNames and the lists are reloaded from the
                // database. On failure only a toast is shown. The dialog closes either way.
                if (lt.insertLists(listName.getText().toString(), list_type)) {
                    listNames.add(listName.getText().toString());
                    TemporaryData.listContactList = lt.getAllLists(list_type);
                } else {
                    Toast.makeText(ListManagingActivity.this, R.string.new_collection_could_not_be_created,
                            Toast.LENGTH_LONG).show();
                }
                // The table is closed on both the success path and the failure path.
                lt.close();
                dialog.dismiss();
                break;
            case R.id.cancel:
                dialog.dismiss();
                break;
        }

    }


}
