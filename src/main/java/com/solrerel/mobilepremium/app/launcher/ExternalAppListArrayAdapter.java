/*
 * Binds each AppObject to a row showing the installed app's label and icon, which are looked up
 * through PackageManager on every bind. New rows are inflated from the given layout and tagged
 * with an AppInfoHolder. Recycled rows reuse that tag instead of searching the view tree again.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrerel.mobilelite.R;

import java.util.ArrayList;

public class ExternalAppListArrayAdapter extends ArrayAdapter<AppObject> {

	String TAG = "ExternalAppListArrayAdapter";
	ArrayList<AppObject> appInfoList;
	Context ctx;

	AppObject appObject;
	AppInfoHolder holder;
	int rowLayoutId;
	PackageManager pm;

	public ExternalAppListArrayAdapter(Context context, int resource,
			ArrayList<AppObject> objects) {
		super(context, resource, objects);
		ctx = context;

		appInfoList = objects;

		rowLayoutId = resource;

		pm = context.getPackageManager();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The context is cast to Activity, so the adapter must be constructed with an
			// Activity.
			LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
			row = inflater.inflate(rowLayoutId, parent, false);

			holder = new AppInfoHolder();
			holder.name = (TextView) row.findViewById(R.id.appName);
			holder.icon = (ImageView) row.findViewById(R.id.appIcon);

			row.setTag(holder);
		} else {
			holder = (AppInfoHolder) row.getTag();
		}

		appObject = appInfoList.get(position);

		// Only the ApplicationInfo form of AppObject works here; the other form returns null.
		ApplicationInfo appInfo = appObject.getAppInfo();
		String appName = pm.getApplicationLabel(appInfo).toString();
		Drawable appIcon = pm.getApplicationIcon(appInfo);

		holder.name.setText(appName);
		// The icon is set as the view background, so it is stretched to the ImageView's bounds.
		holder.icon.setBackgroundDrawable(appIcon);

		return row;
	}
}
