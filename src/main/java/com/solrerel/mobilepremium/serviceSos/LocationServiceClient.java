/*
 * Shows the latest position from LocationService on a screen that talks to the service through two
 * Messenger objects. onResume binds with BIND_AUTO_CREATE. When the ServiceConnection reports the
 * link, the activity registers its own Messenger as replyTo and at once asks for a location; the
 * button repeats that request while mIsBound is true. Replies arrive in IncomingHandler, which
 * reads latitude, longitude, accuracy and timestamp from the message Bundle and shows them.
 * onPause sends an unregister message and unbinds, so each resume/pause pair opens and closes one
 * binding.
 */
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrerel.mobilelite.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationServiceClient extends Activity {
	
	private final static String TAG = "LocationServiceClient";
	
	/**
	 * These Bundle keys must match the ones the service writes; a reply lacking one of them yields
	 * 0 from the Bundle getters, which shows as 0.000000 or a time at the epoch.
	 */
	private final static String LAT_KEY = "com.solrerel.mobilepremium.serviceSos.LATITUDE";
	private final static String LON_KEY = "com.solrerel.mobilepremium.serviceSos.LONGITUDE";
	private final static String ACCUR_KEY = "com.solrerel.mobilepremium.serviceSos.ACCUR";
	private final static String MESSAGE_KEY = "com.solrerel.mobilepremium.serviceSos.MESSAGE";
	private final static String TSTAMP_KEY = "com.solrerel.mobilepremium.serviceSos.TSTAMP";
	
	private Button buttonLocUpdate;
	private TextView mCallbackText;
	
	private Intent mLocationServiceIntent;	
	private boolean mIsBound;
	private Messenger mMessengerToLocationService = null;
	/**
	 * Reply endpoint handed to the service in replyTo; its Handler is created as a field
	 * initializer, so it uses the Looper of the thread that constructs the activity.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init intent to start service
		mLocationServiceIntent = new Intent(getApplicationContext(),
				LocationService.class);
		
		// set layout for activity
		setContentView(R.layout.serv_location_client);
		
		buttonLocUpdate = (Button) findViewById(R.id.buttonLocUpdate);
		mCallbackText = (TextView) findViewById(R.id.mCallback);
        
		buttonLocUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before onServiceConnected, mMessengerToLocationService is still null, so
				// requests are only sent once the flag shows a live binding.
				if (mIsBound) {
					Log.v(TAG, "mIsBound true");					
					sendMessageToService();
				} else {
					Log.v(TAG, "mIsBound false");
				}
			}
		});
	}
	
	/**
	 * Sends MSG_GET_VALUE with only a text note under MESSAGE_KEY and no replyTo; a
	 * RemoteException is logged and the request is dropped.
	 */
	private void sendMessageToService() {
		// send message to service (3: location update request)
		Message msg = Message.obtain(null, LocationService.MSG_GET_VALUE);
		Bundle bundle = new Bundle();						
		bundle.putString(MESSAGE_KEY, "Location update requested");
		msg.setData(bundle);
		try {
			Log.v(TAG, "sendMessageToService");
			mMessengerToLocationService.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());	
		} 		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		bindService(this.mLocationServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		mCallbackText.setText("Binding.");
	}
	
	@Override
    protected void onPause() {
		Log.v(TAG, "onPause");
		if(this.mIsBound) {
			// If we have received the service, and hence registered with it, then now is the time to unregister.
			if (this.mMessengerToLocationService != null) {
				try {
					// 2: unregister client
					Message msg = Message.obtain(null, LocationService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = this.mMessenger;
					this.mMessengerToLocationService.send(msg);
				}
				catch (RemoteException e) {
					Log.e(TAG, e.toString());	
			    }
			}
			// Detach our existing connection.
			unbindService(mConnection);
			// Cleared here because unbindService does not trigger onServiceDisconnected, which
			// only runs on an unexpected loss of the service.
			this.mIsBound = false;
			mCallbackText.setText("Unbinding.");
		}
		
		super.onPause();
    }
	
	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LocationService.MSG_GET_VALUE:
				Log.v(TAG, "handleMessage:MSG_GET_VALUE");
				double lat = msg.getData().getDouble(LAT_KEY);
				double lon = msg.getData().getDouble(LON_KEY);
				float accur = msg.getData().getFloat(ACCUR_KEY);
				long tstamp = msg.getData().getLong(TSTAMP_KEY);

				// Coordinates get six decimals via String.format with the default locale, e.g.
				// 48.8583701 becomes 48.858370, or 48,858370 where the locale uses a comma; tstamp
				// is taken as milliseconds since the epoch.
				mCallbackText.setText("Location: Lat:" + String.format("%.6f", lat) 
						+ " Lon:" + String.format("%.6f", lon) +
						" Accur.:" + accur + " Time:" +
								new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date(tstamp)));
				Toast.makeText(getApplicationContext(), 
						"UPDATE:" + mCallbackText.getText(), 
						Toast.LENGTH_SHORT).show();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {

			Log.v(TAG, "onServiceConnected");

			// Get an identifier for the service with which we can communicate over IPC.
			LocationServiceClient.this.mMessengerToLocationService = new Messenger(service);
			mCallbackText.setText("Connected.");

			// Send a registration message to the service (1: register client).
			try {
				// Registration is sent first on the same Messenger, so it reaches the service
				// before the location request that follows it.
				Message msg = Message.obtain(null, LocationService.MSG_REGISTER_CLIENT);                
				msg.replyTo = LocationServiceClient.this.mMessenger;
				LocationServiceClient.this.mMessengerToLocationService.send(msg);
				LocationServiceClient.this.sendMessageToService();
			}
			catch (RemoteException e) {
				Log.e(TAG, e.toString());	
		    }
			
			// Set after both sends, so even if one of them throws, the flag becomes true and the
			// button sends requests.
			LocationServiceClient.this.mIsBound = true;
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			Log.v(TAG, "onServiceDisconnected");
			// Dropping the Messenger stops sends until the next onServiceConnected; with the
			// binding still in place, the system may reconnect and call it again.
			mMessengerToLocationService = null;
			mCallbackText.setText("Disconnected.");
			LocationServiceClient.this.mIsBound = false;
		}
	};
}
