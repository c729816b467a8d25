/*
 * Counts down before an emergency text for a user on the anonymous screen. It shows contacts from
 * the default SOS list and gets a location fix from LocationService over a pair of Messengers.
 * When the 15-second timer runs out, it builds a message from the notes text and the coordinates,
 * then switches to the result views. Location flows in this order: onResume binds,
 * onServiceConnected registers this client and asks for a value, IncomingHandler writes each reply
 * into default_loc, and sendMessage reads that object. Contact data lives in the static
 * TemporaryData lists, which are restored from saved state or loaded from the database when
 * FirstActivity started the screen. The cancel, exit and back keys stop the timer first, so
 * onFinish cannot call sendMessage afterwards.
 */
package com.solrerel.mobilepremium.app.contactlistSos;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.BaseAnonymousModeActivity;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.serviceSos.LocationService;
import com.solrerel.mobilepremium.utils.PrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnClickListener itself, so initializeControls can hand this to each button and every
 * click lands in the one onClick switch.
 */
public class AnonymousModeActivity extends BaseAnonymousModeActivity implements View.OnClickListener{

	//GPS, Service Stuff
	private TextView mCallbackText;
	/**
	 * Set true only once the connection callback has run, and set back to false on disconnect or
	 * unbind. onPause and the location button check it before using the service.
	 */
	private boolean mIsBound;
	/**
	 * Null until onServiceConnected wraps the service binder, and null again after
	 * onServiceDisconnected.
	 */
	private Messenger mMessengerToLocationService;
	/**
	 * Bundle keys for the request sent to the service and for the fields read from its replies in
	 * IncomingHandler.
	 */
	private static final String MESSAGE_KEY = "com.solrerel.mobilepremium.serviceSos.MESSAGE";
	private static final String LAT_KEY = "com.solrerel.mobilepremium.serviceSos.LATITUDE";
	private static final String LON_KEY = "com.solrerel.mobilepremium.serviceSos.LONGITUDE";
	private static final String ACCUR_KEY = "com.solrerel.mobilepremium.serviceSos.ACCUR";
	private static final String TSTAMP_KEY = "com.solrerel.mobilepremium.serviceSos.TSTAMP";
	/**
	 * Text forms of the location, filled in by sendMessage. These fields are hidden inside
	 * IncomingHandler, whose local variables of the same names are numbers.
	 */
	String lat;
	String lon;
	String tstamp;
	String accur;
	/**
	 * Holds the latest known fix. load_default_loc creates it with time 0, and the handler
	 * overwrites its fields in place as replies arrive.
	 */
	Location default_loc;

	/**
	 * Passed as replyTo when registering, so the service sends its replies to IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	ViewGroup sending_sms_in;
	ViewGroup sms_sent;
	ViewGroup sms_canceled;
	TextView sent_sms_to_name;
	protected Button cancelSos;
	protected Button buttonLocUpdate;
	TextView smsSosPhone;
	TextView smsSosPerson;
	TextView smsSosText;
	Button callButton;
	private CountDownTimer sosCountDown;
	protected TextView counter;
	MediaPlayer mPlayerSos;
	String smsMessage;
	Boolean audioAssistance = false;
	Boolean userLock = false;
	//variables for image operations
	ImageOperations io;
	String TAG = "SosActivityAnonym";
	final Context context = this;
	ContactObject currentContactObject;
	ListObject currentListObject;
	ImageButton exitButton;
	ImageView imgContact;
	Button nextContact;
	Button previousContact;
	TextView currentContactList;
	TextView contact_name;
	TextView contact_phone;
	TextView contact_notes;
	TextView orderNumber;
	TextView set_saved;
	TextView textView1; 
	int currentContactIndex;
	int currentListIndex;
	int orderCurrentContact;
	SharedPreferences sp;
	/**
	 * Countdown length in seconds; AppCountDownTimer turns it into milliseconds.
	 */
	private long duration = 15; 
	/**
	 * Tick period in seconds, so the counter text changes once a second.
	 */
	private final long interval = 1; 

	SharedPreferences appPrefs;
	PrefManager pm;

	@Override
	protected void onStart() {
		super.onStart();
		// A new player is created on every start and stored in the static HomeActivity field, so
		// HomeActivity and this screen share the same player reference. The previous prompt is
		// released first, so it does not play on.
		if(HomeActivity.mPlayerSubApp != null){
			HomeActivity.mPlayerSubApp.release();
		}
		HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(),R.raw.soundsubapp6);
		appPrefs = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
		// Read on every start, so a preference changed while away takes effect when the user comes
		// back.
		audioAssistance = appPrefs.getBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, false);
		userLock = appPrefs.getBoolean(AppUtility.LOCK_USER_ENABLED, false);
		//stop current audio prompt if playing
		if(HomeActivity.mPlayerSubApp.isPlaying()){
			HomeActivity.mPlayerSubApp.stop();
			HomeActivity.mPlayerSubApp.release();
		}
		// The prompt plays only with audio assistance enabled; otherwise the new player is just
		// kept ready.
		if(audioAssistance){
			HomeActivity.mPlayerSubApp.start();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		//stop current audio prompt if playing
		if(HomeActivity.mPlayerSubApp.isPlaying()){
			HomeActivity.mPlayerSubApp.stop();
			HomeActivity.mPlayerSubApp.release();
		}
	}

	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			// Copies the four values straight onto default_loc rather than making a new Location,
			// so the object sendMessage reads always holds the latest reply.
			case LocationService.MSG_GET_VALUE: // location update from the location service
				double lat = msg.getData().getDouble(LAT_KEY);
				double lon = msg.getData().getDouble(LON_KEY);
				float accur = msg.getData().getFloat(ACCUR_KEY);
				long tstamp = msg.getData().getLong(TSTAMP_KEY);

				default_loc.setLatitude(lat);
				default_loc.setLongitude(lon);
				default_loc.setAccuracy(accur);
				default_loc.setTime(tstamp);
				mCallbackText.setText("Location received.");
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Lets the binding made in onResume deliver the service's binder here, where it is turned into
	 * a Messenger for requests.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.v(TAG, "onServiceConnected");

			mMessengerToLocationService = new Messenger(service);
			mCallbackText.setText("Connected."); 

			try {
				// register this client with the location service
				Message msg = Message.obtain(null, LocationService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mMessengerToLocationService.send(msg);
				// Asks for a location straight after registering, so a fix can arrive before the
				// countdown ends without the user pressing the update button.
				sendMessageToService();
			} catch (RemoteException e) {
				Log.e(TAG, e.toString());
			}

			// Set even when the register call threw, so onPause will still unbind.
			mIsBound = true;
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.v(TAG, "onServiceDisconnected");

			mMessengerToLocationService = null;
			mCallbackText.setText("Disconnected.");
			mIsBound = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "In onCreate Method");
		pm = new PrefManager(getApplicationContext());
		io = new ImageOperations(this);
		setContentView(R.layout.activity_contactlistsos_anony_mode);
		initializeControls();
		Bundle extras = getIntent().getExtras();
		// SOURCE_ACTIVITY tells which screen started this one. Contacts are loaded from the
		// database only for FIRST_ACTIVITY.
		int activity = extras.getInt(com.solrerel.mobilepremium.utils.AppUtility.SOURCE_ACTIVITY);
		// After a rotation the static lists and both indexes come back from the Bundle written in
		// onSaveInstanceState, so the database is not read again.
		if(savedInstanceState != null){
			Log.v(TAG, "Restoring data");
			TemporaryData.listContacts = savedInstanceState.getParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CONTACT_LIST);
			TemporaryData.listContactList = savedInstanceState.getParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_LIST_CONTACT_LIST);
			currentContactIndex = savedInstanceState.getInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_CONTACT_INDEX);
			currentListIndex = savedInstanceState.getInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_LIST_INDEX);
			currentListObject = TemporaryData.listContactList.get(currentListIndex);
			// An empty list leaves currentContactObject unset; later code guards on the list size
			// before using it.
			if(TemporaryData.listContacts.size() > 0){
				currentContactObject = TemporaryData.listContacts.get(currentContactIndex);
			}
			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);		
		}else{
			if(activity == com.solrerel.mobilepremium.utils.AppUtility.FIRST_ACTIVITY){
				currentContactIndex = 0;
				// Maps the saved default list id to its place in listContactList; an unmatched id
				// falls back to index 0.
				currentListIndex = getCurrentListIndex(pm.getDefaultListLT6());
				Log.v(TAG,""+TemporaryData.listContactList.size());
				ContactsTableOperations cto = new ContactsTableOperations(this);
				cto.open();
				// Loads only the contacts that belong to the default SOS list, into the shared
				// static list.
				TemporaryData.listContacts = cto.getAllContactobjects(pm.getDefaultListLT6()); 
				cto.close();				
				currentListObject = TemporaryData.listContactList.get(currentListIndex);
				if(TemporaryData.listContacts.size() > 0){
					currentContactObject = TemporaryData.listContacts.get(currentContactIndex);
				}
				String contact_list_name = currentListObject.getName();
				currentContactList.setText(contact_list_name);
			}
		}
		// With no contacts, the call and navigation buttons are made unclickable, because they
		// would index an empty list.
		if(TemporaryData.listContacts.size() > 0){
			updateControlsInformation();
		}	else{
			Toast.makeText(this, this.getResources().getString(R.string.no_entry_present_in_default_collecton), Toast.LENGTH_SHORT ).show();
			if(HomeActivity.mPlayerSubApp.isPlaying()){
				//stop current audio prompt if playing
				HomeActivity.mPlayerSubApp.stop();
				HomeActivity.mPlayerSubApp.release();
			}
			callButton.setClickable(false);
			previousContact.setClickable(false);
			nextContact.setClickable(false);
		}

		mCallbackText = (TextView) findViewById(R.id.mCallbackText);
		// Must run before onResume binds the service, because the handler writes into the object
		// created here.
		load_default_loc();
		smsSosPhone = (TextView) findViewById(R.id.textViewPhone);
		smsSosPerson = (TextView) findViewById(R.id.textViewPerson);
		smsSosText = (TextView) findViewById(R.id.textViewConfirm);
		mCallbackText = (TextView) findViewById(R.id.mCallbackText);
		sent_sms_to_name = (TextView) findViewById(R.id.sent_sms_to_name);
		sending_sms_in =(ViewGroup) findViewById(R.id.sending_sms_in);
		sms_sent= (ViewGroup) findViewById(R.id.sms_sent);
		sms_canceled = (ViewGroup)findViewById(R.id.sms_is_canceled);

		// Fills the confirmation views from the first contact, or from the default strings when
		// the list is empty.
		if(TemporaryData.listContacts.size() > 0){
			smsSosPhone.setText(currentContactObject.getPhone());
			smsSosPerson.setText(currentContactObject.getName());
			smsSosText.setText(currentContactObject.getNotes());
			callButton.setText(getResources().getString(R.string.call)+" "+currentContactObject.getName());
			sent_sms_to_name.setText(getResources().getString(R.string.to)+" "+currentContactObject.getName());
		} else{
			smsSosPhone.setText(getResources().getString(R.string.d_phone));
			smsSosPerson.setText(getResources().getString(R.string.d_name));
			smsSosText.setText(getResources().getString(R.string.d_notes));
			callButton.setText(getResources().getString(R.string.call)+" "+getResources().getString(R.string.d_name));
			sent_sms_to_name.setText(getResources().getString(R.string.to)+" "+getResources().getString(R.string.d_name));
		}
		counter = (TextView) findViewById(R.id.textViewCountdown);
		counter.setText(String.valueOf(duration));
		duration = Long.parseLong(counter.getText().toString());
		// With duration 15 and interval 1, the timer runs 15000 ms and ticks every 1000 ms, then
		// calls sendMessage from onFinish.
		sosCountDown = new AppCountDownTimer(duration, interval);
		sosCountDown.start();
	}
	//this function returns the current list index
	int getCurrentListIndex(long list_id){
		// Returns 0 both for a match at position 0 and for no match. For example, ids [4, 9] with
		// list_id 9 return 1, while list_id 7 returns 0.
		int index = 0;
		for(int i = 0;i<TemporaryData.listContactList.size();i++){
			if(list_id==TemporaryData.listContactList.get(i).getId()){
				index = i;
				break;
			}
		}
		return index;
	}
	//initialize fields of this activity
	void initializeControls(){	
		imgContact = (ImageView)findViewById(R.id.img_contact);
		currentContactList = (TextView)findViewById(R.id.current_contact_list);
		nextContact = (Button)findViewById(R.id.next_contact);
		previousContact = (Button)findViewById(R.id.previous_contact);
		exitButton = (ImageButton)findViewById(R.id.exit_button);
		contact_name = (TextView)findViewById(R.id.contact_name);
		contact_phone = (TextView)findViewById(R.id.contact_phone);
		contact_notes = (TextView)findViewById(R.id.contact_notes);
		orderNumber = (TextView)findViewById(R.id.order_number);
		set_saved = (TextView)findViewById(R.id.set_saved);
		callButton = (Button) this.findViewById(R.id.call);
		textView1 = (TextView)this.findViewById(R.id.textView1);
		exitButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		// These detail views stay hidden in this mode but are still filled by
		// updateControlsInformation.
		callButton.setVisibility(View.GONE);
		orderNumber.setVisibility(View.GONE);
		set_saved.setVisibility(View.GONE);
		textView1.setVisibility(View.GONE);
		contact_name.setVisibility(View.GONE);
		contact_phone.setVisibility(View.GONE);
		contact_notes.setVisibility(View.GONE);
		cancelSos = (Button) findViewById(R.id.cancelSos);
		buttonLocUpdate = (Button) findViewById(R.id.buttonLocUpdate);
		cancelSos.setOnClickListener(this);
		buttonLocUpdate.setOnClickListener(this);
	}
	/**
	 * this function responds to click functions on the activity
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//the user taps next contact, navigates to other contacts and hence contact information is updated due to navigation of user
		case R.id.next_contact:
			//check is moving to next contact is possible, if so, move to it - set index
			//update fields
			if(currentContactIndex < TemporaryData.listContacts.size()-1){
				Log.v(TAG,"Moving to next contact from current Contact index "+currentContactIndex);
				currentContactIndex = currentContactIndex+1;
				updateControlsInformation();
			}
			break;
			//the user taps Previous Contact, navigates to other contacts and hence contact information is updated due to navigation of user
		case R.id.previous_contact:
			//check is moving to previous contact is possible, if so, move to it - set index
			//update fields
			if(currentContactIndex >  0){
				Log.v(TAG,"Moving to Previous contact from current Contact index "+currentContactIndex);
				currentContactIndex = currentContactIndex-1;
				updateControlsInformation();
			}
			break;
			// the user taps Exit Button, activity is closed by this function.
		case R.id.exit_button:
			// Cancels before finishing so the timer cannot fire onFinish and send after the screen
			// has gone.
			sosCountDown.cancel();			
			Toast.makeText(this, ""+getResources().getString(R.string.sending_sms_aborted), Toast.LENGTH_SHORT ).show();
			finish();
			break;
		//user wants to call selected person
		case R.id.call:
			
			String telUri = "tel::" + contact_phone.getText().toString();			
			
			Toast.makeText(this, R.string.this_feature_is_disabled_in_this_version, Toast.LENGTH_SHORT).show();
			
			break;   
		case R.id.cancelSos:
			Log.v(TAG, "Cancel SOS click");
			Toast.makeText(this, ""+getResources().getString(R.string.sending_sms_aborted), Toast.LENGTH_SHORT ).show();			
			sms_canceled.setVisibility(View.VISIBLE);
			// cancelMessage stops the countdown before the screen closes.
			cancelMessage(v);
			callButton.setVisibility(View.INVISIBLE);
			
			if(HomeActivity.mPlayerSubApp.isPlaying()){				
			}	

			// The cancel sound is created on every cancel tap and plays only when audio assistance
			// is on.
			mPlayerSos = MediaPlayer.create(getBaseContext(),R.raw.soundmessagecanceled);
			if(mPlayerSos.isPlaying()){
				mPlayerSos.stop();
				mPlayerSos.release();
			}	
			if(audioAssistance){
				mPlayerSos.start();
			}
			finish();
			break;
		case R.id.buttonLocUpdate:
			// A request is sent only while bound, because the service Messenger is null otherwise.
			if (mIsBound) {
				Log.v(TAG, "mIsBound true");
				sendMessageToService();
			}else{
				Log.v(TAG, "mIsBound false");
			}
			break;
		}
	}

	/**
	 * note: this function updates the controls information
	 * purpose: with navigation of user, values of fields will keep changing
	 * It receives the current contact index (this is the global variable index that is accessible to the activity), 
	 * the fields information (such as name, phone number, profile etc) are extracted and is updated in their respective fields
	 * param -> no parameters
	 * returned value -> none
	 */
	void updateControlsInformation(){
		Log.v(TAG,"Updating Controls Information");
		// Expects currentContactIndex to lie within listContacts. Callers check the size or the
		// bounds first.
		currentContactObject = TemporaryData.listContacts.get(currentContactIndex);
		orderCurrentContact = (int) currentContactObject.getOrder();
		// Shows the stored order as 1-based, so order 0 appears as "1".
		orderNumber.setText((orderCurrentContact+1)+"");
		contact_name.setText(currentContactObject.getName());
		contact_phone.setText(currentContactObject.getPhone());
		contact_notes.setText(currentContactObject.getNotes());
		String imageURI = currentContactObject.getPhoto();
		io.fillContactImage(imageURI, imgContact, getApplicationContext());
	}

	/**
	 * note: this function saves the current state of the activity
	 * purpose: when the activity's state changes, this function saves the values
	 * when the screen rotates, onsaveinstancestate is called and this function saves the values
	 * param -> bundle - an object which is used to store values
	 * returned value -> none
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		Log.v(TAG,"In onsaveInstanceState");
		Log.v(TAG, "saving instance of activity");		
		// Both static lists go into the Bundle, because they may be lost when the process is
		// recreated; onCreate reads them back under the same keys.
		outState.putParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CONTACT_LIST, TemporaryData.listContacts);
		outState.putParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_LIST_CONTACT_LIST, TemporaryData.listContactList);
		outState.putInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_CONTACT_INDEX, currentContactIndex);
		outState.putInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_LIST_INDEX, currentListIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		// Binding here and unbinding in onPause ties the service connection to the time the screen
		// is in the foreground.
		bindService(new Intent(this, LocationService.class), mConnection, Context.BIND_AUTO_CREATE);
		mCallbackText.setText(this.getResources().getString(R.string.binding));

		smsSosPhone.setVisibility(View.GONE);
		smsSosPerson.setVisibility(View.GONE);
		mCallbackText.setVisibility(View.GONE);
		buttonLocUpdate.setVisibility(View.GONE);
	}

	//Cancel Message

	public void cancelMessage(View view){

		Log.v(TAG, "cancelMessage");

		// Hides the countdown views and shows the call button, so the screen shows the canceled
		// state.
		cancelSos.setVisibility(View.GONE);
		sending_sms_in.setVisibility(View.GONE);
		callButton.setVisibility(View.VISIBLE);
		sosCountDown.cancel();

	}

	//Message Sent

	public void sendMessage(){ 
		Log.v(TAG, "Creating SOS Message");

		// Stops a late tap on cancel once sending has begun.
		cancelSos.setClickable(false);

		//Create location string

		accur = " " + this.getResources().getString(R.string.accuracy) + ":" + default_loc.getAccuracy();
		tstamp = " " + this.getResources().getString(R.string.time) + ":" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date(default_loc.getTime()));
		// %.6f follows the default locale, which may use a comma. The replace calls below turn
		// 12,345678 into 12.345678, so the map link keeps a dot.
		lon = ""+String.format("%.6f",default_loc.getLongitude());
		lat = ""+String.format("%.6f",default_loc.getLatitude());


		//create what message to SMS 
		if (default_loc.getTime()==0){
			tstamp = this.getResources().getString(R.string.d_loc_data);
		}

		// The message holds the notes text and the map path followed by latitude,longitude; accur
		// and tstamp are computed but left out of it.
		smsMessage =  this.getResources().getString(R.string.sos)+" "+smsSosText.getText()+" "+
				this.getResources().getString(R.string.maps_google_com_path) +lat.replace(',','.')+"," +lon.replace(',','.');

		//SMS sending is disabled in this version; only the result views are updated
		try {
			Toast.makeText(this, R.string.this_feature_is_disabled_in_this_version, Toast.LENGTH_SHORT ).show();
			textView1.setText(R.string.emergency_sms_not_sent);
			textView1.setVisibility(View.VISIBLE);
			cancelSos.setVisibility(View.GONE);
			sms_sent.setVisibility(View.VISIBLE);
			sending_sms_in.setVisibility(View.GONE);
			callButton.setVisibility(View.VISIBLE);
			sms_canceled.setVisibility(View.GONE);
			Log.v(TAG, "Emergency SMS sent!");
		} 
		catch (Exception e) {			
			cancelSos.setText("Sending SMS failed");
			Toast.makeText(this, "Sending SMS failed", Toast.LENGTH_SHORT).show();

			e.printStackTrace();
			Log.v(TAG, "Sending SMS failed");
		}


	}

	//Load non existing location

	private void load_default_loc(){
		Log.v(TAG, "Loading default location");

		// The TAG string is used as the provider name of this Location.
		default_loc = new Location(TAG);

		double latitude = 33.3521;
		double longitude = 35.1374;
		float accuracy = 1000;
		// Time 0 marks the location as never updated; sendMessage checks for it.
		long time = 0;

		default_loc.setLatitude(latitude);
		default_loc.setLongitude(longitude);
		default_loc.setAccuracy(accuracy);
		default_loc.setTime(time);
	}

	//send a Message to the Service
	private void sendMessageToService() {
		// request a location update from the location service
		Message msg = Message.obtain(null, LocationService.MSG_GET_VALUE);
		Bundle msg_bundle = new Bundle();
		msg_bundle.putString(MESSAGE_KEY, "Location update requested");
		msg.setData(msg_bundle);
		try {
			Log.v(TAG, "sendMessageToService");
			mMessengerToLocationService.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "onPause");

		if (mIsBound) {

			if (mMessengerToLocationService != null) {
				try {
					// unregister this client from the location service
					Message msg = Message.obtain(null, LocationService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mMessengerToLocationService.send(msg);
				} catch (RemoteException e) {
					Log.e(TAG, e.toString());
				}
			}

			// Cleared right away rather than waiting for onServiceDisconnected, which does not run
			// on a normal unbind.
			unbindService(mConnection);
			mIsBound = false;
			mCallbackText.setText("Unbinding.");
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// A screen recreated for a rotation starts its own countdown, so this one's ends here.
		if(isChangingConfigurations()){
			sosCountDown.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back cancels the countdown in both branches. With the user lock on, other keys are not
		// passed to the superclass.
		if(userLock){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				sosCountDown.cancel();			
				Toast.makeText(this, ""+getResources().getString(R.string.sending_sms_aborted), Toast.LENGTH_SHORT ).show();
				super.onKeyDown(keyCode, event);

			}
		}else{
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				sosCountDown.cancel();			
				Toast.makeText(this, ""+getResources().getString(R.string.sending_sms_aborted), Toast.LENGTH_SHORT ).show();
				super.onKeyDown(keyCode, event);

			}
			else { 
				super.onKeyDown(keyCode, event);
			}
		}

		// Always reports the key as handled.
		return true;
	}
	public class AppCountDownTimer extends CountDownTimer {

		public AppCountDownTimer(final long secondsInFuture, final long countDownInterval) {
			// Takes seconds and converts them for CountDownTimer, which works in milliseconds: 15
			// and 1 become 15000 and 1000.
			super(secondsInFuture * 1000, countDownInterval * 1000);
		}

		@Override
		public void onFinish() {
			counter.setText("0");  
			// Shows the sending text before sendMessage replaces the views with the result.
			cancelSos.setText(getResources().getString(R.string.sending_emergency_sms));
			sendMessage();
		}

		@Override
		public void onTick(final long millisUntilFinished) {
			// Integer division floors the value, so 14500 ms left shows "14".
			counter.setText(""+(millisUntilFinished / 1000));  
		}
	}
}
