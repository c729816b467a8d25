package com.solrerel.mobilepremium.serviceSos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.TextView;

import com.solrerel.mobilelite.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the device's current position as LocationService gives it: latitude, longitude, accuracy,
 * time, and the map link the SOS message carries. It binds in onResume and unbinds in onPause, and
 * every update the service pushes while bound refreshes the screen.
 */
public class LocationGetLocationActivity extends Activity {

	private final static String TAG = "LocationGetLocation";

	private final static String LAT_KEY = "com.solrerel.mobilepremium.serviceSos.LATITUDE";
	private final static String LON_KEY = "com.solrerel.mobilepremium.serviceSos.LONGITUDE";
	private final static String ACCUR_KEY = "com.solrerel.mobilepremium.serviceSos.ACCUR";
	private final static String MESSAGE_KEY = "com.solrerel.mobilepremium.serviceSos.MESSAGE";
	private final static String TSTAMP_KEY = "com.solrerel.mobilepremium.serviceSos.TSTAMP";

	private TextView mCallbackText, latitudeText, longitudeText, accuracyText, timeText, mapLinkText;

	private Intent mLocationServiceIntent;
	private boolean mIsBound;
	private Messenger mMessengerToLocationService = null;
	/**
	 * The service's replies arrive on this messenger; it goes out as replyTo on register (1) and
	 * unregister (2).
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLocationServiceIntent = new Intent(getApplicationContext(), LocationService.class);

		setContentView(R.layout.activity_get_location);

		mCallbackText = (TextView) findViewById(R.id.location_status);
		latitudeText = (TextView) findViewById(R.id.location_latitude);
		longitudeText = (TextView) findViewById(R.id.location_longitude);
		accuracyText = (TextView) findViewById(R.id.location_accuracy);
		timeText = (TextView) findViewById(R.id.location_time);
		mapLinkText = (TextView) findViewById(R.id.location_map_link);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindService(mLocationServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		mCallbackText.setText("Binding.");
	}

	@Override
	protected void onPause() {
		if (mIsBound) {
			if (mMessengerToLocationService != null) {
				try {
					// 2: unregister client, with the messenger that was registered
					Message msg = Message.obtain(null, LocationService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mMessengerToLocationService.send(msg);
				} catch (RemoteException e) {
					Log.e(TAG, e.toString());
				}
			}
			unbindService(mConnection);
			mIsBound = false;
			mCallbackText.setText("Unbinding.");
		}
		super.onPause();
	}

	/**
	 * Asks the service for its current reading (3: location update request).
	 */
	private void sendMessageToService() {
		Message msg = Message.obtain(null, LocationService.MSG_GET_VALUE);
		Bundle bundle = new Bundle();
		bundle.putString(MESSAGE_KEY, "Location update requested");
		msg.setData(bundle);
		try {
			mMessengerToLocationService.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Fills the screen from one reading. The map link is built as the SOS message builds it: six
	 * decimals with a dot, "lat,lon" after the maps path. A time of 0 is the service's default
	 * position, shown with the no-location text.
	 */
	void showLocation(double latitude, double longitude, float accuracy, long time) {
		String lat = String.format("%.6f", latitude).replace(',', '.');
		String lon = String.format("%.6f", longitude).replace(',', '.');

		latitudeText.setText("Lat: " + lat);
		longitudeText.setText("Lon: " + lon);
		accuracyText.setText(getResources().getString(R.string.accuracy) + ": " + accuracy);
		if (time == 0) {
			timeText.setText(getResources().getString(R.string.d_loc_data));
		} else {
			timeText.setText(getResources().getString(R.string.time) + ": "
					+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date(time)));
		}
		mapLinkText.setText(getResources().getString(R.string.maps_google_com_path) + lat + "," + lon);
		mCallbackText.setText("Location received.");
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LocationService.MSG_GET_VALUE: // location update from the location service
				Bundle data = msg.getData();
				showLocation(data.getDouble(LAT_KEY), data.getDouble(LON_KEY),
						data.getFloat(ACCUR_KEY), data.getLong(TSTAMP_KEY));
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.v(TAG, "onServiceConnected");
			mMessengerToLocationService = new Messenger(service);
			mCallbackText.setText("Connected.");
			try {
				// Register first (1), so the service holds replyTo before the request that
				// follows.
				Message msg = Message.obtain(null, LocationService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mMessengerToLocationService.send(msg);
				sendMessageToService();
			} catch (RemoteException e) {
				Log.e(TAG, e.toString());
			}
			mIsBound = true;
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.v(TAG, "onServiceDisconnected");
			mMessengerToLocationService = null;
			mCallbackText.setText("Disconnected.");
			mIsBound = false;
		}
	};
}
