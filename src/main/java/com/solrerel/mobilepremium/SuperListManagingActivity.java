/*
 * Supplies the layout, view lookup and new-list dialog that list-managing screens share. A
 * subclass calls initialization() first: it sets the layout, finds the spinners and edit button,
 * and creates pm and an empty listNames. The subclass then fills listNames, sets defIdx and
 * currentIdx, and calls setAdapters(). createNewList builds the dialog and sends clicks on its
 * save button to the subclass's onClick, which reads listName and dismisses dialog.
 */
package com.solrerel.mobilepremium;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.utils.PrefManager;

import java.util.ArrayList;

/**
 * Base screen for choosing the default and current collection. Subclasses set list_type, fill listNames
 * and handle clicks, including those from the new-list dialog.
 */
public abstract class SuperListManagingActivity extends Activity implements View.OnClickListener {

    String TAG = "SuperListManagingActivity";

    SharedPreferences sp;
    Button browseToEdit;
    protected Button button, cancel;
    protected Dialog dialog;

    /**
     * defIdx and currentIdx are spinner positions and are read only by setAdapters; their default
     * of 0 selects the first entry. list_type stays 0 until a subclass assigns it.
     */
    protected int defIdx = 0, currentIdx = 0, list_type;
    protected Spinner chooseDefaultList, chooseCurrentList;
    protected EditText listName;
    protected ArrayList<String> listNames;
    protected PrefManager pm;

    public void initialization() {
        // The layout must be set before initializeControls, because findViewById only finds ids in
        // the inflated content view.
        setContentView(R.layout.activity_list_managing);
        initializeControls();
        pm = new PrefManager(getApplicationContext());
        listNames = new ArrayList<String>();
    }


    /**
     * Both spinners share one adapter over listNames, so they always show the same names in the same
     * order.
     */
    public void setAdapters() {
        // The adapter keeps the list that listNames refers to at this moment, so listNames must be
        // filled before this call.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseCurrentList.setAdapter(adapter);
        chooseDefaultList.setAdapter(adapter);
        chooseDefaultList.setSelection(defIdx);
        chooseCurrentList.setSelection(currentIdx);
        adapter.setNotifyOnChange(true);
    }


    /*
     *
     * Initialization of views/controls on the screen.
     */
    void initializeControls() {
        chooseDefaultList = (Spinner) findViewById(R.id.choose_default_list);
        chooseCurrentList = (Spinner) findViewById(R.id.choose_current_list);
        browseToEdit = (Button) findViewById(R.id.browse_to_edit);
        browseToEdit.setOnClickListener(this);
    }

    @Override
    public abstract void onClick(View view);

    /**
     * The View argument is not read. Each call builds a new Dialog and repoints listName, button
     * and cancel at its views, and those views exist only after the dialog's setContentView.
     */
    public void createNewList(View v) {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_create_new_list);
        dialog.show();

        listName = (EditText) dialog.findViewById(R.id.list_name);
        button = (Button) dialog.findViewById(R.id.save);
        cancel = (Button) dialog.findViewById(R.id.cancel);

        // Only the save button gets this activity as its listener.
        button.setOnClickListener(this);
    }



}
