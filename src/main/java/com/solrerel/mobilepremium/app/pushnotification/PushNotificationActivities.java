package com.solrerel.mobilepremium.app.pushnotification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.webapiclasses.AppController;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device for push messages: gets a registration id from GCM, stores it on the app
 * server and keeps it in the preferences. The activity it is built with must implement
 * GcmInterface; it hears the outcome on the UI thread.
 */
public class PushNotificationActivities {

	/**
	 * Preference key of the registration id stored on the server.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * GCM project number of the app server, the sender of its push messages.
	 */
	static final String SENDER_ID = "1";
	/**
	 * Path under the WEB_DOMAIN setting that stores a registration id (POST parameter "regid").
	 */
	static final String REGISTER_PATH = "push/register.json";

	Activity mActivity;
	GcmInterface mListener;
	String TAG = "PushNotificationActivities";

	public PushNotificationActivities(Activity activity) {
		mActivity = activity;
		mListener = (GcmInterface) activity;
	}

	/**
	 * Returns the registration id kept after the server stored it, or "" when there is none.
	 */
	public String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
		return sp.getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Asks GCM for an id off the UI thread, then stores it on the server.
	 */
	public void registerDevice() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(mActivity).register(SENDER_ID);
				} catch (IOException ex) {
					Log.v(TAG, "Exception is " + ex.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String regId) {
				if (regId == null || regId.equals("")) {
					mListener.onFailureRegidStorationOverServer();
				} else {
					storeRegistrationIdOverServer(regId);
				}
			}
		}.execute();
	}

	void storeRegistrationIdOverServer(final String regId) {
		final SharedPreferences sp = mActivity.getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
		String registerUrl = sp.getString(AppUtility.WEB_DOMAIN, "") + REGISTER_PATH;
		StringRequest sr = new StringRequest(Request.Method.POST, registerUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.v(TAG, "Registration id stored on server");
				SharedPreferences.Editor e = sp.edit();
				e.putString(PROPERTY_REG_ID, regId);
				e.commit();
				mListener.onSuccessRegidStorationOverServer();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.v(TAG, error.toString());
				mListener.onFailureRegidStorationOverServer();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("regid", regId);
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(sr);
	}
}
