package com.solrerel.mobilepremium.app.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM RECEIVE broadcast and hands it, with its extras, to GcmIntentService while
 * holding a wake lock. GcmIntentService releases the lock through completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	String TAG = "GcmBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "In onReceive");
		intent.setClass(context, GcmIntentService.class);
		startWakefulService(context, intent);
	}
}
