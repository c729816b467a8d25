/*
 * Shows the internal app labels from AppUtility in a list. When one is tapped, it returns that
 * index to the caller as the chosen label, activity and icon position, together with the button
 * position it was launched with, then closes.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrerel.mobilelite.R;

public class InternalAppListActivity extends Activity {
    ListView appListView;
    InternalAppListArrayAdapter arrayAdapter;
    int position_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);

        Intent i = getIntent();
        // Defaults to 0 when the caller sent no button position; it is passed back unchanged so
        // the caller knows which slot to fill.
        position_button = i.getIntExtra(HomeActivity.POSITION_BUTTON, 0);

        appListView = (ListView) findViewById(R.id.appList);
        arrayAdapter = new InternalAppListArrayAdapter(this, R.layout.layout_list, AppUtility.app_labels);
        appListView.setAdapter(arrayAdapter);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // The same index serves all three extras, so the caller's label, activity and icon
                // arrays must share one ordering.
                i.putExtra(HomeActivity.APP_LABEL, position);
                i.putExtra(HomeActivity.APP_ACTIVITY_POSITION, position);
                i.putExtra(HomeActivity.APP_ICON_URI_POSITION, position);
                i.putExtra(HomeActivity.POSITION_BUTTON, position_button);
                setResult(RESULT_OK, i);
                InternalAppListActivity.this.finish();
            }
        });
    }
}
