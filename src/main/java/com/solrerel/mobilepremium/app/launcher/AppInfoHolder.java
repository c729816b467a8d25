/*
 * Caches one app row's label and icon views for view recycling.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.widget.ImageView;
import android.widget.TextView;

class AppInfoHolder{
	TextView name;
	ImageView icon;
}
