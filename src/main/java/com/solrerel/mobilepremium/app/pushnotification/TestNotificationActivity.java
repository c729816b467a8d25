/*
 * Test screen that hands device registration to a PushNotificationActivities helper built with
 * this activity, and implements the GcmInterface callbacks for the server storage and removal
 * results. Only the register button gets a click listener. The storage callbacks just log, and the
 * removal callbacks do nothing.
 */
package com.solrerel.mobilepremium.app.pushnotification;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrerel.mobilelite.R;

public class TestNotificationActivity extends Activity implements
		GcmInterface {

	public static String APP_SERVER_DATA_DIR ="server_data";
	Button registerDevice;
	Button unregisterDevice;


	TextView tv;

	

	PushNotificationActivities pushNotifications;
	/**
	 * The tag is the runtime class name, set for each instance when it is constructed, and labels
	 * the verbose log lines below.
	 */
	String TAG = getClass().getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		tv = (TextView) findViewById(R.id.test_Data);
		registerDevice = (Button) findViewById(R.id.registerDevice);
		// Built with this activity, which also implements GcmInterface.
		pushNotifications = new PushNotificationActivities(TestNotificationActivity.this);

		registerDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts another registration, and nothing here blocks repeated taps.
				pushNotifications.registerDevice();

			}
		});

	}

	

	@Override
	public void onSuccessRegidStorationOverServer() {
		Log.v(TAG, "In onSuccessRegidStorationOverServer");
		
	}

	@Override
	public void onFailureRegidStorationOverServer() {
		Log.v(TAG, "In onFailureRegidStorationOverServer");

	}


	@Override
	public void onSuccessRegidRemovalOverServer() {
		

	}

	@Override
	public void onFailureRegidRemovalOverServer() {
		
	}

}
