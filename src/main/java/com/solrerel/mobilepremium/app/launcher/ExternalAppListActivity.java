/*
 * Shows installed apps that have a launcher entry and returns the tapped one to the caller. The
 * caller's POSITION_BUTTON extra (0 when absent) is sent back in a RESULT_OK intent with the app's
 * label and package name, so the caller can tell which button the choice belongs to. fillInfoList
 * builds the list from PackageManager before the adapter is created, because the adapter reads
 * appInfoList directly.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solrerel.mobilelite.R;

import java.util.ArrayList;
import java.util.List;

public class ExternalAppListActivity extends Activity {
	ExternalAppListArrayAdapter arrayAdapter;
	int position_button;

	PackageManager pm ;
	ListView appListView;
	
	 ArrayList<AppObject> appInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applist);
		
		Intent i = getIntent();
		position_button=i.getIntExtra(HomeActivity.POSITION_BUTTON, 0);

		
		
		appListView = (ListView) findViewById(R.id.appList);
		pm = getPackageManager();
		
		
		fillInfoList();

		arrayAdapter = new ExternalAppListArrayAdapter(this,
				R.layout.layout_list, appInfoList);
		appListView.setAdapter(arrayAdapter);
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every item was built from an ApplicationInfo, so getAppInfo is non-null here.
				AppObject appObject = arrayAdapter.getItem(position);

				Intent i = new Intent();
				ApplicationInfo appInfo = appObject.getAppInfo();
				Intent intent = pm.getLaunchIntentForPackage(appInfo.packageName);
				String appLabel = pm.getApplicationLabel(appInfo).toString();
				String packageName = appInfo.packageName;
				
				Toast.makeText(getApplicationContext(),"appLabel"+appLabel,Toast.LENGTH_LONG).show();

			
				
				i.putExtra(HomeActivity.APP_LABEL, appLabel);
				i.putExtra(HomeActivity.APP_PACKAGE, packageName);
				i.putExtra(HomeActivity.POSITION_BUTTON, position_button);
				
				
				
				// The result reaches the caller only if this activity was started for a result.
				setResult(Activity.RESULT_OK, i);
				finish();

			}

		});



	}
	
	private void fillInfoList() {
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		appInfoList = new ArrayList<AppObject>();

		for (ApplicationInfo packageInfo : packages) {

			// Packages with no launch intent cannot be started this way, so they are left out.
			if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
				if (!pm.getLaunchIntentForPackage(packageInfo.packageName).equals("")) {
					AppObject ao = new AppObject(packageInfo);
					appInfoList.add(ao);
				}
			}

		}
	}

}
