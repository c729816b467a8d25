/*
 * Runs a home screen of six configurable launch buttons plus a web content update. Each button is
 * bound through SharedPreferences keys such as APP_TYPE plus its number 1 to 6. A shared SESSION
 * preference splits the screen into a user view, where a tap opens the button's saved internal
 * activity or external package, and an admin view, where a button can be reassigned through
 * InternalAppListActivity or ExternalAppListActivity and the choice comes back in
 * onActivityResult. The web update is a fixed chain: loginWeb stores the session token,
 * fetchingAuthDatawithlistinitialization writes the response to an XML file and clears sample
 * data, and a background task runs import_in_db_web before clearing WEB_UPDATE_CONTENT. Lifecycle
 * callbacks keep HOME_INSTANCE and HOME_ACTIVITY_MODE in step with whether the screen is showing,
 * and a user lock flag makes the activity consume keys and pull itself back to the front.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.pushnotification.GcmInterface;
import com.solrerel.mobilepremium.app.pushnotification.PushNotificationActivities;
import com.solrerel.mobilepremium.app.taskreminder.db.DBHelper;
import com.solrerel.mobilepremium.app.taskreminder.db.MainTable;
import com.solrerel.mobilepremium.app.webapiclasses.AppController;
import com.solrerel.mobilepremium.app.webapiclasses.DownloadImagesAsyncTask;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.dbfiles.ListTableOperations;
import com.solrerel.mobilepremium.utils.AppUtils;
import com.solrerel.mobilepremium.utils.PrefManager;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Taps on the six buttons and the logout button all arrive at this activity's onClick. Push
 * registration outcomes arrive through the GcmInterface callbacks near the end of the class.
 */
public class HomeActivity extends Activity implements OnClickListener,OnLongClickListener, GcmInterface{
    /**
     * Message for service
     */
    private static final String MESSAGE_KEY = "com.solrerel.mobilepremium.serviceSos.MESSAGE";
    private static final String TSTAMP_KEY = "com.solrerel.mobilepremium.serviceSos.TSTAMP";
    private static final String LON_KEY = "com.solrerel.mobilepremium.serviceSos.LONGITUDE";
    private static final String LAT_KEY = "com.solrerel.mobilepremium.serviceSos.LATITUDE";
    private static final String ACCUR_KEY = "com.solrerel.mobilepremium.serviceSos.ACCUR";

    /**
     * Whether the service is currently bound.
     */
    private boolean mIsBound;

    private TextView mCallbackText;
    /**
     * Handler of incoming messages from service.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                	break;

                default:
                	break;
                }

        }
    }

    /**
     * Target we use for the service connections.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Records the binding so that onPause knows it must call unbindService, which throws for a
        // connection that is not bound.
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.v(TAG, "onServiceConnected");
            mIsBound=true;
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
             Log.v(TAG, "onServiceDisconnected");
             mCallbackText.setText("Disconnected.");
            // Clears the flag so that onPause does not try to unbind a connection the system has
            // already dropped.
            mIsBound=false;
        }
    };
	/**
	 * Shown only in an admin session with button editing on. Like the other two admin buttons, it
	 * leads to provideAdminAccess.
	 */
	Button finisheditapps;
	Button adminsettings;
	String TAG="HomeActivity";
	ImageButton settings;
	TextView user_mode;
	/**
	 * Session values from the login response. fetchingAuthDatawithlistinitialization reads them
	 * back from preferences and sends them as the cookie and X-CSRF-Token headers of the content
	 * request.
	 */
	String sessionId;
	String sessionName;
	String authToken;
	/**
	 * Content endpoint, built as WEB_DOMAIN followed by WEB_URL and the suffix .json.
	 */
	String endUrl;
	/**
	 * Login endpoint, built as WEB_DOMAIN followed by user/login.json. It is rebuilt on every
	 * loginWeb call, so a changed domain takes effect on the next update.
	 */
	String loginUrl;
	Button logoutfromhome;
	/**
	 * The time and date buttons are filled once in onCreate and are not refreshed while the
	 * activity stays open.
	 */
	Button current_hour;
	Button current_date;
    ImageButton im1;
	/**
	 * Created in fetchingAuthDatawithlistinitialization and cancelled by whichever request or
	 * import callback ends the update. loginWeb's error listener checks it for null because a
	 * login can fail before any dialog exists.
	 */
	ProgressDialog progressDialog;
    ImageButton im2;
    ImageButton im3;
    ImageButton im4;
    ImageButton im5;
    ImageButton im6;
    public String[] soundURLs;
    public String[] imageURLs;
    public String[] recordingURLs;
    TextView imtxt1;
    TextView imtxt2;
    TextView imtxt3;
    TextView imtxt4;
    TextView imtxt5;
    TextView imtxt6;
    LinearLayout linearlayout1;
    LinearLayout linearlayout2;
    FrameLayout frameLayout1;
    /**
     * The app preference file. Every button mapping, session flag and web setting in this class is
     * read from and written to it.
     */
    SharedPreferences sp;
    ImageButton webUpdateContent, guidance;
	PackageManager pm;
	/**
	 * Reused for each batch of button keys, and each batch is committed before the next sp.edit().
	 */
	Editor editor;
	/**
	 * Static, so all instances share it. onClick replaces it with the tapped button's sound right
	 * after the button's target is opened.
	 */
	public static MediaPlayer mPlayerSubApp;
	/**
	 * The voice prompt for the current screen. onPause and onStop stop it, and the guidance button
	 * replaces it with a fresh player.
	 */
	MediaPlayer mPlayer;
	 /**
	  * Formatted date and time of the reminder being imported. import_in_db_web sets them just
	  * before putting them into the row values.
	  */
	 String mDate, mTime;
	 PrefManager prefManager;
	private Context mContext;
	/**
	 * True when an admin session has turned on button editing, so that a tap reassigns the button
	 * instead of opening it. onCreate reads it from HOME_ACTIVITY_MODE only in a session, and
	 * onStop and onDestroy write that key back to false.
	 */
	boolean home_activity_buttons_mode=false;
    /**
     * Button types stored under APP_TYPE plus the position. INTERNAL buttons open
     * AppUtility.activities by index and EXTERNAL buttons launch an installed package; a position
     * with no stored type reads as EXTERNAL.
     */
    public static int INTERNAL = 0, EXTERNAL = 1;
    /**
     * Marker key for the default mapping. Absent means the defaults have never been written, false
     * means they have, and true forces them to be written again.
     */
    static String DEFAULT_CONFIGURATION_BUTTONS = "DEFAULT_CONFIGURATION_BUTTONS";
    /**
     * Key prefixes to which the button position 1 to 6 is appended, so button 3's label sits under
     * app_label3. The same names also serve as intent extra keys to and from the app list
     * activities.
     */
    static String APP_TYPE = "app_type";
    static String APP_LABEL = "app_label";
    static String APP_PACKAGE = "app_package";
    static String APP_ICON_URI_POSITION = "app_icon";
    static String APP_ACTIVITY_POSITION = "app_activity";
    static String POSITION_BUTTON = "position_button";
    static String VIEW_ID = "view_id";
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    static int INTERNAL_APP_LIST_CODE = 0;
    static int EXTERNAL_APP_LIST_CODE = 1;
    static int SETTINGS_CODE = 2;
    static int EXIT_CODE = 3;
    String pw="1234";
    /**
     * Read from AUDIO_ASSISTANCE_ENABLED in onCreate. When true, the screen's voice prompt plays
     * as the activity is created.
     */
    Boolean audioAssistance= false;
    /**
     * Read from LOCK_USER_ENABLED in onCreate. When true, onKeyDown swallows keys, onPause moves
     * the task back to the front, and losing focus closes system dialogs.
     */
    Boolean userLock = false;
    /**
     * Copy of the SESSION preference taken in onCreate. A later change to the preference only
     * shows after a restart, which is why each session change below starts a new HomeActivity and
     * finishes this one.
     */
    boolean session=false;
    /**
     * Runs on every return to the screen, so while WEB_UPDATE_CONTENT and AUTO_UPDATE stay true an
     * update starts again on each resume. The content flag is cleared only when an import finishes
     * or the user answers No. With auto update off but SHOW_WEB_UPDATE_DIALOG on, the user is
     * asked first.
     */
    @Override
    protected void onResume(){
        super.onResume();
        Log.v(TAG,"onResume");
        if(sp.getBoolean(AppUtility.WEB_UPDATE_CONTENT, false)  && sp.getBoolean(AppUtility.AUTO_UPDATE, false)){
            fetchAndImport();
        } else if(sp.getBoolean(AppUtility.WEB_UPDATE_CONTENT, false)  && sp.getBoolean(AppUtility.SHOW_WEB_UPDATE_DIALOG, false)){
            showDialogForSampleImport();
            webUpdateContent.setImageResource(R.drawable.sync48_8);
        } else {
            webUpdateContent.setImageResource(R.drawable.sync48_8gray);
        }
    }
      @Override
    protected void onStart() {
        super.onStart();
        // onStart marks the home screen as present in HOME_INSTANCE, and onStop writes it back to
        // false.
        sp = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putBoolean(AppUtility.HOME_INSTANCE,true);
        e.commit();
        // Keeps the display awake while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Premium builds register for push content updates. An empty stored registration id is
        // taken to mean no registration has happened yet.
        if(PrefManager.PREMIUM) {
            PushNotificationActivities mPushActivities = new PushNotificationActivities(this);
            String regId = mPushActivities.getRegistrationId(this);
            if (regId.equals("")) {
                mPushActivities.registerDevice();
            }
        }
    }
    /**
     * Writes the factory button mapping. Position n becomes an INTERNAL button with label
     * AppUtility.app_labels[n-1], icon index n-1, activity index n-1 and an empty package; for
     * example, button 4 gets activity 3. AppUtility.app_labels must hold at least six entries.
     */
    private void defaultConfigurationForButtons(){
        int button_position;
        String appLabel="";
        String packageName="";
        int appIconUrl=0;
        int appActivity=0;

        // Returns only when the marker exists and is false. If the marker is missing (first run)
        // or set to true, all six positions are overwritten, replacing any reassignment the user
        // made.
        if(sp.contains(DEFAULT_CONFIGURATION_BUTTONS) && !sp.getBoolean(DEFAULT_CONFIGURATION_BUTTONS, false)) return;

        appLabel=AppUtility.app_labels[0];
        button_position = 1;
        packageName = "";
        appActivity = 0;
        appIconUrl = 0;
        editor = sp.edit();
        editor.putInt(APP_TYPE + button_position, INTERNAL);
        editor.putString(APP_LABEL + button_position, appLabel);
        editor.putString(APP_PACKAGE + button_position, packageName);
        editor.putInt(APP_ICON_URI_POSITION + button_position, appIconUrl);
        editor.putInt(APP_ACTIVITY_POSITION + button_position, appActivity);
        editor.commit();

        appLabel=AppUtility.app_labels[1];
        button_position = 2;
        packageName = "";
        appActivity = 1;
        appIconUrl = 1;
        editor = sp.edit();
        editor.putInt(APP_TYPE + button_position, INTERNAL);
        editor.putString(APP_LABEL + button_position, appLabel);
        editor.putString(APP_PACKAGE + button_position, packageName);
        editor.putInt(APP_ICON_URI_POSITION + button_position, appIconUrl);
        editor.putInt(APP_ACTIVITY_POSITION + button_position, appActivity);
        editor.commit();

        appLabel=AppUtility.app_labels[2];
        button_position = 3;
        packageName = "";
        appActivity = 2;
        appIconUrl = 2;
        editor = sp.edit();
        editor.putInt(APP_TYPE + button_position, INTERNAL);
        editor.putString(APP_LABEL + button_position, appLabel);
        editor.putString(APP_PACKAGE + button_position, packageName);
        editor.putInt(APP_ICON_URI_POSITION + button_position, appIconUrl);
        editor.putInt(APP_ACTIVITY_POSITION + button_position, appActivity);
        editor.commit();

        appLabel=AppUtility.app_labels[3];
        button_position = 4;
        packageName = "";
        appActivity = 3;
        appIconUrl = 3;
        editor = sp.edit();
        editor.putInt(APP_TYPE + button_position, INTERNAL);
        editor.putString(APP_LABEL + button_position, appLabel);
        editor.putString(APP_PACKAGE + button_position, packageName);
        editor.putInt(APP_ICON_URI_POSITION + button_position, appIconUrl);
        editor.putInt(APP_ACTIVITY_POSITION + button_position, appActivity);
        editor.commit();

        appLabel=AppUtility.app_labels[4];
        button_position = 5;
        packageName = "";
        appActivity = 4;
        appIconUrl = 4;
        editor = sp.edit();
        editor.putInt(APP_TYPE + button_position, INTERNAL);
        editor.putString(APP_LABEL + button_position, appLabel);
        editor.putString(APP_PACKAGE + button_position, packageName);
        editor.putInt(APP_ICON_URI_POSITION + button_position, appIconUrl);
        editor.putInt(APP_ACTIVITY_POSITION + button_position, appActivity);
        editor.commit();

        appLabel=AppUtility.app_labels[5];
        button_position = 6;
        packageName = "";
        appActivity = 5;
        appIconUrl = 5;
        editor = sp.edit();
        editor.putInt(APP_TYPE + button_position, INTERNAL);
        editor.putString(APP_LABEL + button_position, appLabel);
        editor.putString(APP_PACKAGE + button_position, packageName);
        editor.putInt(APP_ICON_URI_POSITION + button_position, appIconUrl);
        editor.putInt(APP_ACTIVITY_POSITION + button_position, appActivity);
        editor.commit();

        // The marker is written last, so it is set only after all six positions have been
        // committed.
        editor = sp.edit();
        editor.putBoolean(DEFAULT_CONFIGURATION_BUTTONS, false);
        editor.commit();

    }
	/**
	 * Builds the screen for the current SESSION value, then applies the stored button mapping to
	 * the six icons and labels. The order matters: preferences load before the first-run check,
	 * the layout is set before the view lookups that follow it, and defaultConfigurationForButtons
	 * runs before the mapping loop so that a fresh install has six internal buttons to show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        mContext=this;
        pm = getPackageManager();
        prefManager = new PrefManager(getApplicationContext());
        sp = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
        // firstRun defaults to true, so the permission request happens on the first launch only.
        // The flag is written false a few lines below, whatever the user answers.
        boolean firstRun = sp.getBoolean("firstRun", true);
        if(firstRun){
            requestAllPermissions();
        }
        audioAssistance=sp.getBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, false);
        userLock=sp.getBoolean(AppUtility.LOCK_USER_ENABLED, false);

		SharedPreferences.Editor e = sp.edit();
        e.putBoolean("firstRun", false);
        e.putBoolean(AppUtility.HOME_INSTANCE,true);
		// apply writes to disk asynchronously, but the in-memory values are visible at once to
		// later reads from sp.
		e.apply();
		Log.v(TAG, "In onCreate");
        mCallbackText = (TextView)findViewById(R.id.mCallback);
        setContentView(R.layout.activity_home);
        session=sp.getBoolean(AppUtility.SESSION, false);
        // Button edit mode is honoured only inside an admin session. Outside one it keeps its
        // field default of false, whatever the stored key says.
        if(session){
            if(sp.contains(AppUtility.HOME_ACTIVITY_MODE)) {
                home_activity_buttons_mode = sp.getBoolean(AppUtility.HOME_ACTIVITY_MODE, false);
            } else {
                 home_activity_buttons_mode  = false;
            }
        }
		
		Log.v(TAG, "In onCreate");
		im1 = (ImageButton) findViewById(R.id.im1);
		im2 = (ImageButton) findViewById(R.id.im2);
		im3 = (ImageButton) findViewById(R.id.im3);
		im4 = (ImageButton) findViewById(R.id.im4);
		im5 = (ImageButton) findViewById(R.id.im5);
		im6 = (ImageButton) findViewById(R.id.im6);
		imtxt1 = (TextView) findViewById(R.id.imtxt1);
		imtxt2 = (TextView) findViewById(R.id.imtxt2);
		imtxt3 = (TextView) findViewById(R.id.imtxt3);
		imtxt4 = (TextView) findViewById(R.id.imtxt4);
		imtxt5 = (TextView) findViewById(R.id.imtxt5);
		imtxt6 = (TextView) findViewById(R.id.imtxt6);
        logoutfromhome= (Button) findViewById(R.id.logoutfromhome);
        adminsettings=(Button) findViewById(R.id.adminsettings);
        finisheditapps=(Button) findViewById(R.id.finisheditapps);
        settings=(ImageButton) findViewById(R.id.settings);
        webUpdateContent = (ImageButton) findViewById(R.id.web_update_content);
        guidance = (ImageButton) findViewById(R.id.guidance);

        user_mode=(TextView) findViewById(R.id.user_mode);

        user_mode.setVisibility(View.GONE);
        finisheditapps.setVisibility(View.GONE);
        logoutfromhome.setVisibility(View.GONE);
        adminsettings.setVisibility(View.GONE);
        settings.setVisibility(View.VISIBLE);
        current_hour=(Button)findViewById(R.id.current_hour);
        current_date =(Button)findViewById(R.id.current_date);
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR); // current year
        int mMonth = calendar.get(Calendar.MONTH); // current month
        int mDay = calendar.get(Calendar.DAY_OF_MONTH); // current day
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY); // current hour
        int minute = calendar.get(Calendar.MINUTE); // current minute

        // Calendar months are zero based, hence the +1. No zero padding is added, so the fifth of
        // March shows as 5-3 followed by the year, and 9:05 shows as 9:5.
        current_date.setText(mDay+"-"+(mMonth+1)+"-"+mYear);
        current_hour.setText(hourOfDay+":"+minute);
        // A pending web update shows the coloured sync icon; otherwise the icon is grey.
        if(sp.getBoolean(AppUtility.WEB_UPDATE_CONTENT, false)){
            webUpdateContent.setVisibility(View.VISIBLE);
            webUpdateContent.setImageResource(R.drawable.sync48_8);
        }else{
            webUpdateContent.setImageResource(R.drawable.sync48_8gray);
        }
        // Admin session layout: the user mode label, admin settings and logout are shown, while
        // the clock, settings, web update and guidance buttons are hidden. Each branch loads its
        // own voice prompt and plays it only when audio assistance is on.
        if(session){
            user_mode.setVisibility(View.VISIBLE );
            settings.setVisibility(View.GONE);
            current_hour.setVisibility(View.GONE);
            current_date.setVisibility(View.GONE);
            adminsettings.setVisibility(View.VISIBLE);
            logoutfromhome.setVisibility(View.VISIBLE);
            webUpdateContent.setVisibility(View.GONE);
            guidance.setVisibility(View.GONE);

            mPlayer = MediaPlayer.create(getBaseContext(), R.raw.sound2);
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
            }
            if(audioAssistance){
                mPlayer.start();
            }
        } else{

            // User layout: the web update and guidance buttons are visible, and the user prompt
            // sound4 is loaded.
            webUpdateContent.setVisibility(View.VISIBLE);
            guidance.setVisibility(View.VISIBLE);
            mPlayer = MediaPlayer.create(getBaseContext(), R.raw.sound4);
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
            }
            if(audioAssistance){
                mPlayer.start();
            }
        }
        // Web updates are premium only and need an active network. The confirmation dialog is what
        // finally starts loginWeb.
        webUpdateContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PrefManager.PREMIUM){
                    Toast.makeText(getApplicationContext(), R.string.lite_is_limited_no_web, Toast.LENGTH_LONG).show();
                } else {
                    if(isNetworkAvailable()){
                        showDialogForSampleImportWithoutNotification();
                    } else {
                        Toast.makeText(getApplicationContext(),R.string.no_connection, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

      Button syssettings=(Button)findViewById(R.id.syssettings);
		// All three admin entry points lead to provideAdminAccess, which chooses between settings
		// and authentication by the session flag.
		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				provideAdminAccess();
			}
		});

      adminsettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                provideAdminAccess();
            }
        });
        finisheditapps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                provideAdminAccess();
            }
        });
        // Replays the user voice prompt on demand, whether or not audio assistance is enabled. The
        // previous player is stopped first so that two prompts do not overlap.
        guidance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.stop();
                }
                mPlayer = MediaPlayer.create(getBaseContext(), R.raw.sound4);
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.release();
                }
                mPlayer.start();
            }
        });
        
        // In edit mode the only admin control left visible is the finish editing button, which
        // also goes through provideAdminAccess.
        if(home_activity_buttons_mode && session ) {
        	Log.v(TAG, "home_activity_buttons_mode is TRUE");
        	logoutfromhome.setVisibility(View.GONE);
            adminsettings.setVisibility(View.GONE);
            settings.setVisibility(View.GONE);
        	finisheditapps.setVisibility(View.VISIBLE);

        }
        
// Opens the system settings screen.
syssettings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent i = new Intent(Settings.ACTION_SETTINGS);
                startActivity(i);
			}
		});
        // Must run before the loop below, so that first-run buttons have stored types to read.
        defaultConfigurationForButtons();
		// Fills each of the six buttons from its stored keys. An EXTERNAL button with no package,
		// or an INTERNAL one whose activity index is -1, keeps the layout's own icon and text. For
		// example, with app_type3 = 1 and app_package3 naming an installed package, button 3 shows
		// that package's icon and the saved label.
		for(int i=1; i<=6; i++){
			String app_label, app_package;
			int app_type, app_activity, app_icon;
			
			app_type =sp.getInt(APP_TYPE+i, EXTERNAL);
			if(app_type == EXTERNAL){
				app_label = sp.getString(APP_LABEL+i, "");
				app_package = sp.getString(APP_PACKAGE+i, "");
				if(!app_package.equals("")){
			        Drawable icon = null;
			        
                    Log.v(TAG, "In onCreate1" );
                    Log.v(TAG, "In onCreate2" );
					try {
						// Throws NameNotFoundException when the saved package is no longer
						// installed; the button then keeps its layout icon and text.
						icon = pm.getApplicationIcon(app_package );
                        Log.v(TAG, "In onCreate3" );
						getButtonByIndex(i).setImageDrawable(icon);
                        Log.v(TAG, "In onCreate4" );
                        getTextViewByIndex(i).setText(app_label);
                        Log.v(TAG, "In onCreate5" );
					} catch (NameNotFoundException e1) {
						e1.printStackTrace();
					}
		          }
			} else if(app_type == INTERNAL){
				app_activity = sp.getInt(APP_ACTIVITY_POSITION+i, 0);
				if(app_activity == -1) continue;
		        Drawable icon = null;
                Log.v(TAG, "Button "+i);
                app_icon= sp.getInt(APP_ICON_URI_POSITION+i, 0);
                Log.v(TAG, "app icon position in array " + app_icon);

                try{
                                // The stored icon position indexes AppUtility.activity_icon_array.
                                // An index out of range is caught below and leaves the button
                                // unchanged, while a missing label shows as No Name.
                                icon = getResources().getDrawable(AppUtility.activity_icon_array[sp.getInt(APP_ICON_URI_POSITION + i, 0)]);
                                Log.v(TAG, "In onCreate3" );
                                getButtonByIndex(i).setImageDrawable(icon);
                                Log.v(TAG, "In onCreate4" );
                                getTextViewByIndex(i).setText(sp.getString(APP_LABEL + i, "No Name"));
                                Log.v(TAG, "In onCreate5" );
                            }catch (Exception e1){
                                e1.printStackTrace();
                            }


			}
		}
		Log.v(TAG, "In onCreate5" );
		// Taps on all six buttons and on logout go to this activity's onClick, which branches on
		// the view id.
		im1.setOnClickListener(this);
		im2.setOnClickListener(this);
		im3.setOnClickListener(this);
		im4.setOnClickListener(this);
		im5.setOnClickListener(this);
		im6.setOnClickListener(this);
        logoutfromhome.setOnClickListener(this);
	}

    /**
     * Asks at first run for the runtime permissions that the buttons and the web import use, as
     * one multi-permission request. A permanent denial is only logged and toasted; the per-button
     * checks in onClick and launchApp ask again for the permission each button needs.
     */
    private void requestAllPermissions() {
        /**
         * Only on Android 8.0 (API level 26) and higher.
         * The listener is attached, but the request is not started here.
         */
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Dexter.withActivity(HomeActivity.this)
                    .withPermission(Manifest.permission.READ_PHONE_NUMBERS)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            Toast.makeText(mContext, "agangasn", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            Toast.makeText(mContext, "Permission Denied1!", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    });
        }
        // onSameThread runs the listener on the thread that calls check, here the main thread, so
        // the toasts can be shown directly.
        Dexter.withActivity(HomeActivity.this)
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            Toast.makeText(getApplicationContext(), "All permissions are granted!", Toast.LENGTH_SHORT).show();
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            Log.e(TAG, "onPermissionsChecked: " + report.getDeniedPermissionResponses() );
                            Toast.makeText(mContext, "Permission Denied2!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getApplicationContext(), "Error occurred! ", Toast
                                .LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * In a session, the settings screen replaces the home screen, which is finished. Outside one,
     * the user must authenticate first, and a RESULT_OK under SETTINGS_CODE then starts the
     * session in onActivityResult.
     */
    void provideAdminAccess(){
		if(session){
            Intent i=new Intent(this,SettingsActivity.class);
			startActivity(i);
        	finish();
        	
		} else {
            Intent i=new Intent(this, AuthenticationActivity.class);
    		startActivityForResult(i, SETTINGS_CODE);
		}
		
	}
/**
 * Reassigns the pressed button only in an admin session. Returning false means the long press is
 * not reported as consumed.
 */
@Override
public boolean onLongClick(View v) {
	Log.v(TAG, "In onLongClick");
	if(session){
		Log.v(TAG, "Admin acces is provided");
		launchApp(v.getId());
		}
	
		return false;
}

/**
 * Admin path for a button. It opens the internal or external chooser for that position once the
 * permissions the button's target needs are granted; buttons 1, 4 and 6 need recording and
 * storage, phone, and SMS respectively. The logout id is also handled here, clearing SESSION and
 * restarting the home screen.
 */
void launchApp(int view_id){
	switch(view_id){
		case R.id.im1:

                Dexter.withActivity(this).withPermissions(
                        android.Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {

                                // Both report checks run. A temporary denial neither opens the
                                // chooser nor shows a message.
                                if (report.areAllPermissionsGranted()) {
                                    openAppList(1);

                                }

                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    Toast.makeText(mContext, "Permission required to run this app", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
			break;
		case R.id.im2:
			openAppList(2);
			break;
		case R.id.im3:
			openAppList(3);
			break;
		case R.id.im4:
            Dexter.withActivity(this).withPermission(android.Manifest.permission.CALL_PHONE)
					.withListener(new PermissionListener() {
						@Override public void onPermissionGranted(PermissionGrantedResponse response) {
							openAppList(4);
						}
						@Override public void onPermissionDenied(PermissionDeniedResponse response) {
							Toast.makeText(mContext, "Permission required to run this app", Toast.LENGTH_SHORT).show();
						}
						@Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
							token.continuePermissionRequest();
						}
					}).check();
			break;
		case R.id.im5:
			openAppList(5);
			break;
		case R.id.im6:
            Dexter.withActivity(this).withPermission(android.Manifest.permission.SEND_SMS)
                    .withListener(new PermissionListener() {
                        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                            openAppList(6);
                        }
                        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                            Toast.makeText(mContext, "Permission required to run this app", Toast.LENGTH_SHORT).show();
                        }
                        @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
            break;
        case R.id.logoutfromhome:
            // SESSION is read with a default of true, so a missing key still counts as a session
            // to end. This branch leaves HOME_ACTIVITY_MODE as it is, and onStop clears it once
            // the activity finishes.
            if(sp.getBoolean(AppUtility.SESSION, true)){
                sp.edit();
                Editor e = sp.edit();
                e.putBoolean(AppUtility.SESSION, false);
                e.commit();
                PrefManager pm = new PrefManager(getApplicationContext());
                pm.setAppMode(false);
                // The restart rebuilds the layout for the user view, since session is only read in
                // onCreate.
                startActivity(new Intent(getBaseContext(), HomeActivity.class));
                finish();
            }
            break;
		default:
			break;
	}
}

/**
 * Asks whether position i should hold an internal screen or an installed app, then starts the
 * matching list activity for a result. The position travels as the POSITION_BUTTON extra and must
 * come back in the result, because onActivityResult uses it to pick which keys and views to
 * update.
 */
void openAppList(int i){
	// Copied into a final local so that the dialog listener can capture it.
	final int position = i;
	
	String[] items = new String[] {	getResources().getString(R.string.internal_application),
									getResources().getString(R.string.external_application)
		  	  };
	
	AlertDialog.Builder ab = new AlertDialog.Builder(this);
	ab.setTitle(getResources().getString(R.string.select_application));
	ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	});
	ab.setItems(items, new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface d, int choice) {
			// Choice indexes follow the items array: 0 means internal and 1 means external.
			if(choice == 0){
			   	Intent intent = new Intent(getBaseContext(), InternalAppListActivity.class);
	    		intent.putExtra(POSITION_BUTTON, position);
	    		startActivityForResult(intent, INTERNAL_APP_LIST_CODE);
	    		} else if(choice == 1){
    		   	    Intent intent = new Intent(getBaseContext(), ExternalAppListActivity.class);
    		   	    intent.putExtra(POSITION_BUTTON, position);
    		   	    startActivityForResult(intent, EXTERNAL_APP_LIST_CODE);
    			  }
		}
	});
	
	ab.show();
}

/**
 * Outside edit mode, a tap opens the button's saved target and loads its sub-app sound, asking
 * first for the permission that buttons 1, 4 and 6 rely on. In edit mode with a session, the tap
 * goes to launchApp to reassign the button instead. Edit mode without a session does nothing.
 */
@Override
public void onClick(View v) {
	Log.v(TAG, "In onClick");

	if(!home_activity_buttons_mode){
        Log.v(TAG, " !home_activity_buttons_mode");
		switch(v.getId()){
		case R.id.im1:
            // Only the microphone is required here, while launchApp also asks for storage for the
            // same button.
            Dexter.withActivity(this).withPermission(android.Manifest.permission.RECORD_AUDIO)
                    .withListener(new PermissionListener() {
                        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                            openApp(1);
                            mPlayerSubApp =MediaPlayer.create(getBaseContext(), R.raw.soundsubapp1);
                    			}
                        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                            Toast.makeText(mContext, "Permission required to run this app", Toast.LENGTH_SHORT).show();
                        }
                        @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();

			break;
		case R.id.im2:
			openApp(2);
            mPlayerSubApp =MediaPlayer.create(getBaseContext(), R.raw.soundsubapp2);

			break;
		case R.id.im3:
			openApp(3);
            mPlayerSubApp =MediaPlayer.create(getBaseContext(), R.raw.soundsubapp3);


            break;
		case R.id.im4:
            Dexter.withActivity(this).withPermission(android.Manifest.permission.CALL_PHONE)
                    .withListener(new PermissionListener() {
                        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                            openApp(4);
                            mPlayerSubApp =MediaPlayer.create(getBaseContext(), R.raw.soundsubapp4);
                        }
                        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                            Toast.makeText(mContext, "Permission required to run this app", Toast.LENGTH_SHORT).show();
                        }
                        @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();


			break;
		case R.id.im5:
			openApp(5);
            mPlayerSubApp =MediaPlayer.create(getBaseContext(), R.raw.soundsubapp5);

            break;
		case R.id.im6:
            Dexter.withActivity(this).withPermission(android.Manifest.permission.SEND_SMS)
                    .withListener(new PermissionListener() {
                        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                            openApp(6);
                            mPlayerSubApp =MediaPlayer.create(getBaseContext(), R.raw.soundsubapp6);
                        }
                        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                            Toast.makeText(mContext, "Permission required to run this app", Toast.LENGTH_SHORT).show();
                        }
                        @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();

            break;

		// Ends the admin session and also turns off button edit mode, then restarts into the user
		// view.
		case R.id.logoutfromhome:
            if(sp.getBoolean(AppUtility.SESSION, true)){
                sp.edit();
                Editor e = sp.edit();
                e.putBoolean(AppUtility.SESSION, false);
                e.putBoolean(AppUtility.HOME_ACTIVITY_MODE, false);
                e.commit();
                PrefManager pm = new PrefManager(getApplicationContext());
                pm.setAppMode(false);
                startActivity(new Intent(getBaseContext(), HomeActivity.class));
                finish();
            }
        break;
			
		default:
			break;
	}
	} else if(home_activity_buttons_mode && session ) {
    	  Log.v(TAG, "Admin acces is provided");
    	    launchApp(v.getId()); 
      }
	
}
/**
 * Starts the target stored for position i. An EXTERNAL target starts only if its package is set
 * and still has a launch intent, and the intent carries the session flag as AppUtility.APP_MODE.
 * An INTERNAL target indexes AppUtility.activities, so its stored index must lie within that
 * array, and -1 marks an unset button that does nothing.
 */
void openApp(int i){
    int app_activity=0;
    String pName;
    int app_type;

    app_type =sp.getInt(APP_TYPE+i, EXTERNAL);
    if(app_type == EXTERNAL){
        pName = sp.getString(APP_PACKAGE+i, "");
        // getLaunchIntentForPackage returns null for a package that is missing or has no launcher
        // activity, so such a button does nothing.
        if(!pName.equals("") && pm.getLaunchIntentForPackage(pName) != null) {
            Intent intent = new Intent(pm.getLaunchIntentForPackage(pName));
            intent.putExtra(AppUtility.APP_MODE, session);
            startActivity(intent);
        }
    } else if(app_type == INTERNAL){

        app_activity=sp.getInt(APP_ACTIVITY_POSITION + i, 0);

        if(app_activity == -1) return;
        Intent intent = new Intent(this, AppUtility.activities[app_activity]);
        startActivity(intent);
    }
}
/**
 * Saves a reassigned button or changes the session, depending on the request code. For both app
 * list codes, the data intent must carry a POSITION_BUTTON value from 1 to 6, since
 * getButtonByIndex subtracts one before indexing.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    int button_position,app_activity, app_icon;
    String app_label, package_name;
	super.onActivityResult(requestCode, resultCode, data);
	if(requestCode == EXTERNAL_APP_LIST_CODE){
		if(resultCode == RESULT_OK){
			Log.v(TAG, "App object returned");
			app_label = data.getStringExtra(APP_LABEL);
			package_name = data.getStringExtra(APP_PACKAGE);
            // External targets have no internal icon or activity, so both are stored as -1, the
            // same marker that onCreate and openApp skip for internal buttons.
            app_icon=-1;
            app_activity=-1;
			button_position = data.getIntExtra(POSITION_BUTTON, 0);
			pm = getPackageManager();
			editor = sp.edit();
			editor.putInt(APP_TYPE + button_position, EXTERNAL);
			editor.putString(APP_LABEL + button_position, app_label);
			editor.putString(APP_PACKAGE + button_position, package_name);
			editor.putInt(APP_ICON_URI_POSITION + button_position, app_icon);
			editor.putInt(APP_ACTIVITY_POSITION + button_position,app_activity);
			Drawable icon = null;
			try {
				icon = pm.getApplicationIcon(package_name);
                getButtonByIndex(button_position).setImageDrawable(icon);
				getTextViewByIndex(button_position).setText(app_label);
				} catch (NameNotFoundException e) {
				e.printStackTrace();
				}
			// The keys are committed even when the icon lookup fails, so the new mapping is kept
			// and shown on the next onCreate.
			editor.commit();
			Log.v(TAG, app_label);
			Log.v(TAG, package_name);
			Log.v(TAG, ""+button_position);
		}
	} else if(requestCode == INTERNAL_APP_LIST_CODE){
		if(resultCode == RESULT_OK){
			Log.v(TAG, "App object returned");
			// The internal list returns indexes, not text. APP_LABEL carries a position in
			// AppUtility.app_labels, and the icon and activity extras are positions in
			// activity_icon_array and activities.
			app_label = AppUtility.app_labels[data.getIntExtra(APP_LABEL, 0)];
            package_name = "";
			app_icon = data.getIntExtra(APP_ICON_URI_POSITION, 0);
			app_activity = data.getIntExtra(APP_ACTIVITY_POSITION, 0);
			button_position = data.getIntExtra(POSITION_BUTTON, 0);
			pm = getPackageManager();
			editor = sp.edit();
			editor.putInt(APP_TYPE + button_position, INTERNAL);
			editor.putString(APP_LABEL + button_position, app_label);
			editor.putString(APP_PACKAGE + button_position, package_name);
			editor.putInt(APP_ICON_URI_POSITION + button_position, app_icon);
			editor.putInt(APP_ACTIVITY_POSITION + button_position, app_activity);

            try{

                Drawable icon = getResources().getDrawable(AppUtility.activity_icon_array[app_icon]);
                getButtonByIndex(button_position).setImageDrawable(icon);
                getTextViewByIndex(button_position).setText(app_label);
            }catch (Exception e){
                e.printStackTrace();
            }

			editor.commit();
			Log.v(TAG, app_label);
			Log.v(TAG, package_name);
			Log.v(TAG, ""+button_position);
		}
		
	} else if(requestCode == SETTINGS_CODE){
		if(resultCode == RESULT_OK){
			Editor e = sp.edit();
			e.putBoolean(AppUtility.SESSION, true);
			e.commit();
    		PrefManager pm = new PrefManager(getApplicationContext());
    		pm.setAppMode(true);
            startActivity(new Intent(this, HomeActivity.class));
            finish();
		} 
	 } else if(requestCode == EXIT_CODE){
		if(resultCode == RESULT_OK){
			session=false;
			Editor e = sp.edit();
			e.putBoolean(AppUtility.SESSION, false);
			e.commit();
    		PrefManager pm = new PrefManager(getApplicationContext());
    		pm.setAppMode(false);
            finish();
		}else if(resultCode == RESULT_CANCELED) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.password_is_wrong), Toast.LENGTH_SHORT).show();
		}
	} 
}
/**
 * Maps positions 1 to 6 onto im1 to im6; any other value throws ArrayIndexOutOfBoundsException.
 */
ImageButton getButtonByIndex(int i){
	ImageButton[] ar = new ImageButton[]{im1, im2, im3, im4, im5, im6};
	return ar[i-1];
}

/**
 * Maps positions 1 to 6 onto the six labels, with the same range rule as getButtonByIndex.
 */
TextView getTextViewByIndex(int i){
	TextView[] ar = new TextView[]{imtxt1, imtxt2, imtxt3, imtxt4, imtxt5, imtxt6};
	return ar[i-1];
}

/**
 * Always reports the key as handled. When unlocked, the default handling still runs first, so Back
 * behaves as usual; when locked, no default handling runs.
 */
@Override
public boolean onKeyDown(int keycode, KeyEvent e) {
    // while the user is locked, all keys are consumed here
    if(!userLock){
        super.onKeyDown(keycode, e);
    }

    return true;
}

    /**
     * Clears HOME_INSTANCE and HOME_ACTIVITY_MODE, so leaving the screen ends button edit mode and
     * the next onCreate in a session starts outside it.
     */
    @Override
    protected void onStop() {
        Editor e = sp.edit();
        e.putBoolean(AppUtility.HOME_INSTANCE,false);
        e.putBoolean(AppUtility.HOME_ACTIVITY_MODE,false);
        e.commit();
        super.onStop();
        if (mPlayer != null) {
            mPlayer.stop();

        }
    }
    /**
     * The same flag reset as onStop, applied when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        Editor e = sp.edit();
        e.putBoolean(AppUtility.HOME_INSTANCE,false);
        e.putBoolean(AppUtility.HOME_ACTIVITY_MODE,false);
        e.commit();
        super.onDestroy();
    }

    /**
     * Under user lock, losing window focus asks the system to close its dialogs, such as the
     * notification shade.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("Focus debug", "Focus changed !");
            if (!hasFocus) {
                 Log.d("Focus debug", "Lost focus !");
                if(userLock) {
                    Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(closeDialog);
                }

            }
    }
    /**
     * Push registration callbacks. Only a successful registration is reported to the user.
     */
    @Override
    public void onSuccessRegidStorationOverServer() {
        Toast.makeText(getApplicationContext(), R.string.successfully_registered_for_content_updates, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onFailureRegidStorationOverServer() {
    }
    @Override
    public void onSuccessRegidRemovalOverServer() {
    }

    @Override
    public void onFailureRegidRemovalOverServer() {
    }
    /**
     * Offered from the web update button. Yes disables the button until the update ends and starts
     * loginWeb. No clears both SHOW_WEB_UPDATE_DIALOG and WEB_UPDATE_CONTENT, which also stops the
     * automatic and prompted updates in onResume.
     */
    public void showDialogForSampleImportWithoutNotification(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.download_and_import_content_from_web_platform)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webUpdateContent.setClickable(false);
                        loginWeb();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Editor e = sp.edit();
                e.putBoolean(AppUtility.SHOW_WEB_UPDATE_DIALOG,false);
                e.commit();
                Editor e1 = sp.edit();
                e1.putBoolean(AppUtility.WEB_UPDATE_CONTENT,false);
                e1.commit();
            }
        });
        builder.show();
    }
    /**
     * Offers the same choice as showDialogForSampleImportWithoutNotification, with a message
     * announcing an available update. onResume shows it when the content flag and the dialog flag
     * are both set.
     */
    public void showDialogForSampleImport(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.update_available_download_and_import)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webUpdateContent.setClickable(false);
                        loginWeb();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Editor e = sp.edit();
                e.putBoolean(AppUtility.SHOW_WEB_UPDATE_DIALOG,false);
                e.commit();
                Editor e1 = sp.edit();
                e1.putBoolean(AppUtility.WEB_UPDATE_CONTENT,false);
                e1.commit();
            }
        });
        builder.show();
    }
    /**
     * Automatic update started from onResume. The button is disabled and greyed at once, and the
     * callbacks that end loginWeb or the content import re-enable it.
     */
    public void fetchAndImport(){
        webUpdateContent.setClickable(false);
        loginWeb();
        webUpdateContent.setImageResource(R.drawable.sync48_8gray);
    }
    /**
     * Imports the downloaded contact_data.xml into the contacts and reminder tables.
     */
    void import_in_db_web(){
        // Runs on a background thread from the import task in
        // fetchingAuthDatawithlistinitialization, after contact_data.xml has been written. Each
        // contact element becomes either a contact row or, for ListType 1, a task reminder; a
        // repeating reminder's time is moved forward past now.
        File directory = null;
        String enabled="enabled", disabled="disabled";
        // The same directory that fetchingAuthDatawithlistinitialization writes to, under the
        // external storage root.
        directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), AppUtils.APP_SERVER_DATA_DIR);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.d("message", "cant create Directory");
            } else {
                Log.d("message", "created directory");
            }

        }
        File file = new File(directory.getPath(), "contact_data.xml");
        String filename = file.getPath();
        ContactsTableOperations ctd=new  ContactsTableOperations(this);
        ctd.open();
        try {
            ctd.open();
            InputStream is = new BufferedInputStream(new FileInputStream(file));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // the file lives on shared storage, so entity references are not expanded
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            Element element = doc.getDocumentElement();
            element.normalize();
            // Only elements named contact are read, and they are inserted in file order.
            NodeList nList = doc.getElementsByTagName("contact");
            for (int i=0; i<nList.getLength(); i++) {
                Node node = nList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    long id;
                    String name, phone, photo;
                    long order;
                    String soundname, soundpath, recordingname, recordingfilepath, notes, type;
                    long listType;
                    String TaskReminderRepeatPeriod, taskReminderDateTime;
                    try {
                    Element element2 = (Element) node;
                    // getValue returns the text of the first matching child. A missing tag raises
                    // an exception, which the catch below handles.
                    id = Long.parseLong(getValue("TABLE_CONTACTS_LID", element2).trim());
                    name = getValue("TABLE_CONTACTS_NAME", element2).trim();
                    phone = getValue("TABLE_CONTACTS_PHONE", element2).trim();
                    photo = getValue("TABLE_CONTACTS_PHOTO", element2).trim();
                    order = (Long.parseLong(getValue("TABLE_CONTACTS_ORDER", element2).trim()));
                    // The stored order is one less than the XML value, so 3 becomes 2. Reminders
                    // later pass order + 1, which is the XML value again.
                    order=order-1;
                    soundname = getValue("TABLE_CONTACTS_SOUND_NAME", element2).trim();
                    soundpath = getValue("TABLE_CONTACTS_SOUND_FILE_PATH", element2).trim();
                    recordingname = getValue("TABLE_CONTACTS_RECORDING_NAME",element2).trim();
                    recordingfilepath = getValue("TABLE_CONTACTS_RECORDING_FILE_PATH", element2).trim();
                    notes = getValue("TABLE_CONTACTS_NOTES", element2).trim();
                    type = getValue("TABLE_CONTACTS_TYPE", element2).trim();
                    listType = Long.parseLong(getValue("ListType", element2).trim());
                    TaskReminderRepeatPeriod = getValue("TaskReminderRepeatPeriod", element2).trim();
                    taskReminderDateTime=getValue("TaskReminderDateTime", element2).trim();
                  // An empty reminder time becomes the current time in milliseconds, so such a
                  // reminder counts as due now.
                  if(taskReminderDateTime.equals("")) {
                      taskReminderDateTime=taskReminderDateTime+System.currentTimeMillis();
                      Log.d("taskReminderDateTime.equals(null)=",taskReminderDateTime+"");
                  } else {
                      Log.d("taskReminderDateTime.equals(NOTnull)=",taskReminderDateTime+"");
                  }
                    } catch (Exception ex) {
                        // a malformed entry stops the import
                        Log.v(TAG, "Exception is"+ ex.getMessage());
                        break;
                    }
                    try{
                        Log.v(TAG, "Name is " + name + ", lid is " + id + ", Phone is " + phone + ", Photo is " + photo + ", order is " + order +
                                ", sound name is " + soundname + ", sound path is " + soundpath + ", recording name is " + recordingname
                                + ", recording path is " + recordingfilepath );



                    // ListType 1 entries go to the reminder table. Every other type becomes a
                    // contact, including type 2, whose phone was taken from Extra_Computed_Filed_2
                    // during the download.
                    if (listType != 1) {

                        Log.v(TAG, "Photo is " + photo);
                        // The TABLE_CONTACTS_LID value is passed with the contact fields; the
                        // returned row id is only logged.
                        long contactId = ctd.insertMyInfo(id, name, phone, photo, order, soundname,
                                soundpath, recordingname, recordingfilepath, notes, type);
                        Log.d("SQL, inserted contact id is ", contactId + "");

                    } else{
                        // list type 1 entries are task reminders
                        ContentValues values = new ContentValues();
                        // Keeps only the file name, so a/b/rec.3gp gives rec.3gp. A path without a
                        // slash is kept whole, because lastIndexOf returns -1.
                        values.put("file", recordingfilepath.substring(recordingfilepath.lastIndexOf('/') + 1));
                            Log.v("recordingfilepath is ",""+recordingfilepath );
                        values.put("task_title", name);
                        values.put("task_desc", notes);
                        values.put("reminder_option", TaskReminderRepeatPeriod);
                        values.put("status", enabled);
                        // task_date_time starts as the text value; the repeat loops below replace
                        // it with the advanced time as a long.
                        values.put("task_date_time", taskReminderDateTime);
                        String taskReminderDateTimeStampTime=taskReminderDateTime;
                        String taskReminderDateTimeStampDate = taskReminderDateTimeStampTime;
                        Log.d(TAG, "taskReminderDateTimeStampTime is - "+ taskReminderDateTimeStampTime);
                        Calendar cal = Calendar.getInstance(Locale.ENGLISH);

                            // The reminder time must be a whole number of milliseconds. Any other
                            // text throws here, is caught by the per-contact handler, and that
                            // reminder is skipped.
                            cal.setTimeInMillis(Long.parseLong(taskReminderDateTimeStampDate));
                            String mydate = DateFormat.format("dd-MM-yyyy", cal).toString();
                            String mytime = DateFormat.format("HH:mm:ss", cal).toString();
                            mDate = mydate;
                            mTime = mytime;
                            Log.d(TAG, "mydate is - "+ mydate);
                        Log.d(TAG, "mytime is - "+ mytime);
                        Log.d(TAG, "taskReminderDateTimeStampDate is - "+ taskReminderDateTimeStampDate);
                        Log.d(TAG, taskReminderDateTimeStampDate+"" );
                        values.put("date", mDate);
                        values.put("time", mTime);
                        values.put("toneUri", "notSelected");
                        values.put("isalarmset", "no");


                        // Both values are epoch milliseconds, so comparing them needs no time
                        // zone.
                        long currentTime = new Date().getTime();
                        long reminderTime = Long.parseLong(taskReminderDateTimeStampDate);

                        cal = Calendar.getInstance(Locale.ENGLISH);
                        cal.setTimeInMillis(Long.parseLong(taskReminderDateTimeStampDate));
                        String my1date = DateFormat.format("dd-MM-yyyy", cal).toString();
                        String my1time = DateFormat.format("HH:mm:ss", cal).toString();

                        Log.d(TAG, "my1date is - "+ my1date);
                        Log.d(TAG, "my1time is - "+ my1time);
                          // A past reminder is either disabled (period 0) or advanced by its
                          // period until it lies strictly after now. For example, a daily reminder
                          // (period 1) due two days ago at 10:00, with now at 09:00 today, takes
                          // two steps of INTERVAL_DAY to reach today 10:00, which is saved with an
                          // alarm. A past reminder whose period is not 0 to 4 matches no case and
                          // is not saved.
                          if (currentTime > reminderTime) {
                              Log.d(TAG, "currentTime > reminderTime currentTime is - "+ currentTime);
                              Log.d(TAG, "currentTime > reminderTime reminderTime is - "+reminderTime);
                              Log.d("currentTime > reminderTime dif:", String.valueOf((currentTime - reminderTime)));
                            // the reminder time has passed: disable it or move it to the next repetition

                        switch (TaskReminderRepeatPeriod) {
                            case "0":
                                // A one-off reminder that has already passed is stored disabled
                                // and gets no alarm.
                                values.put("status", disabled);
                                saveReminder(values, order + 1, Long.parseLong(taskReminderDateTimeStampDate), false);
                                Log.d(TAG, "TaskReminderRepeatPeriod.equals(0)" + reminderTime);
                                Log.d(TAG, "my1date is - " + my1date);

                                Log.d(TAG, "my1date is - "+my1date );
                                Log.d(TAG, "my1time is - "+my1time );

                                break;
                            case "1":
                                // The loop uses >=, so a reminder due exactly now also moves on by
                                // a full period. values is updated on each step, so the saved row
                                // holds the final time.
                                while (currentTime >= reminderTime) {
                                    reminderTime = reminderTime + AlarmManager.INTERVAL_DAY;
                                    values.put("status", enabled);
                                    values.put("task_date_time", reminderTime);
                                    cal.setTimeInMillis(reminderTime);

                                    my1date = DateFormat.format("dd-MM-yyyy", cal).toString();
                                    my1time = DateFormat.format("HH:mm:ss", cal).toString();
                                    values.put("date", my1date);
                                    values.put("time", my1time);
                                    Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
                                    Log.d(TAG, "my1date is - "+my1date );
                                    Log.d(TAG, "my1date is - "+my1date );
                                    Log.d(TAG, "my1time is - "+my1time );
                                    Log.d(TAG, "equals currentTime is - "+currentTime );
                                    Log.d(TAG, "equals reminderTime is - "+reminderTime );
                                }
                                // The alarm is set at the advanced time, matching the
                                // task_date_time written in the loop.
                                saveReminder(values, order + 1, reminderTime, true);
                                break;

                            case "2":
                                while (currentTime >= reminderTime) {
                                    reminderTime += AlarmManager.INTERVAL_DAY * 7;
                                    values.put("status", enabled);
                                    values.put("task_date_time", reminderTime);
                                    cal.setTimeInMillis(reminderTime);

                                    my1date = DateFormat.format("dd-MM-yyyy", cal).toString();
                                    my1time = DateFormat.format("HH:mm:ss", cal).toString();
                                    values.put("date", my1date);
                                    values.put("time", my1time);
                                    Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
                                    Log.d(TAG, "my1date is - "+my1date );
                                    Log.d(TAG, "my1date is - "+my1date );
                                    Log.d(TAG, "my1time is - "+my1time );
                                    Log.d(TAG, "equals2 currentTime is - "+currentTime );
                                    Log.d(TAG, "equals2 reminderTime is - "+reminderTime );

                                }
                                saveReminder(values, order + 1, reminderTime, true);
                                break;

                            case "3":
                                while (currentTime >= reminderTime) {
                                    // Monthly repeats use a fixed 30-day step rather than calendar
                                    // months, so a reminder on the 1st of a 31-day month moves to
                                    // the 31st of that month.
                                    reminderTime += AlarmManager.INTERVAL_DAY * 30;
                                    values.put("status", enabled);
                                    values.put("task_date_time", reminderTime);
                                    cal.setTimeInMillis(reminderTime);

                                    my1date = DateFormat.format("dd-MM-yyyy", cal).toString();
                                    my1time = DateFormat.format("HH:mm:ss", cal).toString();
                                    values.put("date", my1date);
                                    values.put("time", my1time);
                                    Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
                                    Log.d(TAG, "my1date is - "+my1date );
                                    Log.d(TAG, "my1date is - "+my1date );
                                    Log.d(TAG, "my1time is - "+my1time );
                                    Log.d(TAG, "equals2 currentTime is - "+currentTime );
                                    Log.d(TAG, "equals2 reminderTime is - "+reminderTime );
                                }
                                saveReminder(values, order + 1, reminderTime, true);
                                break;
                            case "4":
                                while (currentTime >= reminderTime) {
                                    // Yearly repeats use a fixed 365-day step, so a span that
                                    // includes 29 February lands one calendar day earlier.
                                    reminderTime += AlarmManager.INTERVAL_DAY * 365;
                                    values.put("status", enabled);
                                    values.put("task_date_time", reminderTime);
                                    cal.setTimeInMillis(reminderTime);

                                    my1date = DateFormat.format("dd-MM-yyyy", cal).toString();
                                    my1time = DateFormat.format("HH:mm:ss", cal).toString();
                                    values.put("date", my1date);
                                    values.put("time", my1time);
                                    Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
                                    Log.d(TAG, "my1date is - "+my1date );
                                    Log.d(TAG, "my1date is - "+my1date );
                                    Log.d(TAG, "my1time is - "+my1time );
                                    Log.d(TAG, "equals2 currentTime is - "+currentTime );
                                    Log.d(TAG, "equals2 reminderTime is - "+reminderTime );
                                }
                                saveReminder(values, order + 1, reminderTime, true);
                                break;
                        }
                          }
                            else {
                            // A reminder still in the future is saved unchanged, with its alarm
                            // enabled.
                            saveReminder(values, order + 1,Long.parseLong(taskReminderDateTimeStampDate), true);
                        }
                         Log.v(TAG, "currentTime:"+currentTime + " reminder Time:"+reminderTime);
                        }

                        }catch (Exception ex){
                        Log.v(TAG, "Exception is"+ ex.getMessage());
                    }
                }
            }



        } catch (Exception e) {
            Log.v(TAG, "Exception is"+ e.getMessage());
            ctd.close();
            e.printStackTrace();
        }finally {
            ctd.close();
        }
    }
    /**
     * Inserts the values as a new task row. When enabledAlarm is set, it then schedules an alarm
     * at reminderTimeStamp, keyed by the new row id returned from save.
     */
    private void saveReminder(ContentValues values,long reminderId, long reminderTimeStamp,boolean enabledAlarm) {
        long mRowId;
        MainTable rTable = new MainTable(this);
        mRowId = rTable.save(values);
        if(enabledAlarm) {
            ReminderManager reminderManager = new ReminderManager(mContext);
            reminderManager.setReminder(reminderTimeStamp, mRowId, true);
        }
    }
    /**
     * Removes the list ids recorded under three labels, each through its own opened and closed
     * helper, then empties the reminder table. A web import therefore replaces earlier sample
     * lists and every stored reminder.
     */
    void deleteSampleDataInDb() {
        ListTableOperations lto = new ListTableOperations(this);
        lto.open();
        lto.deleteListIDsSampleData("sample");
        lto.close();

        ListTableOperations lto1 = new ListTableOperations(this);
        lto1.open();
        lto1.deleteListIDsSampleData("Default");
        lto1.close();

        ListTableOperations lto2 = new ListTableOperations(this);
        lto2.open();
        lto2.deleteListIDsSampleData("WebDefault");
        lto2.close();
        clearReminderTable();

    }
    /**
     * Deletes every row of tasktable, since both the where clause and its arguments are null.
     */
    public void clearReminderTable(){

        DBHelper mDbHelper = new DBHelper(getBaseContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete("tasktable", null, null);
    }

    /**
     * Returns the text of the first descendant element named tag, or an empty string when that
     * element has no child node. If no such element exists, item(0) is null and the call throws
     * NullPointerException, which the callers catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        return node == null ? "" : node.getNodeValue();
    }

    private void sendMessageToService() {

        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, "Location update requested");
    }

    /**
     * Unbinds a bound service and stops the voice prompt. Under user lock, it then moves this
     * activity's task straight back to the front.
     */
    @Override
    protected void onPause() {
        // Unbind from the service
        Log.v(TAG, "onPause");
        if (mIsBound) {
    		unbindService(mConnection);
            mCallbackText.setText(getResources().getString(R.string.unbinding));
            mIsBound = false;
        }
        super.onPause();
        if (mPlayer != null) {
            mPlayer.stop();

        }

        if(userLock) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }
    /**
     * Requests the content list with the stored session and turns the response into
     * contact_data.xml. It then hands the media URLs to DownloadImagesAsyncTask and imports the
     * file on a background thread. It is called from loginWeb after the token has been committed,
     * and Volley builds the cookie and X-CSRF-Token headers from those values.
     */
    void fetchingAuthDatawithlistinitialization() {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        progressDialog
                .setMessage("Updating Content");
        Log.v(TAG, "Web Url is - " + endUrl);

        // A domain ending in a slash and a WEB_URL of api/content give the domain followed by
        // api/content.json.
        endUrl = sp.getString(AppUtility.WEB_DOMAIN, "") + sp.getString(AppUtility.WEB_URL, "") + ".json";
        sp = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
        authToken = sp.getString(AppUtils.WEB_ACCESS_TOKEN, "");
        sessionId = sp.getString(AppUtils.WEB_SESSION_ID, "");
        sessionName = sp.getString(AppUtils.WEB_SESSION_NAME, "");
        Log.v(TAG, "Token is " + (authToken == null || authToken.isEmpty() ? "empty" : "set"));
        Log.v(TAG, "Id is " + (sessionId == null || sessionId.isEmpty() ? "empty" : "set"));
        Log.v(TAG, "Name is " + sessionName);
        // A JsonArrayRequest built with only a URL issues a GET, and Volley delivers the response
        // listener on the main thread.
        JsonArrayRequest jar = new JsonArrayRequest(endUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.v(TAG, "Response is " + response.toString());

                File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), AppUtils.APP_SERVER_DATA_DIR);

                if (!directory.exists()) {
                    if (!directory.mkdirs()) {
                        Log.d("message", "cant create Directory");
                    } else {
                        Log.d("message", "created directory");
                    }

                }




                Log.v(TAG, "No. of Json Objects are "+response.length());
                // One URL slot per response object, in response order, so index i of each array
                // belongs to object i. A slot stays null if its object fails before the URL is
                // read.
                String[] imageURLs = new String[response.length()];
                String[] soundURLs = new String[response.length()];
                String[] recordingURLs = new String[response.length()];
                Context context = getApplicationContext();
                CharSequence text = "Entries="+response.length();
                int duration = Toast.LENGTH_SHORT;
                 Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                // A parser, transformer or other failure while building the document leaves the
                // old file in place, and the download and import below still run.
                try {
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                    // root elements
                    Document doc = docBuilder.newDocument();
                    Element globalContactDataElement = doc.createElement("contact_data");
                      doc.appendChild(globalContactDataElement);
                    // Sample lists and all reminders are removed, and the list definitions
                    // reloaded from assets, before any new rows are written. This happens on the
                    // main thread while the response is handled.
                    deleteSampleDataInDb();
                    initialize_lists_in_db();
                    for (int i = 0; i < response.length(); i++) {

                        try {
                            JSONObject jo = response.getJSONObject(i);
                            String image_url = jo.getString("TABLE_CONTACTS_PHOTO");
                            imageURLs[i] = image_url;
                            Log.v(TAG, "Image url is "+image_url);
                            String sound_url = jo.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
                            soundURLs[i] = sound_url;
                            Log.v(TAG, "Sound url is "+sound_url);
                            String recording_url = jo.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
                            recordingURLs[i] = recording_url;
                            Log.v(TAG, "Recording url is "+recording_url);

                            Element contactElement = doc.createElement("contact");
                            // The contact element is attached before its children, so an object
                            // missing a key leaves a partly filled element in the file.
                            globalContactDataElement.appendChild(contactElement);

                                String TABLE_CONTACTS_LID = jo.getString("TABLE_CONTACTS_LID");
                                Element TABLE_CONTACTS_LID_Element = doc.createElement("TABLE_CONTACTS_LID");
                            TABLE_CONTACTS_LID_Element.appendChild(doc.createTextNode(TABLE_CONTACTS_LID));
                            contactElement.appendChild(TABLE_CONTACTS_LID_Element);

                                String TABLE_LISTS_NAME = jo.getString("TABLE_LISTS_NAME");
                                Element TABLE_LISTS_NAME_Element = doc.createElement("TABLE_LISTS_NAME");
                                TABLE_LISTS_NAME_Element.appendChild(doc.createTextNode(TABLE_LISTS_NAME));
                                contactElement.appendChild(TABLE_LISTS_NAME_Element);

                                String TABLE_CONTACTS_NAME = jo.getString("TABLE_CONTACTS_NAME");
                                Element TABLE_CONTACTS_NAME_Element = doc.createElement("TABLE_CONTACTS_NAME");
                                TABLE_CONTACTS_NAME_Element.appendChild(doc.createTextNode(TABLE_CONTACTS_NAME));
                                contactElement.appendChild(TABLE_CONTACTS_NAME_Element);

                    // the photo is stored under the local image directory
                    String TABLE_CONTACTS_PHOTO = jo.getString("TABLE_CONTACTS_PHOTO");
                    int lastIndex = TABLE_CONTACTS_PHOTO.lastIndexOf('/');
                    // Media paths are rewritten to the local folder by file name, and the original
                    // URL goes into a matching _URL element. For example, a photo URL ending in
                    // files/cat.png becomes directory/image/cat.png; sounds and recordings go
                    // under sound and recording the same way.
                    String photoname = directory + "/image/" + TABLE_CONTACTS_PHOTO.substring(lastIndex + 1);
                    Log.v(TAG, "Url is " + TABLE_CONTACTS_PHOTO + ", and photo name is " + photoname);
                    Element TABLE_CONTACTS_PHOTO_Element = doc.createElement("TABLE_CONTACTS_PHOTO");
                    TABLE_CONTACTS_PHOTO_Element.appendChild(doc.createTextNode(photoname));
                    contactElement.appendChild(TABLE_CONTACTS_PHOTO_Element);

                    Element TABLE_CONTACTS_PHOTO_URL_Element = doc.createElement("TABLE_CONTACTS_PHOTO_URL");
                    TABLE_CONTACTS_PHOTO_URL_Element.appendChild(doc.createTextNode(TABLE_CONTACTS_PHOTO));
                    contactElement.appendChild(TABLE_CONTACTS_PHOTO_URL_Element);

                    String TABLE_CONTACTS_ORDER = jo.getString("TABLE_CONTACTS_ORDER");
                    Element TABLE_CONTACTS_ORDER_Element = doc.createElement("TABLE_CONTACTS_ORDER");
                    TABLE_CONTACTS_ORDER_Element.appendChild(doc.createTextNode(TABLE_CONTACTS_ORDER));
                    contactElement.appendChild(TABLE_CONTACTS_ORDER_Element);
                    
                    String TABLE_CONTACTS_SOUND_NAME = jo.getString("TABLE_CONTACTS_SOUND_NAME");

                    Element TABLE_CONTACTS_SOUND_NAME_Element = doc.createElement("TABLE_CONTACTS_SOUND_NAME");
                    TABLE_CONTACTS_SOUND_NAME_Element.appendChild(doc.createTextNode(TABLE_CONTACTS_SOUND_NAME));
                    contactElement.appendChild(TABLE_CONTACTS_SOUND_NAME_Element);

                    String TABLE_CONTACTS_SOUND_FILE_PATH = jo.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
                    int lastIndex1 = TABLE_CONTACTS_SOUND_FILE_PATH.lastIndexOf('/');
                    String filename = directory + "/sound/" + TABLE_CONTACTS_SOUND_FILE_PATH.substring(lastIndex1 + 1);
                    Log.v(TAG, "Url is " + TABLE_CONTACTS_SOUND_FILE_PATH + ", and Sound local URL is " + filename);
                    Element TABLE_CONTACTS_SOUND_FILE_PATH_Element = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH");
                    TABLE_CONTACTS_SOUND_FILE_PATH_Element.appendChild(doc.createTextNode(filename));
                    contactElement.appendChild(TABLE_CONTACTS_SOUND_FILE_PATH_Element);

                    Element TABLE_CONTACTS_SOUND_FILE_PATH_Element_URL = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH_URL");
                    TABLE_CONTACTS_SOUND_FILE_PATH_Element_URL.appendChild(doc.createTextNode(TABLE_CONTACTS_SOUND_FILE_PATH));
                    contactElement.appendChild(TABLE_CONTACTS_SOUND_FILE_PATH_Element_URL);

                    String TABLE_CONTACTS_RECORDING_NAME = jo.getString("TABLE_CONTACTS_RECORDING_NAME");
                    Element TABLE_CONTACTS_RECORDING_NAME_Element = doc.createElement("TABLE_CONTACTS_RECORDING_NAME");
                    TABLE_CONTACTS_RECORDING_NAME_Element.appendChild(doc.createTextNode(TABLE_CONTACTS_RECORDING_NAME));
                    contactElement.appendChild(TABLE_CONTACTS_RECORDING_NAME_Element);

                    String TABLE_CONTACTS_RECORDING_FILE_PATH = jo.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
                    int lastIndex2 = TABLE_CONTACTS_RECORDING_FILE_PATH.lastIndexOf('/');
                    String filename2 = directory + "/recording/" + TABLE_CONTACTS_RECORDING_FILE_PATH.substring(lastIndex2 + 1);
                    Log.v(TAG, "Url is " + TABLE_CONTACTS_RECORDING_FILE_PATH + ", and Recording local URL is " + filename2);
                    Element TABLE_CONTACTS_RECORDING_FILE_PATH_Element = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH");
                    TABLE_CONTACTS_RECORDING_FILE_PATH_Element.appendChild(doc.createTextNode(filename2));
                    contactElement.appendChild(TABLE_CONTACTS_RECORDING_FILE_PATH_Element);
                    Element TABLE_CONTACTS_RECORDING_FILE_PATH_Element_URL = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH_URL");
                    TABLE_CONTACTS_RECORDING_FILE_PATH_Element_URL.appendChild(doc.createTextNode(TABLE_CONTACTS_RECORDING_FILE_PATH));
                    contactElement.appendChild(TABLE_CONTACTS_RECORDING_FILE_PATH_Element_URL);

                    String TABLE_CONTACTS_NOTES = jo.getString("TABLE_CONTACTS_NOTES");
                    Element TABLE_CONTACTS_NOTES_Element = doc.createElement("TABLE_CONTACTS_NOTES");
                    TABLE_CONTACTS_NOTES_Element.appendChild(doc.createTextNode(TABLE_CONTACTS_NOTES));
                    contactElement.appendChild(TABLE_CONTACTS_NOTES_Element);
                    Element TABLE_CONTACTS_TYPE_Element = doc.createElement("TABLE_CONTACTS_TYPE");
                    // The type field is always written as 0, whatever the server sent.
                    TABLE_CONTACTS_TYPE_Element.appendChild(doc.createTextNode("0"));
                    contactElement.appendChild(TABLE_CONTACTS_TYPE_Element);

                    String LIST_TYPE = jo.getString("ListType");
                    Element LIST_TYPE_Element = doc.createElement("ListType");
                    LIST_TYPE_Element.appendChild(doc.createTextNode(LIST_TYPE));
                    contactElement.appendChild(LIST_TYPE_Element);


                        String TABLE_CONTACTS_PHONE = jo.getString("TABLE_CONTACTS_PHONE");
                        // For ListType 2, the phone field is taken from Extra_Computed_Filed_2
                        // instead of TABLE_CONTACTS_PHONE.
                        if(LIST_TYPE.equals("2")) {
                           TABLE_CONTACTS_PHONE = jo.getString("Extra_Computed_Filed_2");
                            Log.v(TAG, "listType == 2"+"contactPhone="+TABLE_CONTACTS_PHONE);
                        }


                    Element TABLE_CONTACTS_PHONE_Element = doc.createElement("TABLE_CONTACTS_PHONE");
                    TABLE_CONTACTS_PHONE_Element.appendChild(doc.createTextNode(TABLE_CONTACTS_PHONE));
                    contactElement.appendChild(TABLE_CONTACTS_PHONE_Element);

                    String TaskReminderRepeatPeriod = jo.getString("TaskReminderRepeatPeriod");
                    Element TaskReminderRepeatPeriodElement = doc.createElement("TaskReminderRepeatPeriod");
                    TaskReminderRepeatPeriodElement.appendChild(doc.createTextNode(TaskReminderRepeatPeriod));
                    contactElement.appendChild(TaskReminderRepeatPeriodElement);
                    String taskReminderDateTimeString = jo.getString("TaskReminderDateTime");
                   String taskReminderDateTime="0";
                  try  {
                      // Converts the server's yyyy-MM-dd HH:mm:ss text, read in the device's time
                      // zone, into epoch milliseconds. If parsing fails the value stays 0, which
                      // the import treats as a time long past.
                      SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                      Date d = df2.parse(taskReminderDateTimeString);
                      Timestamp ts = new Timestamp(d.getTime());
                      taskReminderDateTime = ts.getTime() + "";
                      Log.d(TAG, "TimeStamp is - " + ts.getTime());
                  } catch (Exception ex){
                      Log.v(TAG, "TimeString exception is - "+ex.getMessage());

                  }

                    Element taskReminderDateTimeElement = doc.createElement("TaskReminderDateTime");
                    taskReminderDateTimeElement.appendChild(doc.createTextNode(taskReminderDateTime));
                    contactElement.appendChild(taskReminderDateTimeElement);


                    String TaskReminderTitle = jo.getString("TaskReminderTitle");
                    Element TaskReminderTitleElement = doc.createElement("TaskReminderTitle");
                    TaskReminderTitleElement.appendChild(doc.createTextNode(TaskReminderTitle));
                    contactElement.appendChild(TaskReminderTitleElement);
                        }
                        catch (Exception e) {
                            Log.v(TAG, "Exception is " + e.getMessage());
                        }
                }
                    // write the content into xml file
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    Transformer transformer = transformerFactory.newTransformer();
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                    DOMSource source = new DOMSource(doc);

                    // transform replaces the file's contents with the full document on each
                    // update.
                    File file2 = new File(directory.getPath(), "contact_data.xml");
                    if (!file2.exists()) {
                        file2.createNewFile();
                    }
                    StreamResult result = new StreamResult(file2);

                    transformer.transform(source, result);

                    System.out.println("File saved!");


                } catch (ParserConfigurationException pce) {
                    pce.printStackTrace();
                } catch (TransformerException tfe) {
                    tfe.printStackTrace();
                } catch (Exception e) {
                    // other failures while building the file are ignored
                }
                // The three URL arrays and the same progress dialog go to DownloadImagesAsyncTask,
                // which is started before the import task.
                DownloadImagesAsyncTask dasync = new DownloadImagesAsyncTask(HomeActivity.this, imageURLs, soundURLs, recordingURLs, progressDialog);
                dasync.execute();

                // import_in_db_web reads the file written just above, so it must come after
                // transform. Running it in doInBackground keeps the database work off the main
                // thread, and onPostExecute then updates the views back on it.
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        import_in_db_web();
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // web update finished: update the shared preferences and the UI
                        Editor e = sp.edit();
                        e.putBoolean(AppUtility.WEB_UPDATE_CONTENT,false);
                        e.commit();
                        webUpdateContent.setImageResource(R.drawable.sync48_8gray);
                        Toast.makeText(getApplicationContext(), "Update Completed Successfully", Toast.LENGTH_SHORT).show();
                        webUpdateContent.setClickable(true);
                        progressDialog.cancel();
                    }
                }.execute();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, error.toString());
                error.printStackTrace();
                Log.v(TAG,""+error.getMessage());

                // A failed content request closes the dialog and re-enables the button without
                // clearing WEB_UPDATE_CONTENT, so the update is offered again on the next resume.
                progressDialog.cancel();
                webUpdateContent.setClickable(true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The session cookie pairs session_name with sessid from the login, after two
                // fixed cookie entries.
                String cookie="Drupal.tableDrag.showWeight=0; has_js=1;"+sessionName+"="+sessionId+";";
                Log.v(TAG, "SetCookie string prepared for session " + sessionName);
                headers.put("cookie", cookie);
                headers.put("X-CSRF-Token" ,authToken);
                return headers;
            }


        };
        // A 5000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also waits up
        // to 5000 ms.
        jar.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

        // Queued on the shared request queue from AppController, so this call returns before any
        // response arrives.
        AppController.getInstance().addToRequestQueue(jar);
        progressDialog.cancel();
    }
    /**
     * Loads list definitions from the bundled webdata.xml asset into the lists table. For each
     * list type 1 to 6 it records that list's id as PrefManager's default, and if two entries
     * share a type the later one wins. If the asset cannot be parsed, the helper is closed and
     * nothing is inserted.
     */
    void initialize_lists_in_db(){
        ListTableOperations lto = new ListTableOperations(this);
        lto.open();
        try {
            NodeList nList;
            try {
                InputStream is = getResources().getAssets().open("webdata.xml");
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(is);
                Element element = doc.getDocumentElement();
                element.normalize();
                nList = doc.getElementsByTagName("contact_list");
            } catch (Exception e) {
                lto.close();
                e.printStackTrace();
                return;
            }
            try {
            for (int i=0; i<nList.getLength(); i++) {
                Node node = nList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element2 = (Element) node;
                    String id = getValue("TABLE_LISTS_ID", element2).trim();
                    String name = getValue("TABLE_LISTS_NAME", element2).trim();
                    String type = getValue("TABLE_LISTS_TYPE", element2).trim();
                    try {
                        ListObject lo = new ListObject();
                        lo.setId(Long.parseLong(id));
                        lo.setName(name);
                        lo.setType(Long.parseLong(type));
                        lto.insertSampleListData(lo);

                        // Types outside 1 to 6 are still inserted but set no default.
                        if(Long.parseLong(type) == 1){
                            prefManager.setDefaultListLT1(Long.parseLong(id));
                        } else if(Long.parseLong(type) == 2){
                            prefManager.setDefaultListLT2(Long.parseLong(id));
                        } else if(Long.parseLong(type) == 3){
                            prefManager.setDefaultListLT3(Long.parseLong(id));
                        } else if(Long.parseLong(type) == 4){
                            prefManager.setDefaultListLT4(Long.parseLong(id));
                        } else if(Long.parseLong(type) == 5){
                            prefManager.setDefaultListLT5(Long.parseLong(id));
                        } else if(Long.parseLong(type) == 6){
                            prefManager.setDefaultListLT6(Long.parseLong(id));
                        }

                    } catch (Exception e) {
                        // an entry that cannot be stored is skipped
                    }
                }
            }
            } catch (Exception e) {
                // a malformed list entry ends the import
            }
        }  finally {
            lto.close();
        }

        lto.close();
    }
    /**
     * Logs in to the web platform, stores the session data in the preferences, then fetches the content with it.
     */
    void loginWeb(){
        sp = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
        // Posts the stored credentials as a form body. On success, the token, sessid and
        // session_name are committed before fetchingAuthDatawithlistinitialization reads them back
        // from preferences, so the commit must come first.
        loginUrl = sp.getString(AppUtility.WEB_DOMAIN,"")+"user/login.json";
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, loginUrl, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    sp = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
                    String token = response.getString("token");
                    String sessionId = response.getString("sessid");
                    String sessionName = response.getString("session_name");
                    Editor e = sp.edit();
                    e.putString(AppUtils.WEB_ACCESS_TOKEN, token);
                    e.putString(AppUtils.WEB_SESSION_ID, sessionId);
                    e.putString(AppUtils.WEB_SESSION_NAME, sessionName);
                    e.commit();
                    Log.v(TAG, "Response is a login token");
                    fetchingAuthDatawithlistinitialization();
                } catch (JSONException e) {
                    e.printStackTrace();
                    webUpdateContent.setClickable(true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, error.toString());
                Log.v(TAG, "" + error.getMessage());
                // progressDialog may still be null here, since it is created only after a
                // successful login.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                Toast.makeText(getApplicationContext(), "Login error, check credentials", Toast.LENGTH_SHORT).show();
                webUpdateContent.setClickable(true);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public byte[] getBody() {
                // Builds the application/x-www-form-urlencoded body by hand. Each value is UTF-8
                // percent encoded, so a space becomes + and an & inside a value becomes %26, and
                // pairs are joined by & in HashMap iteration order.
                Map<String,String> params = new HashMap<String, String>();
                String username = sp.getString(AppUtility.WEB_USER_NAME, "");

                String password = sp.getString(AppUtility.WEB_USER_PASSWORD, "");

                params.put("username", username);
                params.put("password", password);

                StringBuilder encodedParams = new StringBuilder();
                Iterator<Entry<String, String>> iterator= params.entrySet().iterator();

                while (iterator.hasNext()){

                    Entry<String, String> entry = iterator.next();
                    encodedParams.append(entry.getKey());
                    encodedParams.append('=');
                    try {
                        encodedParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    } catch (UnsupportedEncodingException ex) {
                        encodedParams.append(entry.getValue());
                    }
                    if (iterator.hasNext()){
                        encodedParams.append('&');
                    }
                }

                return encodedParams.toString().getBytes();
            }


        };
        // The same timeout and single retry as the content request.
        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

        AppController.getInstance().addToRequestQueue(jor);
    }
    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Hides both button rows and the frame layout, and enlarges the sixth label's text to 60sp.
     */
    public void oneAppMode(){
            linearlayout1= (LinearLayout)findViewById(R.id.linearlayout1);
            linearlayout1.setVisibility(View.GONE);
            linearlayout2= (LinearLayout)findViewById(R.id.linearlayout2);
            linearlayout2.setVisibility(View.GONE);
            frameLayout1=(FrameLayout)findViewById(R.id.frameLayout1);
            frameLayout1.setVisibility(View.GONE);
            imtxt6=(TextView)findViewById(R.id.imtxt6);
            imtxt6.setTextSize(60f);
    }
}
