/*
 * A bound service that tracks the device location and pushes it to clients over a Messenger. A
 * client binds, gets the binder from onBind and sends MSG_REGISTER_CLIENT with its replyTo
 * Messenger, which IncomingMessagesHandler adds to mClients. onCreate seeds mBestReading with a
 * recent cached fix or a fixed fallback, then registers one listener with both the network and GPS
 * providers. Each accepted reading, and each MSG_GET_VALUE request, is broadcast to every
 * registered client as a MSG_GET_VALUE message whose bundle holds latitude, longitude, accuracy
 * and timestamp. onDestroy unregisters the listener.
 */
package com.solrerel.mobilepremium.serviceSos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationService extends Service {

    /**
     * Values of Message.what understood both by this service and by its clients; MSG_GET_VALUE is
     * used in both directions, as a request from a client and as the reply carrying a location.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_GET_VALUE = 3;

	// Constants for the bundle keys
	private static final String LAT_KEY = "com.solrerel.mobilepremium.serviceSos.LATITUDE";
	private static final String LON_KEY = "com.solrerel.mobilepremium.serviceSos.LONGITUDE";
	private static final String ACCUR_KEY = "com.solrerel.mobilepremium.serviceSos.ACCUR";
	private static final String TSTAMP_KEY = "com.solrerel.mobilepremium.serviceSos.TSTAMP";
	private static final String MESSAGE_KEY = "com.solrerel.mobilepremium.serviceSos.MESSAGE";


	// Constants for measurements
	private static final long TWO_MIN = 1000 * 60 * 2;
	private static final long ONE_MIN = 1000 * 60;
	private static final long FIVE_MIN = 1000 * 60 * 5;
	private static final long MEASURE_TIME = 1000 * 30;
	/**
	 * Passed to requestLocationUpdates as the minimum interval, 10 000 ms, and the minimum
	 * movement, 10 m, between updates from each provider.
	 */
	private static final long POLLING_FREQ = 1000 * 10;
	private static final float MIN_ACCURACY = 25.0f;
	private static final float MIN_LAST_READ_ACCURACY = 500.0f;
	private static final float MIN_DISTANCE = 10.0f;
 
    private static final String TAG = "LocationService";

    ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    /**
     * Incoming client messages are delivered to IncomingMessagesHandler through this Messenger,
     * whose binder is what onBind hands out.
     */
    final Messenger mMessenger = new Messenger(new IncomingMessagesHandler());
    
    private Location mBestReading;
    private Location default_loc;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

 
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
 
    @Override
    public void onCreate() {

    	load_default_loc();

    	try {
    		
            mLocationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
            
            if(mLocationManager == null) {
            	
            	Log.v(TAG, "LocationManager Null");
            }
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        	Log.v(TAG,  "Exception initialising LocationManager");
        }
    	
    	
    	    	
        // A cached fix is used only if its accuracy is within 500 m and it is at most five minutes old.
        mBestReading = bestLastKnownLocation(MIN_LAST_READ_ACCURACY, FIVE_MIN);
        
        if(mBestReading != null){
 
        	// onCreate runs before any client can bind, so mClients is still empty here and this
        	// call sends nothing.
        	updateClients(mBestReading);
        }else{
        	
        	Log.v(TAG, "No Initial Reading Available");
        	
        	// The fallback has accuracy 1000 m, so any live fix with accuracy of 1000 m or better
        	// replaces it in the listener below.
        	mBestReading = default_loc;
        	
        	Log.v(TAG, "Using default location");
        	
        	updateClients(mBestReading);
        }
        
        // Keeps the most accurate reading and forwards it to the clients
        mLocationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                Log.v(TAG, "Location Changed");
                // A fix with equal accuracy also wins, so a newer reading of the same quality is
                // kept; a less accurate fix is never taken, however old the current one is.
                if((mBestReading == null) || (location.getAccuracy() <= mBestReading.getAccuracy())) 
                {
                    mBestReading = location;
                    updateClients(mBestReading);
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extra) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };

        // Request location updates from both the network and the GPS providers
        
        try {
        	
        	 // Both providers feed the same listener; if the first call throws, the second is
        	 // skipped because control jumps to the catch.
        	 mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, POLLING_FREQ, MIN_DISTANCE, mLocationListener);
        	 mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, POLLING_FREQ, MIN_DISTANCE, mLocationListener);
        	 
        	
        }catch(Exception ex){
        	
        	ex.printStackTrace();
        	Log.v(TAG, "Failure to register for updates");
        }
    }

    @Override
    public void onDestroy() {

        mLocationManager.removeUpdates(mLocationListener);
    }


    /**
     * One Message is built, and every client is sent its own copy of it.
     */
    private void updateClients(Location loc){
    	
    	 Message msg = Message.obtain(null, MSG_GET_VALUE);
    	 Bundle bundle = new Bundle();
    	 bundle.putDouble(LAT_KEY, loc.getLatitude());
         bundle.putDouble(LON_KEY, loc.getLongitude());
         bundle.putFloat(ACCUR_KEY, loc.getAccuracy());
         bundle.putLong(TSTAMP_KEY, loc.getTime());
         msg.setData(bundle);

    	
    	// Walking backwards lets remove(i) drop a dead client without shifting the indices still
    	// to be visited.
    	for (int i=mClients.size()-1; i>=0; i--) {
            try {
            	
                Log.v(TAG,  "Updating client " + i);
                // Each client gets its own copy made with Message.obtain(msg), because a single
                // Message instance is sent only once.
                mClients.get(i).send(Message.obtain(msg));
            } catch (RemoteException e) {
            	
                // A RemoteException means the client's Messenger can no longer be reached, so it
                // is unregistered here.
                mClients.remove(i);
                Log.e(TAG, e.toString());
            }
        }
    }
    
    
    private void load_default_loc(){
    	
		   default_loc = new Location("LocationService");
		   default_loc.setLatitude(35.1449);
		   default_loc.setLongitude(33.3581);
		   default_loc.setAccuracy(1000);
		   // The time of 0 marks this fallback as having no real fix time.
		   default_loc.setTime(0);
	   }
    
    
    // Returns the most accurate last known location, or null if it does not meet the accuracy and time limits
    private Location bestLastKnownLocation(float lastReadAccuracy, long minTime)
    {
        Log.v(TAG, "Looking for bestLastKnowLocation");
        
        Location bestResult = null;
        // If no provider has a cached location, bestAccuracy stays at Float.MAX_VALUE, which
        // exceeds any limit, so null is returned.
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;
        
        List<String> matchingProviders = mLocationManager.getAllProviders();
        
        for(String provider: matchingProviders)
        {
            Location location = mLocationManager.getLastKnownLocation(provider);
            
            if(location != null)
            {
                float accuracy = location.getAccuracy();
                long time = location.getTime();
                
                // A strict comparison keeps the earlier provider on a tie.
                if(accuracy < bestAccuracy)
                {
                    bestResult = location;
                    bestAccuracy = accuracy;
                    bestTime = time;
                }
            }
        }
        
        // The result is null when the best accuracy is above the limit, e.g. 600 m against 500 m,
        // or when the best fix is older than minTime.
        if((bestAccuracy > lastReadAccuracy) || (bestTime < System.currentTimeMillis() - minTime))
        {
            bestResult = null;
        }
        
        return bestResult;
    }
    
    
    class IncomingMessagesHandler extends Handler {
    	 
    	@Override
        public void handleMessage(Message msg) {
    		 
    		Log.v(TAG,  "IncomingMessagesHandler");
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // Duplicates are not checked; a client that registers twice is stored twice
                    // and receives each update twice.
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    // ArrayList.remove drops only the first matching entry.
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_GET_VALUE:
                	Log.v(TAG,  "MSG_GET_VALUE IncomingMessagesHandler");
                	Log.v(TAG,  msg.getData().getString(MESSAGE_KEY));
                	// The reply is broadcast to all registered clients, not only to the sender of
                	// the request.
                	updateClients(mBestReading);
                	break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


	
}
