/*
 * Settings screen of the launcher: it stores toggles and home modes in the app's shared
 * preferences, opens sub-screens for passwords, timeouts, audio guidance and user lock, and resets
 * or reloads the list, contact and reminder tables. Bundled data is read from asset XML files
 * straight into the list and contact tables. Web data needs a login request first, whose token and
 * session are saved in the preferences and then sent as headers by the fetch that fetchAfterLogin
 * chains after it. A fetch turns the returned JSON array into a contact_data.xml file on external
 * storage, clears the old rows, reloads lists from an asset, imports the file (list type 1 rows
 * become reminders, others contacts) and then starts a background task for the media. The field sp
 * is shared by every handler, and the SETTING_INSTANCE flag is set in onCreate and cleared in
 * onStop and onDestroy.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solrerel.mobilelite.R;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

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
import org.w3c.dom.Text;

/**
 *
 * This activity contains all the settings of the application
 */

public class SettingsActivity extends Activity implements View.OnClickListener {

	ImageButton home_screen_browse;
    Button home_screen_define;
	Button open_external_resource_1;
	Button close;

	Button set_duration;
	Button logout;
	Button change_password;
	Button import_in_db;
	Button delete_in_db;
	Button update_backTohome_timeout;
	Button set_audio_guidance_enabled;
	Button set_lock_user_enabled;
	/**
	 * Web buttons: login only, login then fetchingAuthData, login then
	 * fetchingAuthDatawithlistinitialization, and the credentials screen, which onCreate hides
	 * when PrefManager.PREMIUM is false.
	 */
	Button login_web, update_data_from_web, fetch_auth_data_from_web, update_web_credentials;
    CheckBox autoWebUpdate;
	/**
	 * Set from the launching intent's CONFIRM_SAMPLE_DATA_INSERTION extra; when true, onCreate
	 * imports the bundled samples and starts HomeActivity at once instead of waiting for the user.
	 */
	boolean first_time;
	private Context mContext;

	/**
	 * Request code matched in onActivityResult: a RESULT_OK answer ends the session and closes
	 * this screen, a RESULT_CANCELED answer shows the wrong password toast, and any other code is
	 * ignored.
	 */
	static int EXIT_CODE = 3;
    /**
     * Key of the boolean intent extra read in onCreate; it is public so that the activity starting
     * this screen can put the same key.
     */
    public static String CONFIRM_SAMPLE_DATA_INSERTION = "CONFIRM_SAMPLE_DATA_INSERTION";

    /**
     * Shared by loginWeb and both fetches; each of them replaces it with a new non-cancelable
     * dialog, and the fetch callbacks hand the current one to the download task after the import.
     */
    ProgressDialog progressDialog;
    /**
     * The token and session fields are reloaded from preferences just before each fetch, so the
     * fetch's getHeaders sends the values the latest login committed; endUrl and loginUrl keep the
     * last built addresses.
     */
    String authToken, sessionId, sessionName, endUrl, loginUrl;
    // the fetch that the next successful login starts, null for a login alone
    Runnable fetchAfterLogin;
    /**
     * Handle to the APP_PREFERENCES file; first set in onCreate because the first_time path and
     * the listeners need it before onStart runs, then fetched again in onStart and in network
     * callbacks.
     */
    SharedPreferences sp;
    /**
     * Checkbox bound to the AUTO_UPDATE preference through its change listener in onCreate.
     */
    CheckBox autoUpdate;
    /**
     * Last formatted date and time strings, overwritten per row while fetching and importing;
     * import_in_db_web copies them into the reminder row values.
     */
    String mDate, mTime;
    String TAG = getClass().getName();

    /**
     * Receives the default list id for each list type from 1 to 6 while list XML is imported;
     * close, logout and the first_time path clear the app mode through fresh PrefManager
     * instances.
     */
    PrefManager pm;

    /**
     * Read once in onCreate from LOCK_USER_ENABLED; while true, onPause pulls this task back to
     * the front and onKeyDown swallows every key without handing it to the superclass.
     */
    Boolean userLock = false;

	@Override
	protected void onPause() {
		super.onPause();
		if(userLock) {
			ActivityManager am = (ActivityManager) getApplicationContext().
					getSystemService(Context.ACTIVITY_SERVICE);
			// moveTaskToFront with flags 0 brings this activity's task back each time it is
			// paused, so with the lock on the settings screen returns to the front whenever
			// something else covers it.
			am.moveTaskToFront(getTaskId(), 0);
		}
	}

	/**
	 * On resuming activity, if automatic web update is enabled in the preferences
	 * then its checkbox is shown as checked
	 */
	@Override
	protected void onResume(){
		super.onResume();
        // Only a true preference changes the box; a false value leaves it as the layout or last
        // state set it. If the box was unchecked, setChecked fires the listener, which writes the
        // same true value back.
        if(sp.getBoolean(AppUtility.AUTO_WEB_UPDATE_CONTENT,false)){
            autoWebUpdate.setChecked(true);
        }
	}

	/**
	 * get instance of shared preferences
	 */
	@Override
	protected void onStart(){
		super.onStart();

        sp=getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Instantiating all views and listeners,
	 * all button clicks are handled in onClick()
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// mContext is kept for saveReminder, which passes it to ReminderManager when scheduling
		// alarms.
		mContext = this;
		super.onCreate(savedInstanceState);
        try {
            // Opens the bundled contactdata.xml only to log the stream object; toString describes
            // the stream, not a file path, and an IOException is printed and otherwise ignored.
            String serverXMLPath = getResources().getAssets().open("contactdata.xml")
                    .toString();


            Log.v("Settings Activity Resouce path", serverXMLPath);
        }catch (IOException e) {
            e.printStackTrace();
        }
        // Needed here rather than waiting for onStart, because the first_time branch and the code
        // that follows read and write preferences before onStart is called.
        sp=getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);

        /*
          Instance of PrefManager which is used to set the flag
          that the home mode is set or not in the shared preferences
         */
        pm = new PrefManager(getApplicationContext());

        /////getting the flag that user is lock enabled or not from shared preferences
		userLock = sp.getBoolean(AppUtility.LOCK_USER_ENABLED,false);
        //setting the flag to true that the settings screen is running
		SharedPreferences.Editor e = sp.edit();
        // commit writes synchronously, so any screen that reads SETTING_INSTANCE after this point
        // sees true.
        e.putBoolean(AppUtility.SETTING_INSTANCE,true);
        e.commit();

        // The layout must be in place before the findViewById calls below.
        setContentView(R.layout.activity_settings);


		Bundle bundle = getIntent().getExtras(); //Extract the data
		if(bundle != null) {
			// Without extras, first_time keeps its default false and the normal settings screen is
			// shown.
			first_time = bundle.getBoolean(CONFIRM_SAMPLE_DATA_INSERTION);

		}

		if (first_time) {
			// finish() inside this call only marks the activity to close; onCreate keeps running
			// and still looks up and wires every view below.
			dontShowDialogForSampleImport();
		}

		home_screen_browse = (ImageButton) findViewById(R.id.home_screen_browse);
        home_screen_define = (Button) findViewById(R.id.home_screen_define);
		open_external_resource_1 = (Button) findViewById(R.id.open_external_resource_1);
		change_password = (Button) findViewById(R.id.change_password);
		set_duration = (Button) findViewById(R.id.set_password_duration);
		logout = (Button) findViewById(R.id.logout);

		close = (Button) findViewById(R.id.close);

		import_in_db = (Button) findViewById(R.id.import_in_db);
		delete_in_db = (Button) findViewById(R.id.delete_in_db);
		login_web = (Button) findViewById(R.id.login_web);
		update_data_from_web = (Button) findViewById(R.id.update_data_from_web);
		fetch_auth_data_from_web = (Button) findViewById(R.id.fetch_auth_data_from_web);
		update_web_credentials = (Button) findViewById(R.id.update_web_credentials);
        autoWebUpdate=(CheckBox)findViewById(R.id.auto_web_update);

		update_backTohome_timeout = (Button) findViewById(R.id.update_backTohome_timeout);
		set_audio_guidance_enabled = (Button) findViewById(R.id.set_audio_guidance_enabled);
		set_lock_user_enabled =(Button) findViewById(R.id.set_lock_user_enabled);

        // Each toggle commits AUTO_WEB_UPDATE_CONTENT at once with the new state, so the
        // preference matches the box even if the screen is left without another action.
        autoWebUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPreferences.Editor e;
                    e = sp.edit();
                    e.putBoolean(AppUtility.AUTO_WEB_UPDATE_CONTENT,true);
                    e.commit();
                }
                else{
                    SharedPreferences.Editor e;
                    e = sp.edit();
                    e.putBoolean(AppUtility.AUTO_WEB_UPDATE_CONTENT,false);
                    e.commit();
                }
            }
        });


		autoUpdate=(CheckBox) findViewById(R.id.auto_update);

		// Same pattern as the web update box, writing the AUTO_UPDATE flag on every change of
		// state.
		autoUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


				if(isChecked){
					SharedPreferences.Editor e;
					e = sp.edit();
					e.putBoolean(AppUtility.AUTO_UPDATE,true);
					e.commit();

				}
				else{
					SharedPreferences.Editor e;
					e = sp.edit();
					e.putBoolean(AppUtility.AUTO_UPDATE,false);
					e.commit();

				}

			}
		});

		// These buttons all share onClick(View), which dispatches on the view id; the three
		// launcher buttons below use their own listeners instead.
		home_screen_browse.setOnClickListener(this);
        home_screen_define.setOnClickListener(this);
		open_external_resource_1.setOnClickListener(this);
		change_password.setOnClickListener(this);
		set_duration.setOnClickListener(this);
		set_audio_guidance_enabled.setOnClickListener(this);
		set_lock_user_enabled.setOnClickListener(this);
		logout.setOnClickListener(this);
		close.setOnClickListener(this);
		import_in_db.setOnClickListener(this);
		delete_in_db.setOnClickListener(this);
		login_web.setOnClickListener(this);
		update_data_from_web.setOnClickListener(this);
		fetch_auth_data_from_web.setOnClickListener(this);
		update_web_credentials.setOnClickListener(this);
		update_backTohome_timeout.setOnClickListener(this);

		if (!PrefManager.PREMIUM) {
			// GONE also removes the button from the layout, so no empty space is left where it
			// was.
			update_web_credentials.setVisibility(View.GONE);
		}

		//starting system settings
		Button reset_launcher = (Button) findViewById(R.id.reset_launcher);
		Button select_new_launcher = (Button) findViewById(R.id.select_new_launcher);
		Button system_settings = (Button) findViewById(R.id.system_settings);
		system_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(i);
			}
		});

		// clearPackagePreferredActivities removes stored defaults only for this app's package, so
		// if this app was chosen as the home app the system asks again the next time Home is
		// pressed.
		reset_launcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager packageManager = getPackageManager();
				packageManager.clearPackagePreferredActivities(getPackageName());

				Toast.makeText(SettingsActivity.this.getBaseContext(),
						R.string.homesettingsdialog_reset_default_launcher,
						Toast.LENGTH_SHORT).show();
			}
		});

		select_new_launcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageManager packageManager = getPackageManager();
				// Clears this package's defaults first, then sends a HOME intent in a new task, so
				// the system chooser for the home app can appear right away.
				packageManager.clearPackagePreferredActivities(getPackageName());
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
			}
		});
	}

	/**
	 * Handles clicks on all settings buttons; operations on the database are started here
	 * @param view the clicked button
	 */
	@Override
	public void onClick(final View view) {

		switch (view.getId()) {
		case R.id.close:

			// The default true means a missing SESSION flag counts as an open session, so the exit
			// dialog is shown even before the flag was ever written.
			if(sp.getBoolean(AppUtility.SESSION, true)){

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

				alertDialog.setTitle(R.string.confirm_exit);

				alertDialog.setMessage(R.string.sure_to_close);

				alertDialog.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							SharedPreferences.Editor e;
							e = sp.edit();
							// SESSION and HOME_ACTIVITY_MODE both go false and PrefManager's app
							// mode is cleared before finish, so the later screens read a closed
							// session.
							e.putBoolean(AppUtility.SESSION,false);
							e.putBoolean(AppUtility.HOME_ACTIVITY_MODE,false);
							e.commit();
                            PrefManager pm = new PrefManager(getApplicationContext());
                            pm.setAppMode(false);
							finish();	
							}
						});

				alertDialog.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

				alertDialog.show();

			}
			break;
		case R.id.logout:
			// Same resets as a confirmed close, but without a dialog; HomeActivity is started
			// before this screen finishes.
			if(sp.getBoolean(AppUtility.SESSION, true)){
				SharedPreferences.Editor e;
				e = sp.edit();
				
				e.putBoolean(AppUtility.SESSION,false);
				e.putBoolean(AppUtility.HOME_ACTIVITY_MODE,false);
				e.commit();
                PrefManager pm = new PrefManager(getApplicationContext());
                pm.setAppMode(false);

				startActivity(new Intent(getBaseContext(), HomeActivity.class));	
				finish();}
			break;
		case R.id.change_password:
			startActivity(new Intent(getBaseContext(), PasswordChangeActivity.class));	
			break;
		case R.id.home_screen_browse:
            // The editor declared here stays in scope for the following case, since all cases
            // share the switch's block.
            SharedPreferences.Editor e;
            e = sp.edit();
            // Browse sets HOME_ACTIVITY_MODE false and define sets it true; both then open
            // HomeActivity and close this screen.
            e.putBoolean(AppUtility.HOME_ACTIVITY_MODE,false);
            e.commit();
            startActivity(new Intent(getBaseContext(), HomeActivity.class));
            finish();
            break;
			case R.id.home_screen_define:

                // Reuses the variable declared in the previous case; it is assigned afresh here,
                // as Java requires before use in this branch.
                e = sp.edit();
                e.putBoolean(AppUtility.HOME_ACTIVITY_MODE,true);
                e.commit();

                startActivity(new Intent(getBaseContext(), HomeActivity.class));
                finish();
                break;
		case R.id.set_password_duration:
			startActivity(new Intent(getBaseContext(), PasswordDurationActivity.class));	
			break;

		case R.id.set_lock_user_enabled:
			startActivity(new Intent(getBaseContext(), LockUserSettingsActivity.class));
			break;

		case R.id.set_audio_guidance_enabled:
			startActivity(new Intent(getBaseContext(), AudioGuidanceSettingsActivity.class));
			break;

		case R.id.open_external_resource_1:
			/*
			First we check the app is installed or not Using this code below......
			*/

		String appPackageName = "com.demoer.mobile";
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = null;
			try
			{
				// getApplicationInfo throws NameNotFoundException when the package is absent,
				// which leaves applicationInfo null and selects the store page branch below.
				applicationInfo = packageManager.getApplicationInfo(appPackageName, 0);
			}
			catch (PackageManager.NameNotFoundException e2)
			{
				e2.printStackTrace();
			}

			/*
			If it is not installed, its store page is opened
			*/
			if (applicationInfo == null)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
						("https://play.google.com/store/apps/details?id=" + appPackageName)));
				// return skips the launch code below; nothing follows the switch, so it ends the
				// method just as break would.
				return;
				
			}

			//if its installed then we create intent to launch your app
			Intent LaunchIntent = packageManager
					.getLaunchIntentForPackage(appPackageName);
			startActivity(LaunchIntent);
			
			
			break;
	// A confirmed delete removes the sample, Default and WebDefault lists plus every reminder,
	// then refills lists and contacts from the bundled assets through import_initial_data_in_db.
	case R.id.delete_in_db:

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(R.string.confirm_deletion);

		alertDialog.setMessage(R.string.delete_all_content_data_sure);

		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					deleteSampleDataInDb();
					import_initial_data_in_db();
					Toast.makeText(getApplicationContext(), R.string.all_data_deleted,Toast.LENGTH_SHORT).show();

					}
				});

		alertDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();

		break;

        // Same confirmation and deletion as delete_in_db, followed by import_in_db, which reads
        // the same contactlistdata.xml and contactdata.xml assets.
        case R.id.import_in_db:

		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);

		alertDialog2.setTitle(R.string.confirm_deletion);

		alertDialog2.setMessage(R.string.delete_all_content_data_and_import_sure);

		alertDialog2.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					deleteSampleDataInDb();
					import_in_db();
					Toast.makeText(getApplicationContext(), R.string.old_data_deleted_new_imported,Toast.LENGTH_SHORT).show();
					}
				});

		alertDialog2.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog2.show();

		break;

		case R.id.update_backTohome_timeout:
			startActivity(new Intent(getBaseContext(), HomeBackTimeoutActivity.class));
			break;

			case R.id.login_web:
				if(!isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
				}
				else {
				// Cleared so that this login response only stores the token and session and starts
				// no fetch.
				fetchAfterLogin = null;
				loginWeb();
			}
				break;

		case R.id.update_data_from_web:

			if(!isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
			}else {

				// Data updation, the old content deleted when the new one arrives

				fetchAfterLogin = new Runnable() {
					public void run() {
						fetchingAuthData();

					}
				};
				loginWeb();
			}

			break;

		case R.id.fetch_auth_data_from_web:

			if(!isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
			}else {

				// Data fetching, the old content deleted when the new one arrives

				fetchAfterLogin = new Runnable() {
					// Same chaining as update_data_from_web, but the follow-up is
					// fetchingAuthDatawithlistinitialization.
					public void run() {
						fetchingAuthDatawithlistinitialization();

					}
				};
				loginWeb();
			}
			break;

		case R.id.update_web_credentials:
			startActivity(new Intent(getBaseContext(),WebLoginCredentialsStoringActivity.class));
			break;
		default:
			break;
	}
}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// Only EXIT_CODE results are handled here; results for any other request code reach only
		// the superclass.
		if (requestCode == EXIT_CODE) {
			if (resultCode == RESULT_OK) {
				SharedPreferences.Editor e;
				e = sp.edit();
				e.putBoolean(AppUtility.SESSION,false);
				e.commit();
				
				
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getBaseContext(), "You are not Admin, password is wrong",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Every key press is consumed; it is only passed on while user lock is disabled
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true reports each key as handled; with the lock off the superclass still runs
		// its default handling, with the lock on nothing reacts to the key.
		if(!userLock){
		super.onKeyDown(keyCode, event);}

		return true;

	}

	@Override
	protected void onStop(){

		SharedPreferences.Editor e;
		e = sp.edit();
		// SETTING_INSTANCE is set only in onCreate, so after a stop the flag stays false until a
		// new instance is created.
		e.putBoolean(AppUtility.SETTING_INSTANCE,false);
		e.commit();

		super.onStop();
	}

	@Override
	protected void onDestroy(){

		SharedPreferences.Editor e;
		e = sp.edit();
		e.putBoolean(AppUtility.SETTING_INSTANCE,false);
		e.commit();

		super.onDestroy();
	}



	/**
	 * Returns the text of the first child of the first element named tag under element, or an
	 * empty string when that element has no children. For
	 * <TABLE_LISTS_NAME>Home</TABLE_LISTS_NAME> it returns Home; for an empty <TABLE_LISTS_NAME/>
	 * it returns an empty string. A missing tag makes item(0) return null and throws a
	 * NullPointerException, which callers meet in their per-item catch blocks.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();

		Node node = nodes.item(0);

		return node == null ? "" : node.getNodeValue();

	}

	void deleteSampleDataInDb(){

		// Each of the three list labels is deleted through its own ListTableOperations, opened and
		// closed in turn, and then the reminder table is emptied; the callers reload lists right
		// after.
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

	public void clearReminderTable() {
		DBHelper dbHelper= new DBHelper(getBaseContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null where clause deletes every row of tasktable; the returned row count is ignored.
		db.delete("tasktable", null, null);
	}

	/**
	 * Either answer loads bundled data: yes through import_in_db, no through
	 * import_initial_data_in_db, and both read the same two asset files the same way.
	 */
	void showDialogForSampleImport(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.do_you_want_to_import_demo_sample_data)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

						import_in_db();
						Toast.makeText(getApplicationContext(), R.string.sample_data_imported,Toast.LENGTH_LONG).show();

                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
						Toast.makeText(getApplicationContext(), R.string.samples_not_imported,Toast.LENGTH_LONG).show();
						import_initial_data_in_db();

                    }
                });

		builder.show();

	}

	/**
	 * Imports the bundled samples, then both branches start HomeActivity and finish; only when
	 * SESSION is true does it first end the session and clear the app mode. Here a missing SESSION
	 * counts as false.
	 */
	void dontShowDialogForSampleImport(){
		import_in_db();
        sp.edit();
		if(sp.getBoolean(AppUtility.SESSION, false)){

			SharedPreferences.Editor e2;
			e2 = sp.edit();
			e2.putBoolean(AppUtility.SESSION,false);
			e2.commit();
            PrefManager pm = new PrefManager(getApplicationContext());
            pm.setAppMode(false);

			startActivity(new Intent(getBaseContext(), HomeActivity.class));
			finish();
			return;
		}
		startActivity(new Intent(getBaseContext(), HomeActivity.class));
		finish();
	}

	void loginWeb(){


		// Each login gets a new non-cancelable dialog, which blocks the screen until one of the
		// two listeners cancels it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);

		progressDialog.show();

        // The path is appended directly to the stored domain, so a domain value ending in a slash,
        // such as base/, gives base/user/login.json.
        loginUrl=sp.getString(AppUtility.WEB_DOMAIN,"")+"user/login.json";

		// The request body argument is null because getBody is overridden below to send
		// form-encoded credentials instead of JSON.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, loginUrl, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

                // Reloads the same preferences file, so this only refreshes the reference held by
                // sp.
                sp = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);

				try {

					// getString throws JSONException if any of the three keys is missing; then
					// nothing is committed and the chained fetch does not run.
					String access_token = response.getString("token");

					String sessid = response.getString("sessid");

					String session_name = response.getString("session_name");

					SharedPreferences.Editor e;
					e = sp.edit();
					e.putString(AppUtils.WEB_ACCESS_TOKEN, access_token);
					e.putString(AppUtils.WEB_SESSION_ID, sessid);
					e.putString(AppUtils.WEB_SESSION_NAME, session_name);
					e.commit();

					// The dialog is cancelled before the chained fetch runs, because each fetch
					// creates and shows its own dialog and overwrites the progressDialog field.
					progressDialog.cancel();
					if(fetchAfterLogin != null) {
						fetchAfterLogin.run();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.cancel();

				}


			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.v(TAG, error.toString());
				Log.v(TAG, "" + error.getMessage());
				// Only the dialog is closed here; fetchAfterLogin is not run, so a failed login
				// never starts a fetch.
				progressDialog.cancel();			
			}
		}
				)
				{

					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String,String> headers = new HashMap();

						// Declares the form-encoded body type that getBody below builds.
						headers.put("Content-Type", "application/x-www-form-urlencoded");

						return headers;
					}

					@Override
					public byte[] getBody() 
					{

						// Builds username=...&password=... from the stored credentials, each value
						// URL-encoded as UTF-8; HashMap iteration order decides which pair comes
						// first. A user name a b with password x&y gives the pairs username=a+b
						// and password=x%26y.
						Map<String, String> params = new HashMap<String, String>();
						
						
						String UserName = sp.getString(AppUtility.WEB_USER_NAME, "");
						String Password = sp.getString(AppUtility.WEB_USER_PASSWORD, "");
						params.put("username", UserName);
						params.put("password", Password);
							
					StringBuilder encodedParams = new StringBuilder();
					Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
					while (i.hasNext()) {
					Map.Entry<String, String> entry = i.next();
					encodedParams.append(entry.getKey());
					encodedParams.append('=');
					try {
					encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					} catch (UnsupportedEncodingException ex) {
					encodedParams.append(entry.getValue());
					}
					// The separator goes only between pairs, never after the last one.
					if (i.hasNext()) {
					encodedParams.append('&');
					}
					}
						
					// URL encoding leaves only ASCII characters, so the bytes are the same under
					// any common default charset.
					return encodedParams.toString().getBytes();
					}
				};

		// 5000 ms first timeout, one retry, multiplier 1: Volley adds timeout times multiplier on
		// retry, so the second attempt waits up to 10000 ms before the error listener runs.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
		// AppController provides the shared request queue; Volley delivers both listeners on the
		// main thread, where the dialog and the views can be touched.
		AppController.getInstance().addToRequestQueue(jsObjRequest);

	}
	
	/**
	 * Reads contact_data.xml from the server data folder on external storage and inserts each
	 * contact element: list type 1 becomes a reminder row through saveReminder, every other type a
	 * contact row. The fetch callbacks call it right after writing the file, on the main thread.
	 */
	void import_in_db_web() {
		String taskDateTimeKey = "task_date_time";
		String enabledValue = "enabled";
		String myTimeMessage = "my1time is - ";
		String timeFormat = "HH:mm:ss";
		String statusKey = "status";


		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				AppUtils.APP_SERVER_DATA_DIR);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// A failed mkdirs is only logged; opening the file below then fails and the outer
			// catch logs it and closes the contacts table.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("message", "cant create Directory");
			} else
				Log.d("message", "created directory");
		}

		File xmlFile = new File(mediaStorageDir.getPath(), "contact_data.xml");
		String serverXMLPath = xmlFile.getPath();

		ContactsTableOperations contactsOps = new ContactsTableOperations(this);
		contactsOps.open();

		try{


			contactsOps.open();

			// The XML file is the one both fetch callbacks write with the same folder and file
			// name.
			InputStream is = new BufferedInputStream(new FileInputStream(xmlFile));

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			Document doc = dBuilder.parse(is);

			Element element = doc.getDocumentElement();

			element.normalize();

			NodeList nList = doc.getElementsByTagName("contact");

			for (int i = 0; i < nList.getLength(); i++) {

				try {

					Node node = nList.item(i);

					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Element element2 = (Element) node;

						// parseLong on an empty or non-numeric lid throws NumberFormatException,
						// which reaches the per-contact catch, and that catch breaks, so the
						// following contacts are not read.
						long clid = Long.parseLong(getValue("TABLE_CONTACTS_LID",
								element2).trim());
						String cname = getValue("TABLE_CONTACTS_NAME", element2)
								.trim();
						String cphone = getValue("TABLE_CONTACTS_PHONE", element2).trim();
						String cphoto = getValue("TABLE_CONTACTS_PHOTO", element2)
								.trim();
						// The stored order is one less than the XML value, and reminder rows get
						// corder + 1 back; an order of 5 in the XML becomes contact order 4 and
						// reminder argument 5.
						long corder = Long.parseLong(getValue("TABLE_CONTACTS_ORDER", element2).trim())-1;
						String csn = getValue("TABLE_CONTACTS_SOUND_NAME", element2).trim();
						String csfp = getValue("TABLE_CONTACTS_SOUND_FILE_PATH", element2).trim();
						String crn = getValue("TABLE_CONTACTS_RECORDING_NAME", element2).trim();
						String crfp = getValue("TABLE_CONTACTS_RECORDING_FILE_PATH", element2).trim();

						String cnotes = getValue("TABLE_CONTACTS_NOTES", element2).trim();
						// The fetches always write 0 into TABLE_CONTACTS_TYPE, so web contacts all
						// get type 0 here.
						String clt = getValue("TABLE_CONTACTS_TYPE", element2).trim();
						long listType = Long.parseLong(getValue("ListType", element2).trim());

						String repeatPeriod =  getValue("TaskReminderRepeatPeriod", element2).trim();
						String my1time;
						// An empty TaskReminderDateTime becomes the current time in milliseconds
						// as text. The fetches write 0 when the server date cannot be parsed,
						// which is not empty, so it stays 0 and later counts as long past.
						String reminderDate = getValue("TaskReminderDateTime", element2).trim();
						if (reminderDate.equals("")){
							reminderDate = reminderDate+System.currentTimeMillis();
							Log.d("taskReminderDateTime.equals(null)=",""+reminderDate);
						}else {
							Log.d("taskReminderDateTime.equals(NOTnull)=",""+reminderDate);
						}

						Log.v(TAG, "Name is "+ cname+", lid is "+clid+", Phone is "+cphone+", Photo is "+cphoto
								+", order is "+ corder+", sound name is "+csn+", sound path is "+csfp+", recording name is "+crn+", recording path is "+crfp);
						// list type 1 holds task reminders, all other types are contacts
						if(listType != 1) {

							try {
								Log.v(TAG, "Photo is "+ cphoto);
								long cid = contactsOps.insertMyInfo(clid, cname,
										cphone,cphoto, corder, csn, csfp, crn, crfp,cnotes,clt);

								Log.d("SQL, inserted contact id is ", ""+cid);

							} catch (Exception e) {
								Log.v(TAG, "Exception is" + e.getMessage());
							}


						}else {


						try {

					ContentValues values = new ContentValues();

												// Only the text after the last slash is stored in
												// the file column; dir/recording/note.mp3 gives
												// note.mp3, and a path without a slash is kept whole
												// because lastIndexOf returns -1.
												int lastindexnumberrf = crfp.lastIndexOf('/');
												String recordingnamerf = crfp.substring(lastindexnumberrf + 1);
												values.put("file", recordingnamerf);
												Log.v("recordingfilepath is ",""+crfp);
												values.put("task_title", cname);
												values.put("task_desc", cnotes);
												values.put("reminder_option", repeatPeriod);
												// Every reminder starts enabled; only the past,
												// non-repeating case below changes the status to
												// disabled.
												values.put(statusKey, enabledValue);
												values.put(taskDateTimeKey, reminderDate);

												final String taskReminderDateTimeStampTime = reminderDate;
												final String taskReminderDateTimeStampDate = reminderDate;

												Log.d(TAG,"taskReminderDateTimeStampTime is - "+taskReminderDateTimeStampTime);
												Calendar cal = Calendar.getInstance(Locale.ENGLISH);
				// reminderDate holds epoch milliseconds as text; a non-numeric value throws here,
				// and the reminder catch logs it and skips only this row.
				cal.setTimeInMillis(Long.parseLong(taskReminderDateTimeStampDate));
												// android.text.format.DateFormat formats in the
												// device's default time zone, so the same timestamp
												// can show a different date on a device in another
												// zone.
												String mydate = DateFormat.format("dd-MM-yyyy", cal).toString();
												String mytime = DateFormat.format(timeFormat, cal).toString();
												mDate = mydate;
												mTime = mytime;
												Log.d(TAG,"mydate is - "+mydate);
												Log.d(TAG,"mytime is - "+mytime);
												Log.d(TAG,"taskReminderDateTimeStampDate is - "+taskReminderDateTimeStampDate);
												Log.d(TAG,""+taskReminderDateTimeStampDate);
												values.put("date", mDate);
												values.put("time", mTime);
												values.put("toneUri", "notSelected");
												values.put("isalarmset", "no");

												long currentTime = new Date().getTime();
				long reminderTime = Long.parseLong(taskReminderDateTimeStampDate);

												Calendar cal1 = Calendar.getInstance(Locale.ENGLISH);
				cal1.setTimeInMillis(Long.parseLong(taskReminderDateTimeStampDate));
												String my1date = DateFormat.format("dd-MM-yyyy", cal1).toString();
												my1time = DateFormat.format(timeFormat, cal1).toString();
												Log.d(TAG,"my1date is - "+my1date);
												Log.d(TAG,myTimeMessage+ my1time);

												// A reminder already in the past is handled by its
												// repeat period: 0 is stored disabled with no alarm,
												// while 1 to 4 are stepped forward by one day, 7
												// days, 30 days or 365 days until they lie after now
												// and are then armed. Any other period value saves
												// nothing.
												if (currentTime > reminderTime) {
													Log.d(TAG, "currentTime > reminderTime currentTime is - " + currentTime);
													Log.d(TAG, "currentTime > reminderTime reminderTime is - " + reminderTime);
													Log.d("currentTime > reminderTime dif:", String.valueOf(currentTime - reminderTime));

													if (repeatPeriod.equals("0")) {

														values.put(statusKey, "disabled");
														// The original time is passed with enabledAlarm
														// false, so the row is stored but no alarm is
														// scheduled.
														saveReminder(values, corder + 1, Long.parseLong(taskReminderDateTimeStampDate), false);
														Log.d(TAG, "TaskReminderRepeatPeriod.equals(0)" + reminderTime);
														Log.d(TAG, "my1date is - " + my1date);
														Log.d(TAG, "my1date is - " + my1date);
														Log.d(TAG, myTimeMessage + my1time);

													}else if (repeatPeriod.equals("1")) {
														// The loop runs while the time is not after now, so
														// a reminder exactly at currentTime also moves a
														// full step. A daily reminder 50 hours old moves
														// three times: to 26 hours ago, 2 hours ago, then 22
														// hours ahead.
														while (currentTime >= reminderTime){
															reminderTime +=AlarmManager.INTERVAL_DAY;

															values.put(statusKey, enabledValue);
															// The row's time, date and time columns follow every
															// step, so after the loop they describe the final,
															// future time.
															values.put(taskDateTimeKey, reminderTime);

															cal1.setTimeInMillis(reminderTime);
															my1date = DateFormat.format("dd-MM-yyyy", cal1).toString();
															my1time = DateFormat.format(timeFormat, cal1).toString();
															values.put("date", my1date);
															values.put("time", my1time);
															Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
															Log.d(TAG, "my1date is - " + my1date);
															Log.d(TAG, "my1date is - " + my1date);
															Log.d(TAG, myTimeMessage + my1time);
															Log.d(TAG, "equals currentTime is - " + currentTime);
															Log.d(TAG, "equals reminderTime is - " + reminderTime);
														}

														// The stepped time goes both to the alarm and,
														// through values, to the stored row, so both agree.
														saveReminder(values, corder+1, reminderTime,true);

													} else if (repeatPeriod.equals("2")) {
														while (currentTime >= reminderTime){
															// Weekly steps of 7 days, with the same loop rule of
															// moving until the time is after now.
															reminderTime +=AlarmManager.INTERVAL_DAY*7;

															values.put(statusKey, enabledValue);
															values.put(taskDateTimeKey, reminderTime);

															cal1.setTimeInMillis(reminderTime);
															my1date = DateFormat.format("dd-MM-yyyy", cal1).toString();
															my1time = DateFormat.format(timeFormat, cal1).toString();
															values.put("date", my1date);
															values.put("time", my1time);
															Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
															Log.d(TAG, "my1date is - " + my1date);
															Log.d(TAG, "my1date is - " + my1date);
															Log.d(TAG, myTimeMessage + my1time);
															Log.d(TAG, "equals2 currentTime is - " + currentTime);
															Log.d(TAG, "equals2 reminderTime is - " + reminderTime);
														}

														saveReminder(values, corder+1, reminderTime,true);
													} else if (repeatPeriod.equals("3")) {
														while (currentTime >= reminderTime){
															// Steps of 30 days, not calendar months, so the day
															// of the month drifts; twelve steps add 360 days,
															// five short of a 365-day year.
															reminderTime +=AlarmManager.INTERVAL_DAY*30;

															values.put(statusKey, enabledValue);
															values.put(taskDateTimeKey, reminderTime);

															cal1.setTimeInMillis(reminderTime);
															my1date = DateFormat.format("dd-MM-yyyy", cal1).toString();
															my1time = DateFormat.format(timeFormat, cal1).toString();
															values.put("date", my1date);
															values.put("time", my1time);
															Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
															Log.d(TAG, "my1date is - " + my1date);
															Log.d(TAG, "my1date is - " + my1date);
															Log.d(TAG, myTimeMessage + my1time);
															Log.d(TAG, "equals2 currentTime is - "+ currentTime);
															Log.d(TAG, "equals2 reminderTime is - "+ reminderTime);
														}

														saveReminder(values, corder+1, reminderTime,true);
													} else if (repeatPeriod.equals("4")) {
														while (currentTime >= reminderTime){
															// Steps of 365 days, so after a leap day the
															// reminder lands one calendar day earlier than its
															// original date.
															reminderTime +=AlarmManager.INTERVAL_DAY*365;

															values.put(statusKey, enabledValue);
															values.put(taskDateTimeKey, reminderTime);

															cal1.setTimeInMillis(reminderTime);
															my1date = DateFormat.format("dd-MM-yyyy", cal1).toString();
															my1time = DateFormat.format(timeFormat, cal1).toString();
															values.put("date", my1date);
															values.put("time", my1time);
															Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
															Log.d(TAG, "my1date is - " + my1date);
															Log.d(TAG, "my1date is - " + my1date);
															Log.d(TAG, myTimeMessage + my1time);
															Log.d(TAG, "equals2 currentTime is - "+ currentTime);
															Log.d(TAG, "equals2 reminderTime is - "+ reminderTime);
														}

														saveReminder(values, corder+1, reminderTime,true);
													}
												}

												else if (reminderTime >= currentTime) {
													saveReminder(values, corder+1, Long.parseLong(taskReminderDateTimeStampDate), true);
												}
												Log.v(TAG, "currentTime:" + currentTime + " reminder Time:" + reminderTime);

											} catch (Exception e) {
												Log.v(TAG, "Exception is" + e.getMessage());
											}



										}

								}
							}catch (Exception e) {
								// An error outside the reminder try, such as an unparsable lid,
								// order or list type, ends the whole loop; rows inserted before it
								// stay in the tables.
								Log.v(TAG, "Exception is"+ e.getMessage());
								break;
							}
							}
            }catch (Exception e) {

			Log.v(TAG, "Exception is"+ e.getMessage());
			contactsOps.close();

			e.printStackTrace();
		}
		finally {
			// The contacts table is closed whether the file was read or not.
			contactsOps.close();

		}
	}

    /**
     * Inserts values through MainTable.save and, only when enabledAlarm is true, schedules an
     * alarm at reminderTimeStamp for the new row.
     */
    private void saveReminder(final ContentValues values, long reminderid, long reminderTimeStamp, boolean enabledAlarm) {

        MainTable rTable = new MainTable(SettingsActivity.this);

        // Inserting Reminder/Row into Table
    long mRowId= rTable.save(values);

        if (enabledAlarm) {
        ReminderManager reminderManager = new ReminderManager(mContext);
        // The alarm is keyed by the row id that save returned, so the insert has to happen first.
        reminderManager.setReminder(reminderTimeStamp, mRowId,true);
    }
	}

	/**
	 * Fetches the JSON array at WEB_DOMAIN + WEB_URL + .json with the session saved by loginWeb,
	 * rewrites contact_data.xml from it, clears and reloads the database, and then starts the
	 * media downloads.
	 */
	void fetchingAuthData() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        progressDialog.show();

        // Both values are concatenated with the suffix; a domain base/ and a url value items give
        // base/items.json.
        endUrl = sp.getString(AppUtility.WEB_DOMAIN, "") + sp.getString(AppUtility.WEB_URL,
                "") + ".json";

        Log.v(TAG, "Web Url is - "+endUrl);

        sp=getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);

        // Read after loginWeb committed them, so getHeaders below sends the token and session of
        // the latest login.
        authToken = sp.getString(AppUtils.WEB_ACCESS_TOKEN,"");
        sessionId = sp.getString(AppUtils.WEB_SESSION_ID,"");
        sessionName = sp.getString(AppUtils.WEB_SESSION_NAME,"");

        Log.v(TAG, "Name is "+sessionName);

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(endUrl, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                Log.v(TAG, "Response is "+response.toString());
	
	File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				AppUtils.APP_SERVER_DATA_DIR);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("message", "cant create Directory");
			} else
				Log.d("message", "created directory");
		}

                Log.v(TAG, "No. of Json Objects are "+response.length());

                // One slot per JSON item at the same index; a slot stays null if its item fails
                // before that URL is read, and the download task receives the arrays as they are.
                String[] imageURLs = new String[response.length()];
                String[] soundURLs = new String[response.length()];
                String[] recordingURLs = new String[response.length()];

                try{
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

                    // root elements
                    Document doc = docBuilder.newDocument();
                    Element globalContactDataElement = doc.createElement("contact_data");
                    doc.appendChild(globalContactDataElement);
                    // The old lists and reminders are removed and the lists reloaded from
                    // webdata.xml before the new contact file is written and imported.
                    deleteSampleDataInDb();
                    initialize_lists_in_db();

                    // Each item has its own try, so one bad item is logged and the loop moves on
                    // to the next.
                    for (int i=0;i<response.length();i++) {

                        try{
                        JSONObject jo = response.getJSONObject(i);
                            // node_title is only logged, but it is read first, so an item without
                            // it is skipped before any URL or element is taken from it.
                            String title = jo.getString("node_title");
                            Log.v(TAG, "Title is "+title);
                        String image_url = jo.getString("TABLE_CONTACTS_PHOTO");

                        imageURLs[i] = image_url;

                        Log.v(TAG, "Image url is "+image_url);

                        String sound_url = jo.getString("TABLE_CONTACTS_SOUND_FILE_PATH");

                        soundURLs[i] = sound_url;

                            Log.v(TAG, "Sound url is "+sound_url);                  

                        String recording_url = jo.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");

                        recordingURLs[i] = recording_url;

                            Log.v(TAG, "Recording url is "+recording_url);

                    // contact elements
                    Element contactElement = doc.createElement("contact");
                    // The contact element is appended before its fields, so a key missing further
                    // down leaves a partly filled element in the written file.
                    globalContactDataElement.appendChild(contactElement);
                            String lidId = jo.getString("TABLE_CONTACTS_LID");
                            // add lid element to contact element
                            Element contactLidElement = doc.createElement("TABLE_CONTACTS_LID");
                            Text contactLidText = doc.createTextNode(lidId);
                            contactLidElement.appendChild(contactLidText);
                            contactElement.appendChild(contactLidElement);

                            String contactListName = jo.getString("TABLE_LISTS_NAME");
                            Element contactListNameElement = doc.createElement("TABLE_LISTS_NAME");
                            Text contactListNameText = doc.createTextNode(contactListName);
                            contactListNameElement.appendChild(contactListNameText);
                            contactElement.appendChild(contactListNameElement);
                            										
                        String contactName = jo.getString("TABLE_CONTACTS_NAME");
                        Element contactNameElement = doc.createElement("TABLE_CONTACTS_NAME");
                        Text contactNameText = doc.createTextNode(contactName);
                        contactNameElement.appendChild(contactNameText);
                        contactElement.appendChild(contactNameElement);

                        String contactPhone = jo.getString("TABLE_CONTACTS_PHONE");
                        Element contactPhoneElement = doc.createElement("TABLE_CONTACTS_PHONE");
                        Text contactPhoneText = doc.createTextNode(contactPhone);
                        contactPhoneElement.appendChild(contactPhoneText);
                        contactElement.appendChild(contactPhoneElement);

                        String contactPhoto = jo.getString("TABLE_CONTACTS_PHOTO");

                            int lastindexnumber = contactPhoto.lastIndexOf('/');
                            // The XML keeps a local path under the server data folder and, in a
                            // separate _URL element, the original address; an address ending in
                            // /pics/a.png gives the folder path followed by /image/a.png.
                            String photoName = mediaStorageDir + "/image/"+ contactPhoto.substring(lastindexnumber + 1);	
				Log.v(TAG, "Url is "+ contactPhoto +", and photo name is "+photoName);
                        Element contactPhotoElement = doc.createElement("TABLE_CONTACTS_PHOTO");
                        Text contactPhotoText = doc.createTextNode(photoName);
                        contactPhotoElement.appendChild(contactPhotoText);
                        contactElement.appendChild(contactPhotoElement);
				
				Element contactPhotoUrlElement = doc.createElement("TABLE_CONTACTS_PHOTO_URL");
                        Text contactPhotoUrlText = doc.createTextNode(contactPhoto);
                        contactPhotoUrlElement.appendChild(contactPhotoUrlText);
                        contactElement.appendChild(contactPhotoUrlElement);


                        String contactOrder = jo.getString("TABLE_CONTACTS_ORDER");
                        Element contactOrderElement = doc.createElement("TABLE_CONTACTS_ORDER");
                        Text contactOrderText = doc.createTextNode(contactOrder);
                        contactOrderElement.appendChild(contactOrderText);
                        contactElement.appendChild(contactOrderElement);

                        String contactSoundName = jo.getString("TABLE_CONTACTS_SOUND_NAME");
                        Element contactSoundNameElement = doc.createElement("TABLE_CONTACTS_SOUND_NAME");
                        Text contactSoundNameText = doc.createTextNode(contactSoundName);
                        contactSoundNameElement.appendChild(contactSoundNameText);
                        contactElement.appendChild(contactSoundNameElement);

                        String contactSoundFilePath = jo.getString("TABLE_CONTACTS_SOUND_FILE_PATH");

                            int lastindexnumbers = contactSoundFilePath.lastIndexOf('/');
                            // Sound files get the same treatment under the sound subfolder, with
                            // the original address kept in TABLE_CONTACTS_SOUND_FILE_PATH_URL.
                            String localSoundUrl = mediaStorageDir + "/sound/"+ contactSoundFilePath.substring(lastindexnumbers + 1);

                            Log.v(TAG, "Url is "+contactSoundFilePath +", and Sound local URL is "+localSoundUrl);   
					
                        Element contactSoundFilePathElement = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH");
                        Text contactSoundFilePathText = doc.createTextNode(localSoundUrl);
                        contactSoundFilePathElement.appendChild(contactSoundFilePathText);
                        contactElement.appendChild(contactSoundFilePathElement);

				Element contactSoundFilePathUrlElement = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH_URL");
                        Text contactSoundFilePathUrlText = doc.createTextNode(contactSoundFilePath);
                        contactSoundFilePathUrlElement.appendChild(contactSoundFilePathUrlText);
                        contactElement.appendChild(contactSoundFilePathUrlElement);


                        String contactRecordingName = jo.getString("TABLE_CONTACTS_RECORDING_NAME");
                        Element contactRecordingNameElement = doc.createElement("TABLE_CONTACTS_RECORDING_NAME");
                        Text contactRecordingNameText = doc.createTextNode(contactRecordingName);
                        contactRecordingNameElement.appendChild(contactRecordingNameText);
                        contactElement.appendChild(contactRecordingNameElement);		

                        String contactRecordingFilePath = jo.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");

                            int lastindexnumberrf = contactRecordingFilePath.lastIndexOf('/');
                            // Recordings follow the same rule under the recording subfolder, and
                            // import_in_db_web later keeps only the file name from this local
                            // path.
                            String localrecordingUrl = mediaStorageDir + "/recording/"+ contactRecordingFilePath.substring(lastindexnumberrf + 1);

                            Log.v(TAG, "Url is "+contactRecordingFilePath +", and Recording local URL is "+localrecordingUrl);   

                        Element contactRecordingFilePathElement = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH");
                        Text contactRecordingFilePathText = doc.createTextNode(localrecordingUrl);
                        contactRecordingFilePathElement.appendChild(contactRecordingFilePathText);
                        contactElement.appendChild(contactRecordingFilePathElement);

				Element contactRecordingFilePathUrlElement = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH_URL");
				Text contactRecordingFilePathUrlText = doc.createTextNode(contactRecordingFilePath);
				contactRecordingFilePathUrlElement.appendChild(contactRecordingFilePathUrlText);
				contactElement.appendChild(contactRecordingFilePathUrlElement);


				String contactNotes = jo.getString("TABLE_CONTACTS_NOTES");
                        Element contactNotesElement = doc.createElement("TABLE_CONTACTS_NOTES");
                        Text contactNotesText = doc.createTextNode(contactNotes);
                        contactNotesElement.appendChild(contactNotesText);
                        contactElement.appendChild(contactNotesElement);						
                        Element contactTypeElement = doc.createElement("TABLE_CONTACTS_TYPE");
                        // The contact type is written as 0 whatever the server sent.
                        contactTypeElement.appendChild(doc.createTextNode("0"));
                        contactElement.appendChild(contactTypeElement);

				String contactListType = jo.getString("ListType");
				Element contactListTypeElement = doc.createElement("ListType");
				Text contactListTypeText = doc.createTextNode(contactListType);
				contactListTypeElement.appendChild(contactListTypeText);
				contactElement.appendChild(contactListTypeElement);

				String taskReminderRepeatPeriod = jo.getString("TaskReminderRepeatPeriod");
                            Element taskReminderRepeatPeriodElement = doc.createElement("TaskReminderRepeatPeriod");
                            Text taskReminderRepeatPeriodText = doc.createTextNode(taskReminderRepeatPeriod);
                            taskReminderRepeatPeriodElement.appendChild(taskReminderRepeatPeriodText);
                            contactElement.appendChild(taskReminderRepeatPeriodElement);

			String taskReminderDateTime = jo.getString("TaskReminderDateTime");
			// Splitting at the space puts the date part into mDate and the time part into mTime. A
			// value with no space makes splited[1] throw, and the item's catch skips the rest, so
			// no date element is written for it.
			String[] splited = taskReminderDateTime.split(" ");
			String my1date = splited[0];
			mDate = my1date;
			String my1time = splited[1];
			mTime = my1time;
				// If parsing fails the element keeps 0, which import_in_db_web treats as a time
				// long past.
				String taskReminderDateTimeTable = "0";
				try {
	// SimpleDateFormat uses the default time zone, so the same server text yields different epoch
	// milliseconds on devices in different zones.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			date = sdf.parse(taskReminderDateTime);
			// Timestamp.getTime returns the same milliseconds as the parsed Date.
			Timestamp timestamp = new Timestamp(date.getTime());

			taskReminderDateTimeTable=timestamp.getTime()+"";
			Log.d(TAG,"TimeStamp is - "+timestamp.getTime());}catch (Exception e){
				Log.v(TAG, "TimeString exception is - "+ e.getMessage());
			}
                            Element taskReminderDateTimeElement = doc.createElement("TaskReminderDateTime");
				Text taskReminderDateTimeText = doc.createTextNode(taskReminderDateTimeTable);
				taskReminderDateTimeElement.appendChild(taskReminderDateTimeText);
				contactElement.appendChild(taskReminderDateTimeElement);

				String taskReminderTitle = jo.getString("TaskReminderTitle");
				Element taskReminderTitleElement = doc.createElement("TaskReminderTitle");
				Text taskReminderTitleText = doc.createTextNode(taskReminderTitle);
				taskReminderTitleElement.appendChild(taskReminderTitleText);
				contactElement.appendChild(taskReminderTitleElement);


                        }catch (Exception e) {

                            Log.v(TAG, "Exception is "+e.getMessage());

                        }

                    }

                    // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // INDENT plus the indent-amount property gives two-space indentation; the StreamResult
            // writes the whole file again on each fetch.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(doc);
            File xmlFile = new File(mediaStorageDir.getPath(), "contact_data.xml");
                    if (!xmlFile.exists()) {
                            xmlFile.createNewFile();
                        }
            StreamResult result = new StreamResult(xmlFile);

            transformer.transform(source, result);

            System.out.println("File saved!");
					
					// Reads back the file just written and fills the tables, all on the main
					// thread, before the dialog is hidden.
					import_in_db_web();
					// hide keeps the dialog object, which is passed to the download task below.
					progressDialog.hide();
		}
		catch (ParserConfigurationException pce) {				
		pce.printStackTrace();
		// Every failure path hides the dialog and still falls through to the download task with
		// whatever URLs were collected.
		progressDialog.hide();
		} catch (TransformerException tfe) {
		tfe.printStackTrace();
		progressDialog.hide();
		} catch (Exception e) {
		progressDialog.hide();
		}
		// Runs after the try whether or not writing and importing succeeded, with this activity,
		// the three URL arrays and the current dialog.
		DownloadImagesAsyncTask dasync = new DownloadImagesAsyncTask(SettingsActivity.this, imageURLs, soundURLs, recordingURLs, progressDialog);
		dasync.execute();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, error.toString());
                error.printStackTrace();
                Log.v(TAG, ""+error.getMessage());
                // A failed request closes the dialog only; no tables are touched, because the
                // deletion happens in the success listener.
                progressDialog.cancel();			
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The cookie ends with sessionName=sessionId; from name S and id 1 the header ends
                // with S=1;, after the fixed pairs.
                String sessions_name_id = sessionName+"="+sessionId+";";	
			
                String cookie = "Drupal.tableDrag.showWeight=0; has_js=1;"+sessions_name_id;
                params.put("cookie",cookie);
			
		// The token saved from the login response goes out in the X-CSRF-Token header.
		params.put("X-CSRF-Token", authToken);
				
                return params;
            }

        };

        // Same timeout and single retry as the login request.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Same request, XML rewrite and import as fetchingAuthData, except that it does not read
     * node_title and does not split the date into mDate and mTime.
     */
    void fetchingAuthDatawithlistinitialization() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        progressDialog.show();

        // endUrl is built from the preferences before sp is fetched again below; both point at the
        // same file.
        endUrl = sp.getString(AppUtility.WEB_DOMAIN, "") + sp.getString(AppUtility.WEB_URL,
                "") + ".json";

        Log.v(TAG, "Web Url is - "+endUrl);

        sp=getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);

        // Read at call time, after the chained login has committed them, for use in getHeaders.
        authToken = sp.getString(AppUtils.WEB_ACCESS_TOKEN,"");
        sessionId = sp.getString(AppUtils.WEB_SESSION_ID,"");
        sessionName = sp.getString(AppUtils.WEB_SESSION_NAME,"");

        Log.v(TAG, "Name is "+sessionName);

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(endUrl, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                Log.v(TAG, "Response is "+response.toString());
					
		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				AppUtils.APP_SERVER_DATA_DIR);

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("message", "cant create Directory");
			} else
				Log.d("message", "created directory");
		}

                Log.v(TAG, "No. of Json Objects are "+response.length());

                // Index-aligned URL arrays for the download task; failed items leave null slots.
                String[] imageURLs = new String[response.length()];
                String[] soundURLs = new String[response.length()];
                String[] recordingURLs = new String[response.length()];

                try{
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

                    // root elements
                    Document doc = docBuilder.newDocument();
                    Element globalContactDataElement = doc.createElement("contact_data");
                    doc.appendChild(globalContactDataElement);
                    // Lists and reminders are replaced only once a response has arrived, then
                    // lists are refilled before contacts are imported.
                    deleteSampleDataInDb();
                    ////////initializing lists from webdata.xml
                    initialize_lists_in_db();


                    // Each item is wrapped on its own, so one failing key skips the rest of that
                    // item only.
                    for (int i=0;i<response.length();i++) {

                        try{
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



                            // contact elements
                            Element contactElement = doc.createElement("contact");
                            // Appended before its fields, so an item that fails part way still
                            // leaves a partial contact element in the file.
                            globalContactDataElement.appendChild(contactElement);

                            String lidId = jo.getString("TABLE_CONTACTS_LID");

                            // add lid element to contact element
                            Element contactLidElement = doc.createElement("TABLE_CONTACTS_LID");
                            Text contactLidText = doc.createTextNode(lidId);
                            contactLidElement.appendChild(contactLidText);
                            contactElement.appendChild(contactLidElement);

                            String contactListName = jo.getString("TABLE_LISTS_NAME");

                            // add list name element to contact element
                            Element contactListNameElement = doc.createElement("TABLE_LISTS_NAME");
                            Text contactListNameText = doc.createTextNode(contactListName);
                            contactListNameElement.appendChild(contactListNameText);
                            contactElement.appendChild(contactListNameElement);

                            // add name element to contact element
                            String contactName = jo.getString("TABLE_CONTACTS_NAME");
                            Element contactNameElement = doc.createElement("TABLE_CONTACTS_NAME");
                            Text contactNameText = doc.createTextNode(contactName);
                            contactNameElement.appendChild(contactNameText);
                            contactElement.appendChild(contactNameElement);

                            // add phone element to contact element
                            String contactPhone = jo.getString("TABLE_CONTACTS_PHONE");
                            Element contactPhoneElement = doc.createElement("TABLE_CONTACTS_PHONE");
                            Text contactPhoneText = doc.createTextNode(contactPhone);
                            contactPhoneElement.appendChild(contactPhoneText);
                            contactElement.appendChild(contactPhoneElement);




                            String contactPhoto = jo.getString("TABLE_CONTACTS_PHOTO");


                            int lastindexnumber = contactPhoto.lastIndexOf('/');
                            // The local path uses the text after the last slash of the address,
                            // under the image subfolder of the server data folder.
                            String photoName = mediaStorageDir + "/image/"+ contactPhoto.substring(lastindexnumber + 1);
                            Log.v(TAG, "Url is "+ contactPhoto +", and photo name is "+photoName);
                            // add photo name element to contact element
                            Element contactPhotoElement = doc.createElement("TABLE_CONTACTS_PHOTO");
                            Text contactPhotoText = doc.createTextNode(photoName);
                            contactPhotoElement.appendChild(contactPhotoText);
                            contactElement.appendChild(contactPhotoElement);

                            // add photo url element to contact element
                            Element contactPhotoUrlElement = doc.createElement("TABLE_CONTACTS_PHOTO_URL");
                            Text contactPhotoUrlText = doc.createTextNode(contactPhoto);
                            contactPhotoUrlElement.appendChild(contactPhotoUrlText);
                            contactElement.appendChild(contactPhotoUrlElement);

                            // add order element to contact element
                            String contactOrder = jo.getString("TABLE_CONTACTS_ORDER");
                            Element contactOrderElement = doc.createElement("TABLE_CONTACTS_ORDER");
                            Text contactOrderText = doc.createTextNode(contactOrder);
                            contactOrderElement.appendChild(contactOrderText);
                            contactElement.appendChild(contactOrderElement);

                            // add sound name element to contact element
                            String contactSoundName = jo.getString("TABLE_CONTACTS_SOUND_NAME");
                            Element contactSoundNameElement = doc.createElement("TABLE_CONTACTS_SOUND_NAME");
                            Text contactSoundNameText = doc.createTextNode(contactSoundName);
                            contactSoundNameElement.appendChild(contactSoundNameText);
                            contactElement.appendChild(contactSoundNameElement);


                            // add sound file path element to contact element
                            String contactSoundFilePath = jo.getString("TABLE_CONTACTS_SOUND_FILE_PATH");

                            int lastindexnumbers = contactSoundFilePath.lastIndexOf('/');
                            String localSoundUrl = mediaStorageDir + "/sound/"+ contactSoundFilePath.substring(lastindexnumbers + 1);

                            Log.v(TAG, "Url is "+contactSoundFilePath +", and Sound local URL is "+localSoundUrl);

                            Element contactSoundFilePathElement = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH");
                            Text contactSoundFilePathText = doc.createTextNode(localSoundUrl);
                            contactSoundFilePathElement.appendChild(contactSoundFilePathText);
                            contactElement.appendChild(contactSoundFilePathElement);

                            // add sound file path url element to contact element
                            Element contactSoundFilePathUrlElement = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH_URL");
                            Text contactSoundFilePathUrlText = doc.createTextNode(contactSoundFilePath);
                            contactSoundFilePathUrlElement.appendChild(contactSoundFilePathUrlText);
                            contactElement.appendChild(contactSoundFilePathUrlElement);


                            // add recording name element to contact element
                            String contactRecordingName = jo.getString("TABLE_CONTACTS_RECORDING_NAME");
                            Element contactRecordingNameElement = doc.createElement("TABLE_CONTACTS_RECORDING_NAME");
                            Text contactRecordingNameText = doc.createTextNode(contactRecordingName);
                            contactRecordingNameElement.appendChild(contactRecordingNameText);
                            contactElement.appendChild(contactRecordingNameElement);

                            // add recording file path element to contact element
                            String contactRecordingFilePath = jo.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");

                            int lastindexnumberrf = contactRecordingFilePath.lastIndexOf('/');
                            String localrecordingUrl = mediaStorageDir + "/recording/"+ contactRecordingFilePath.substring(lastindexnumberrf + 1);

                            Log.v(TAG, "Url is "+contactRecordingFilePath +", and Recording local URL is "+localrecordingUrl);

                            Element contactRecordingFilePathElement = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH");
                            Text contactRecordingFilePathText = doc.createTextNode(localrecordingUrl);
                            contactRecordingFilePathElement.appendChild(contactRecordingFilePathText);
                            contactElement.appendChild(contactRecordingFilePathElement);

                            // add recording file path url element to contact element
                            Element contactRecordingFilePathUrlElement = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH_URL");
                            Text contactRecordingFilePathUrlText = doc.createTextNode(contactRecordingFilePath);
                            contactRecordingFilePathUrlElement.appendChild(contactRecordingFilePathUrlText);
                            contactElement.appendChild(contactRecordingFilePathUrlElement);


				// add notes element to contact element
				String contactNotes = jo.getString("TABLE_CONTACTS_NOTES");
                            Element contactNotesElement = doc.createElement("TABLE_CONTACTS_NOTES");
                            Text contactNotesText = doc.createTextNode(contactNotes);
                            contactNotesElement.appendChild(contactNotesText);
                            contactElement.appendChild(contactNotesElement);
                            // Contact type is written as 0 for every item.
                            Element contactTypeElement = doc.createElement("TABLE_CONTACTS_TYPE");
                            contactTypeElement.appendChild(doc.createTextNode("0"));
                            contactElement.appendChild(contactTypeElement);


				// add list type element to contact element
				String contactListType = jo.getString("ListType");
				Element contactListTypeElement = doc.createElement("ListType");
				Text contactListTypeText = doc.createTextNode(contactListType);
				contactListTypeElement.appendChild(contactListTypeText);
				contactElement.appendChild(contactListTypeElement);

				// add repeat period element to contact element
				String taskReminderRepeatPeriod = jo.getString("TaskReminderRepeatPeriod");
				Element taskReminderRepeatPeriodElement = doc.createElement("TaskReminderRepeatPeriod");
				Text taskReminderRepeatPeriodText = doc.createTextNode(taskReminderRepeatPeriod);
				taskReminderRepeatPeriodElement.appendChild(taskReminderRepeatPeriodText);
				contactElement.appendChild(taskReminderRepeatPeriodElement);

				// add TaskReminderDateTime element to contact element
				String taskReminderDateTime = jo.getString("TaskReminderDateTime");
				// Stays 0 when the server date does not match yyyy-MM-dd HH:mm:ss, which
				// import_in_db_web then treats as long past.
				String taskReminderDateTimeTable = "0";
				try {

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = null;
					date = sdf.parse(taskReminderDateTime);
					Timestamp timestamp = new Timestamp(date.getTime());
					taskReminderDateTimeTable=timestamp.getTime()+"";
					Log.d(TAG,"TimeStamp is - "+timestamp.getTime());}catch (Exception e){
					Log.v(TAG, "TimeString exception is - "+ e.getMessage());
				}
				Element taskReminderDateTimeElement = doc.createElement("TaskReminderDateTime");
				Text taskReminderDateTimeText = doc.createTextNode(taskReminderDateTimeTable);
				taskReminderDateTimeElement.appendChild(taskReminderDateTimeText);
				contactElement.appendChild(taskReminderDateTimeElement);

				// add TaskReminderTitle element to contact element
				String taskReminderTitle = jo.getString("TaskReminderTitle");
				Element taskReminderTitleElement = doc.createElement("TaskReminderTitle");
				Text taskReminderTitleText = doc.createTextNode(taskReminderTitle);
				taskReminderTitleElement.appendChild(taskReminderTitleText);
				contactElement.appendChild(taskReminderTitleElement);



			}catch (Exception e) {

                            Log.v(TAG, "Exception is "+e.getMessage());

                        }
                    }

                    // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(doc);
            File xmlFile = new File(mediaStorageDir.getPath(), "contact_data.xml");
                    if (!xmlFile.exists()) {
                            xmlFile.createNewFile();
                        }
            StreamResult result = new StreamResult(xmlFile);

            // Overwrites contact_data.xml in full before import_in_db_web reads it back.
            transformer.transform(source, result);

            System.out.println("File saved!");

					 import_in_db_web();
					 progressDialog.hide();

				}catch (ParserConfigurationException pce) {

            pce.printStackTrace();
					progressDialog.hide();
        } catch (TransformerException tfe) {

            tfe.printStackTrace();
					progressDialog.hide();
        } catch (Exception e) {
					progressDialog.hide();
        }
        // Starts even after a failure in the try, using the URLs gathered so far and the current
        // dialog.
        DownloadImagesAsyncTask dasync = new DownloadImagesAsyncTask(SettingsActivity.this, imageURLs, soundURLs, recordingURLs, progressDialog);
        dasync.execute();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, error.toString());
                error.printStackTrace();
                Log.v(TAG, ""+error.getMessage());
                progressDialog.cancel();
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The cookie and the X-CSRF-Token header are built exactly as in fetchingAuthData.
                String sessions_name_id = sessionName+"="+sessionId+";";
                String cookie = "Drupal.tableDrag.showWeight=0; has_js=1;"+sessions_name_id;
                params.put("cookie",cookie);

                params.put("X-CSRF-Token", authToken);


                return params;
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }


    /**
     * Inserts each contact_list from the bundled webdata.xml into the list table and records, per
     * list type 1 to 6, the id of the last list of that type as PrefManager's default; other types
     * are inserted with no default.
     */
    void initialize_lists_in_db(){


        ListTableOperations lto3 = new ListTableOperations(this);
        lto3.open();

        // import list data from webdata.xml
        try {
            InputStream is = getResources().getAssets().open(
                    "webdata.xml");

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            Element element = doc.getDocumentElement();
            element.normalize();
            NodeList nList = doc.getElementsByTagName("contact_list");

            for (int i = 0; i < nList.getLength(); i++) {

                try {

                Node node = nList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element element2 = (Element) node;

                        // A missing tag throws in getValue and the outer catch breaks the loop; a
                        // non-numeric id or type fails inside the inner try, whose empty catch
                        // skips only that list.
                        String lid = getValue("TABLE_LISTS_ID", element2).trim();

                    String lname = getValue("TABLE_LISTS_NAME", element2)
                            .trim();

                    String ltype = getValue("TABLE_LISTS_TYPE", element2)
                            .trim();


                        try {

                        ListObject lo = new ListObject();

                        lo.setId(Long.parseLong(lid));
                        lo.setName(lname);
                        lo.setType(Long.parseLong(ltype));
                            // The default is recorded after the insert returns, so if the insert
                            // throws no default is set for that entry.
                            lto3.insertSampleListData(lo);

                            if (Long.parseLong(ltype) == 1) {

                                // Later lists of the same type overwrite earlier ones; a type 3
                                // entry with id 12 makes 12 the type 3 default until another type
                                // 3 list follows.
                                pm.setDefaultListLT1(Long.parseLong(lid));

                            } else if (Long.parseLong(ltype) == 2) {

                                pm.setDefaultListLT2(Long.parseLong(lid));

                            } else if (Long.parseLong(ltype) == 3) {

                                pm.setDefaultListLT3(Long.parseLong(lid));

                        }else if (Long.parseLong(ltype) == 4) {

                        pm.setDefaultListLT4(Long.parseLong(lid));

                        } else if (Long.parseLong(ltype) == 5) {

                        pm.setDefaultListLT5(Long.parseLong(lid));

                        } else if (Long.parseLong(ltype) == 6) {

                                pm.setDefaultListLT6(Long.parseLong(lid));

                            }

                        } catch (Exception e) {

                        }

                }

                } catch (Exception e) {
                    break;
                }
            }
        } catch (Exception e) {
			lto3.close();
			e.printStackTrace();
        }finally {

			lto3.close();
        }
		lto3.close();
		/// end initializing list db
    }

	/**
	 * Loads bundled lists from contactlistdata.xml, then contacts from contactdata.xml; photo,
	 * sound and recording paths get base_uri in front, so photos/x.png becomes base_uri followed
	 * by photos/x.png.
	 */
	void import_in_db() {

		String base_uri="file:///android_asset/";

		ListTableOperations lto3 = new ListTableOperations(this);
		lto3.open();

		// import sample list data
		try {
			InputStream is = getResources().getAssets().open(
					"contactlistdata.xml");

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			NodeList nList = doc.getElementsByTagName("contact_list");

			for (int i = 0; i < nList.getLength(); i++) {

				try {

					Node node = nList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Element element2 = (Element) node;

							String lid = getValue("TABLE_LISTS_ID", element2).trim();

						String lname = getValue("TABLE_LISTS_NAME", element2)
								.trim();

						String ltype = getValue("TABLE_LISTS_TYPE", element2)
								.trim();


							try {

							ListObject lo = new ListObject();

							lo.setId(Long.parseLong(lid));
							lo.setName(lname);
							lo.setType(Long.parseLong(ltype));
								// Type defaults follow the same rule as in initialize_lists_in_db:
								// the last list of each type from 1 to 6 wins.
								lto3.insertSampleListData(lo);

								if (Long.parseLong(ltype) == 1) {

									pm.setDefaultListLT1(Long.parseLong(lid));

								} else if (Long.parseLong(ltype) == 2) {

									pm.setDefaultListLT2(Long.parseLong(lid));

								} else if (Long.parseLong(ltype) == 3) {

									pm.setDefaultListLT3(Long.parseLong(lid));

								}else if (Long.parseLong(ltype) == 4) {

									pm.setDefaultListLT4(Long.parseLong(lid));

								} else if (Long.parseLong(ltype) == 5) {

									pm.setDefaultListLT5(Long.parseLong(lid));

								} else if (Long.parseLong(ltype) == 6) {

									pm.setDefaultListLT6(Long.parseLong(lid));

								}

						} catch (Exception e) {

						}

					}

				} catch (Exception e) {
					break;
				}
			}
		} catch (Exception e) {
			lto3.close();
			e.printStackTrace();
		}finally {

			lto3.close();
		}
		lto3.close();


		ContactsTableOperations contactsOps = new ContactsTableOperations(this);
		contactsOps.open();

		// import sample contact data
		try {

			contactsOps.open();
			
			InputStream is = getResources().getAssets().open(
					"contactdata.xml");

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			NodeList nList = doc.getElementsByTagName("contact");

			for (int i = 0; i < nList.getLength(); i++) {

				try {

					Node node = nList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Element element2 = (Element) node;

						// A non-numeric lid or order throws here, and the per-contact catch logs
						// it and breaks, so later contacts are not imported.
						long clid = Long.parseLong(getValue("TABLE_CONTACTS_LID",
								element2).trim());
						String cname = getValue("TABLE_CONTACTS_NAME", element2)
								.trim();
						String cphone = getValue("TABLE_CONTACTS_PHONE", element2).trim();
						String cphoto = base_uri+
								getValue("TABLE_CONTACTS_PHOTO", element2)
										.trim();
						// The order is stored as written, without the minus one that
						// import_in_db_web applies.
						long corder = Long.parseLong(getValue("TABLE_CONTACTS_ORDER", element2).trim());
						String csn = getValue("TABLE_CONTACTS_SOUND_NAME", element2).trim();
						String csfp = base_uri+
								getValue("TABLE_CONTACTS_SOUND_FILE_PATH", element2).trim();
						String crn = getValue("TABLE_CONTACTS_RECORDING_NAME", element2).trim();
						String crfp = base_uri+
								getValue("TABLE_CONTACTS_RECORDING_FILE_PATH", element2).trim();

						///last column notes
						String cnotes = getValue("TABLE_CONTACTS_NOTES", element2).trim();
						String clt = getValue("TABLE_CONTACTS_TYPE", element2).trim();

						Log.v(TAG, "Name is "+ cname+", lid is "+clid+", Phone is "+cphone+", Photo is "+cphoto
										+", order is "+ corder+", sound name is "+csn+", sound path is "+csfp+", recording name is "+crn+", recording path is "+crfp);

                        try {
							// A failed insert is logged and the loop continues with the next
							// contact.
							long cid = contactsOps.insertMyInfo(clid, cname,
									cphone,cphoto, corder, csn, csfp,crn, crfp,cnotes,clt);

							Log.d("SQL, inserted contact id is ", ""+cid);

                        } catch (Exception e) {
                            Log.v(TAG, "Exception is"+ e.getMessage());
                        }

					}

				} catch (Exception e) {
                    Log.v(TAG, "Exception is"+ e.getMessage());
                    break;
				}
			}
		} catch (Exception e) {
            Log.v(TAG, "Exception is"+ e.getMessage());
			contactsOps.close();

			e.printStackTrace();
		}
		finally {
			contactsOps.close();

		}
	}

	/**
	 * Same steps and the same two asset files as import_in_db, filling lists first and then
	 * contacts.
	 */
	void  import_initial_data_in_db() {

		String base_uri="file:///android_asset/";

		ListTableOperations lto3 = new ListTableOperations(this);
		lto3.open();

		// import initial list data
		try {
			InputStream is = getResources().getAssets().open(
					"contactlistdata.xml");

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			NodeList nList = doc.getElementsByTagName("contact_list");

			for (int i = 0; i < nList.getLength(); i++) {

				try {

					Node node = nList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Element element2 = (Element) node;

						String lid = getValue("TABLE_LISTS_ID", element2).trim();

						String lname = getValue("TABLE_LISTS_NAME", element2)
								.trim();

						String ltype = getValue("TABLE_LISTS_TYPE", element2)
								.trim();


						try {

							ListObject lo = new ListObject();

							lo.setId(Long.parseLong(lid));
							lo.setName(lname);
							lo.setType(Long.parseLong(ltype));
							lto3.insertSampleListData(lo);

							if (Long.parseLong(ltype) == 1) {

								pm.setDefaultListLT1(Long.parseLong(lid));

							} else if (Long.parseLong(ltype) == 2) {

								pm.setDefaultListLT2(Long.parseLong(lid));

							} else if (Long.parseLong(ltype) == 3) {

								pm.setDefaultListLT3(Long.parseLong(lid));

							}else if (Long.parseLong(ltype) == 4) {

								pm.setDefaultListLT4(Long.parseLong(lid));

							} else if (Long.parseLong(ltype) == 5) {

								pm.setDefaultListLT5(Long.parseLong(lid));

							} else if (Long.parseLong(ltype) == 6) {

								pm.setDefaultListLT6(Long.parseLong(lid));

							}

						} catch (Exception e) {

						}

					}

				} catch (Exception e) {
					break;
				}
			}
		} catch (Exception e) {
			lto3.close();
			e.printStackTrace();
		}finally {

			lto3.close();
		}
		lto3.close();


		ContactsTableOperations contactsOps = new ContactsTableOperations(this);
		contactsOps.open();

		// import initial contact data
		try {

			contactsOps.open();

			InputStream is = getResources().getAssets().open(
					"contactdata.xml");

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			NodeList nList = doc.getElementsByTagName("contact");

			for (int i = 0; i < nList.getLength(); i++) {

				try {

					Node node = nList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {

						Element element2 = (Element) node;

						long clid = Long.parseLong(getValue("TABLE_CONTACTS_LID",
								element2).trim());
						String cname = getValue("TABLE_CONTACTS_NAME", element2)
								.trim();
						String cphone = getValue("TABLE_CONTACTS_PHONE", element2).trim();
						// Asset paths get base_uri in front, as in import_in_db, so the stored
						// photo path points into the bundled assets.
						String cphoto = base_uri+
								getValue("TABLE_CONTACTS_PHOTO", element2)
										.trim();
						// Stored exactly as in the asset, with no adjustment.
						long corder = Long.parseLong(getValue("TABLE_CONTACTS_ORDER", element2).trim());
						String csn = getValue("TABLE_CONTACTS_SOUND_NAME", element2).trim();
						String csfp = base_uri+
								getValue("TABLE_CONTACTS_SOUND_FILE_PATH", element2).trim();
						String crn = getValue("TABLE_CONTACTS_RECORDING_NAME", element2).trim();
						String crfp = base_uri+
								getValue("TABLE_CONTACTS_RECORDING_FILE_PATH", element2).trim();

						///last column notes
						String cnotes = getValue("TABLE_CONTACTS_NOTES", element2).trim();
						String clt = getValue("TABLE_CONTACTS_TYPE", element2).trim();

						Log.v(TAG, "Name is "+ cname+", lid is "+clid+", Phone is "+cphone+", Photo is "+cphoto
								+", order is "+ corder+", sound name is "+csn+", sound path is "+csfp+", recording name is "+crn+", recording path is "+crfp);

						try {
							long cid = contactsOps.insertMyInfo(clid, cname,
									cphone,cphoto, corder, csn, csfp,crn, crfp,cnotes,clt);

							Log.d("SQL, inserted contact id is ", ""+cid);

						} catch (Exception e) {
							Log.v(TAG, "Exception is"+ e.getMessage());
						}

					}

				} catch (Exception e) {
					Log.v(TAG, "Exception is"+ e.getMessage());
					break;
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "Exception is"+ e.getMessage());
			contactsOps.close();

			e.printStackTrace();
		}
		finally {
			contactsOps.close();

		}
	}

    /**
     * True only when an active network exists and reports connected; it does not check that the
     * server answers, so requests can still end in the error listeners.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
