/*
 * Runs a settings screen whose buttons switch home modes, open password screens, end the session,
 * and load data into the list, contact and reminder tables. Sample data comes from two bundled XML
 * assets. Web data needs loginWeb to run first: it stores a token, session id and session name in
 * the shared preferences, and fetchingAuthData later sends them as request headers.
 * fetchingAuthData turns the returned JSON array into contact_data.xml under external storage,
 * import_in_db_web reads that file back into the tables, and a download task then fetches the
 * media URLs. Every step uses the preferences object sp, and first_time, taken from the launching
 * intent, decides whether imported lists become per-type defaults.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solrerel.mobilelite.R;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

public class CopyOfSettingsActivity090315_1232notworking extends Activity implements View.OnClickListener
{
	/**
	 * Log tag taken from the runtime class name, so a subclass would log under its own name.
	 */
	String TAG = getClass().getName();

	Button home_screen_define;
	ImageButton home_screen_browse;
	Button change_password;
	Button set_duration;
	Button logout;
	Button close;
	Button import_in_db;
	Button delete_in_db;
	Button login_web;
	Button update_data_from_web;
	Button fetch_auth_data_from_web;
	/**
	 * Intent extra key. A true value under it makes onCreate offer the sample import and makes
	 * both importers store default lists.
	 */
	public static String CONFIRM_SAMPLE_DATA_INSERTION = "CONFIRM_SAMPLE_DATA_INSERTION";

	/**
	 * Request code that onActivityResult matches; results that arrive with any other code are
	 * ignored there.
	 */
	static int EXIT_CODE = 3;
	/**
	 * Shared by loginWeb and fetchingAuthData. Their callbacks read this field when they run, not
	 * when they are created, so they act on whichever dialog was created last.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set by fetchingAuthData before its request is queued; the header override reads authToken,
	 * sessionId and sessionName when the request is sent.
	 */
	String endUrl;
	String authToken;
	String sessionId;
	String sessionName;
	SharedPreferences sp;
	String loginUrl;
	PrefManager pm;
	/**
	 * Stays false unless the launching intent carries CONFIRM_SAMPLE_DATA_INSERTION as true; while
	 * false, neither importer changes the default lists.
	 */
	boolean first_time;

	protected void onStart()
	{
		super.onStart();
		// Reloads the preferences handle each time the screen becomes visible; it is the same
		// private file that onCreate opened.
		sp = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Opens the bundled contact asset only to log the stream object; if the asset is
			// missing, the catch prints the error and onCreate goes on.
			Log.v("Settings Activity Resouce path", String.valueOf(getResources().getAssets().open("contactdata.xml")));
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		
		sp = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
		pm = new PrefManager(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		// Marks the screen as open; onStop and onDestroy clear the same flag. commit writes
		// synchronously, so the flag is stored before the layout is set.
		editor.putBoolean(AppUtility.SETTING_INSTANCE, true);
		editor.commit();

		setContentView(R.layout.activity_settings);
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			// Without extras, first_time keeps its default false and no dialog is offered.
			first_time = b.getBoolean(CONFIRM_SAMPLE_DATA_INSERTION);
		}
		// Offers the sample import only for a launch that carries the flag; answering Yes runs
		// import_in_db on the main thread.
		if (first_time)
			showDialogForSampleImport();

		home_screen_browse = (ImageButton) findViewById(R.id.home_screen_browse);
		home_screen_define = (Button) findViewById(R.id.home_screen_define);
		change_password = (Button) findViewById(R.id.change_password);
		set_duration = (Button) findViewById(R.id.set_password_duration);
		logout = (Button) findViewById(R.id.logout);
		close = (Button) findViewById(R.id.close);
		import_in_db = (Button) findViewById(R.id.import_in_db);
		delete_in_db = (Button) findViewById(R.id.delete_in_db);
		login_web = (Button) findViewById(R.id.login_web);
		update_data_from_web = (Button) findViewById(R.id.update_data_from_web);
		fetch_auth_data_from_web = (Button) findViewById(R.id.fetch_auth_data_from_web);

		// One listener, this activity, serves every button, and onClick tells them apart by view
		// id.
		home_screen_browse.setOnClickListener(this);
		home_screen_define.setOnClickListener(this);
		change_password.setOnClickListener(this);
		set_duration.setOnClickListener(this);
		logout.setOnClickListener(this);
		close.setOnClickListener(this);
		import_in_db.setOnClickListener(this);
		delete_in_db.setOnClickListener(this);
		login_web.setOnClickListener(this);
		update_data_from_web.setOnClickListener(this);
		fetch_auth_data_from_web.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		// For "Home Browse" button in settings
			case R.id.home_screen_browse :
				// editor and i are declared in this case but stay in scope for the later cases,
				// which assign them before use; removing this case means declaring them elsewhere.
				SharedPreferences.Editor editor = sp.edit();
				// false selects browse mode here, and the next case stores true for define mode
				// before opening HomeActivity; finish removes this screen so Back cannot return to
				// it.
				editor.putBoolean(AppUtility.HOME_ACTIVITY_MODE, false);
				editor.commit();
				Intent i = new Intent(getBaseContext(), HomeActivity.class);
				startActivity(i);
				finish();

				break;

			// For "Home Define" button in settings
			case R.id.home_screen_define :
				editor = sp.edit();
				editor.putBoolean(AppUtility.HOME_ACTIVITY_MODE, true);
				editor.commit();
				i = new Intent(getBaseContext(), HomeActivity.class);
				startActivity(i);
				finish();

				break;
			case R.id.change_password :
				Intent i_cp = new Intent(getBaseContext(),
						PasswordChangeActivity.class);
				startActivity(i_cp);
				break;
			case R.id.set_password_duration :
				Intent i_tp = new Intent(getBaseContext(),
						PasswordDurationActivity.class);
				startActivity(i_tp);
				break;
			case R.id.logout :
				// A missing SESSION key counts as logged in because of the true default, so logout
				// also goes ahead on a fresh install.
				if (sp.getBoolean(AppUtility.SESSION, true))
				{
					editor = sp.edit();
					editor.putBoolean(AppUtility.SESSION, false);
					editor.putBoolean(AppUtility.HOME_ACTIVITY_MODE, false);
					editor.commit();
					// This local pm shadows the field of the same name; both are built on the
					// application context.
					PrefManager pm = new PrefManager(getApplicationContext());
					pm.setAppMode(false);

					i = new Intent(getBaseContext(), HomeActivity.class);
					startActivity(i);
					finish();
				}

				break;
			case R.id.close :
				// Exit asks first. YES clears the same flags as logout but only finishes, without
				// opening HomeActivity; the check uses the same true default as logout.
				if (sp.getBoolean(AppUtility.SESSION, true))
				{

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							CopyOfSettingsActivity090315_1232notworking.this);
					alertDialog.setTitle("Confirm Exit");
					alertDialog.setMessage("Are you sure that you want to exit?");
					alertDialog.setPositiveButton("YES",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									SharedPreferences.Editor editor = sp.edit();
									editor.putBoolean(AppUtility.SESSION, false);
									editor.putBoolean(
											AppUtility.HOME_ACTIVITY_MODE,
											false);
									editor.commit();
									PrefManager pm = new PrefManager(
											getApplicationContext());
									pm.setAppMode(false);
									finish();
								}
							});

					alertDialog.setNegativeButton("NO",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									// NO only closes the dialog and leaves the session flags
									// untouched.
									dialog.cancel();
								}
							});
					alertDialog.show();
				}
				break;
			case R.id.import_in_db :
				import_in_db();
				break;
			case R.id.delete_in_db :
				deleteSampleDataInDb();
				break;
			case R.id.login_web :
				loginWeb();
				break;
			case R.id.fetch_auth_data_from_web :
				fetchingAuthData();
				break;
			// Any other id, including update_data_from_web, which has no case here, does nothing.
			default :
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK ends the session and closes the screen, RESULT_CANCELED only shows a toast,
		// and any other result code does nothing.
		if (requestCode == EXIT_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(AppUtility.SESSION, false);
				editor.commit();
				finish();
			}
			else if (resultCode == RESULT_CANCELED)
			{
				Toast.makeText(getBaseContext(),
						"You are not Admin, password is wrong",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returning true without calling super means the screen is left only through the buttons that
	 * call finish or start another activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// consume every key, including Back
		return true;
	}

	@Override
	protected void onStop()
	{
		// Clears the open flag before super.onStop. onDestroy writes the same false value again,
		// which changes nothing.
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(AppUtility.SETTING_INSTANCE, false);
		e.commit();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(AppUtility.SETTING_INSTANCE, false);
		e.commit();

		super.onDestroy();
	}

	/**
	 * Returns the text of the first child of the first descendant named s, or an empty string if
	 * that element has no children. For <TABLE_CONTACTS_NAME>x</TABLE_CONTACTS_NAME> it returns x.
	 * A missing tag makes item(0) null, so the call throws NullPointerException, and each caller's
	 * surrounding catch decides what that skips.
	 */
	private static String getValue(String s, Element e)
	{
		NodeList nl = e.getElementsByTagName(s).item(0).getChildNodes();
		Node n = nl.item(0);
		return n == null ? "" : n.getNodeValue();
	}

	void deleteSampleDataInDb()
	{
		// Passes the literal "sample" to the list table operation; which rows it matches is
		// decided there.
		ListTableOperations lto = new ListTableOperations(
				CopyOfSettingsActivity090315_1232notworking.this);
		lto.open();
		lto.deleteListIDsSampleData("sample");
		lto.close();
	}

	void showDialogForSampleImport()
	{
		// Yes imports synchronously on the main thread. No returns without importing, and the
		// dialog closes after either button.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CopyOfSettingsActivity090315_1232notworking.this);
		builder.setMessage("Do you want to import sample data?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								import_in_db();
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								return;
							}
						});
		builder.show();
	}

	void loginWeb()
	{
		// Not cancelable, so the spinner stays up until one of the two listeners below cancels it.
		progressDialog = new ProgressDialog(CopyOfSettingsActivity090315_1232notworking.this);
		progressDialog.setCancelable(false);
		progressDialog.show();
		loginUrl = "https://gcm.example/api/user/login.json";

		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				loginUrl, null, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							// The token, session id and session name go into the same preferences
							// file under AppUtils keys, and fetchingAuthData reads them back. If a
							// key is missing, getString throws JSONException, nothing is
							// committed, and the dialog is still closed.
							sp = getSharedPreferences(AppUtility.APP_PREFERENCES,
									MODE_PRIVATE);
							String token = response.getString("token");
							String sessionId = response.getString("sessid");
							String sessionName = response.getString("session_name");
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(AppUtils.WEB_ACCESS_TOKEN, token);
							editor.putString(AppUtils.WEB_SESSION_ID, sessionId);
							editor.putString(AppUtils.WEB_SESSION_NAME, sessionName);
							editor.commit();
							Log.v(TAG, "Response received, token stored");
							progressDialog.cancel();

						}
						catch (JSONException e)
						{
							e.printStackTrace();
							progressDialog.cancel();
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// On a network or HTTP failure nothing is written to preferences, so any
						// token from an earlier login stays in place.
						Log.v(TAG, error.toString());
						Log.v(TAG, "" + error.getMessage());
						progressDialog.cancel();

					}
				})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				// Declares the body as form data, matching what getBody builds below.
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}

			@Override
			public byte[] getBody()
			{
				Map<String, String> params = new HashMap<String, String>();
				// Credentials come from preferences under AppUtility keys; a missing value is sent
				// as an empty string.
				params.put("username", sp.getString(AppUtility.WEB_USER_NAME, ""));
				params.put("password", sp.getString(AppUtility.WEB_USER_PASSWORD, ""));

				// form-encoded body: key=value pairs joined with '&'
				StringBuilder encodedParams = new StringBuilder();
				// Puts '&' only between pairs. Username u and password p give
				// username=u&password=p or password=p&username=u, since HashMap order is not
				// fixed. Values are appended as they are, without percent-encoding.
				for (Iterator<Map.Entry<String, String>> iter = params.entrySet()
						.iterator(); iter.hasNext();)
				{
					Map.Entry<String, String> entry = iter.next();
					encodedParams.append(entry.getKey());
					encodedParams.append('=');
					encodedParams.append(entry.getValue());
					if (iter.hasNext())
					{
						encodedParams.append('&');
					}
				}

				// getBytes uses the platform's default charset.
				return encodedParams.toString().getBytes();
			}
		};
		// Volley policy: the first attempt times out after 5000 ms, and the one retry grows that
		// by the 1.0 multiplier to 10000 ms.
		jor.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// Sent through the app-wide queue; Volley delivers both listeners on the main thread.
		AppController.getInstance().addToRequestQueue(jor);
	}

	void import_in_db_web()
	{
		// Same directory fetchingAuthData writes into. A mkdirs failure is only logged, and
		// opening the file below then fails into the outer catch.
		File mediaStorageDir = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath(),
				AppUtils.APP_SERVER_DATA_DIR);
		if (!mediaStorageDir.exists())
		{
			if (!mediaStorageDir.mkdirs())
			{
				Log.d("message", "cant create Directory");
			}
			else
			{
				Log.d("message", "created directory");
			}
		}
		File xml_file_saved = new File(mediaStorageDir.getPath(),
				"contact_data.xml");
		String data_file_path = xml_file_saved.getPath();

		// First pass: each <contact> in the saved file also yields a list row built from
		// TABLE_CONTACTS_LID, TABLE_LISTS_NAME and ListType.
		ListTableOperations lto = new ListTableOperations(this);
		lto.open();
		try
		{
			InputStream is = new BufferedInputStream(new FileInputStream(
					xml_file_saved));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			// getElementsByTagName returns matching descendants in document order, which decides
			// which entry wins a default below.
			NodeList nList = doc.getElementsByTagName("contact");
			for (int temp = 0; temp < nList.getLength(); temp++)
			{
				Node node = nList.item(temp);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element e = (Element) node;
					// These reads are outside the inner try. A contact missing one of these tags
					// ends the whole list pass in the outer catch instead of skipping only that
					// contact.
					String lid = getValue("TABLE_CONTACTS_LID", e);
					String lname = getValue("TABLE_LISTS_NAME", e);
					String ltype = getValue("ListType", e);

					try
					{
						ListObject lo = new ListObject();
						lo.setId(Long.parseLong(lid));
						lo.setName(lname);
						lo.setType(Long.parseLong(ltype));

						lto.insertSampleListData(lo);
						// ListType values 1 to 6 each set the default list of that type; any other
						// value sets none. The last contact of a type wins: two type-2 contacts
						// with lids 7 then 9 leave default 9.
						if (first_time)
						{
							if (Long.parseLong(ltype) == 1)
							{
								pm.setDefaultListLT1(Long.parseLong(lid));
							}
							else if (Long.parseLong(ltype) == 2)
							{
								pm.setDefaultListLT2(Long.parseLong(lid));
							}
							else if (Long.parseLong(ltype) == 3)
							{
								pm.setDefaultListLT3(Long.parseLong(lid));
							}
							else if (Long.parseLong(ltype) == 4)
							{
								pm.setDefaultListLT4(Long.parseLong(lid));
							}
							else if (Long.parseLong(ltype) == 5)
							{
								pm.setDefaultListLT5(Long.parseLong(lid));
							}
							else if (Long.parseLong(ltype) == 6)
							{
								pm.setDefaultListLT6(Long.parseLong(lid));
							}
						}
					}
					catch (Exception ex)
					{
						// A non-numeric lid or type, or a failed insert, skips this entry and also
						// its default.
						continue;
					}

				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Closed on every path, before the contact pass opens its own table.
			lto.close();
		}

		// contacts
		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		try
		{
			cto.open();
			// The second pass re-parses the same file, so each <contact> is read once for lists
			// and once here.
			InputStream is = new BufferedInputStream(new FileInputStream(
					xml_file_saved));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			NodeList nList = doc.getElementsByTagName("contact");
			for (int temp = 0; temp < nList.getLength(); temp++)
			{
				Node node = nList.item(temp);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element e = (Element) node;
					// Numeric fields are parsed outside the inner try, so a bad number or a
					// missing tag ends this pass in the outer catch.
					long lid = Long.parseLong(getValue("TABLE_CONTACTS_LID", e)
							.trim());
					String name = getValue("TABLE_CONTACTS_NAME", e).trim();
					String phone = getValue("TABLE_CONTACTS_PHONE", e).trim();
					String photo = getValue("TABLE_CONTACTS_PHOTO", e).trim();
					long order = Long.parseLong(getValue(
							"TABLE_CONTACTS_ORDER", e).trim());
					String soundname = getValue("TABLE_CONTACTS_SOUND_NAME", e)
							.trim();
					String soundpath = getValue(
							"TABLE_CONTACTS_SOUND_FILE_PATH", e).trim();
					String recordingname = getValue(
							"TABLE_CONTACTS_RECORDING_NAME", e).trim();
					String recordingfilepath = getValue(
							"TABLE_CONTACTS_RECORDING_FILE_PATH", e).trim();
					String notes = getValue("TABLE_CONTACTS_NOTES", e).trim();
					String type = getValue("TABLE_CONTACTS_TYPE", e).trim();
					long listType = Long.parseLong(getValue("ListType", e).trim());

					// Expected as a date, one space and a time in the pattern below; a parse
					// failure also ends the pass.
					String rem_date = getValue("TaskReminderDateTime", e).trim();

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					Calendar calTempDate = Calendar.getInstance();
					calTempDate.setFirstDayOfWeek(Calendar.MONDAY);
					// SimpleDateFormat and Calendar use the device's default time zone here.
					Date java_date = formatter.parse(rem_date);
					calTempDate.setTime(java_date);
					// Converts milliseconds to whole seconds: 1,500,000 ms gives 1500.
					long unixTime = calTempDate.getTimeInMillis() / 1000;

					System.out.println("Timestamp is: " + unixTime);

					// separated[0] holds the date text and separated[1] the time text; reminders
					// store them as separate columns.
					String[] separated = rem_date.split(" ");

					String mFile = getValue("TABLE_FILE_PATH", e)
							.trim();
					getValue("TABLE_TASK_TITLE", e).trim();
					getValue("TABLE_TASK_DESC", e).trim();
					String mTaskReminderOption = getValue(
							"TABLE_TASK_REMINDER_OPTION", e).trim();
					String alarmStatus = getValue(
							"TABLE_TASK_ALARM_STATUS", e).trim();
					String strAlarmTime = String
							.valueOf(unixTime);
					Time t = new Time();
					long longTime = Long
							.valueOf(strAlarmTime);
					t.set(longTime);
					String mDate = separated[0];
					String mTime = separated[1];
					String toneUri = getValue(
							"TABLE_TASK_ALARM_RINGTONE_URI", e).trim();
					String isAlarmSet = getValue(
							"TABLE_TASK_IS_ALARM_SET", e).trim();

					try
					{
						Log.v(TAG, "Name is " + name + ", lid is " + lid
								+ ", Phone is " + phone + ", Photo is "
								+ photo + ", order is " + order
								+ ", sound name is " + soundname
								+ ", sound path is " + soundpath
								+ ", recording name is " + recordingname
								+ ", recording path is " + recordingfilepath);

						// list type 1 entries are reminders, the rest are contacts
						if (listType != 1)
						{
							Log.v(TAG, "Photo is " + photo);
							// Contacts keep the local file paths fetchingAuthData wrote, not the
							// _URL copies of the remote addresses.
							long insertedcontactid = cto.insertMyInfo(lid, name,
									phone, photo, order, soundname, soundpath,
									recordingname, recordingfilepath, notes,
									type);
							Log.d("SQL, inserted contact id is ",
									"" + insertedcontactid);

						}
						else
						{
							// Column keys are passed to MainTable.save. task_date_time holds
							// milliseconds, while strAlarmTime, shown only in messages, holds
							// seconds.
							ContentValues values = new ContentValues();
							values.put("file", mFile);

							// Title and description come from the contact name and notes, the same
							// values fetchingAuthData copied into TABLE_TASK_TITLE and
							// TABLE_TASK_DESC.
							values.put("task_title", name);

							values.put("task_desc", notes);

							values.put("reminder_option", mTaskReminderOption);
							values.put("status", alarmStatus);
							values.put("task_date_time", String.valueOf(calTempDate.getTimeInMillis()));
							values.put("date", mDate);
							values.put("time", mTime);
							values.put("toneUri", toneUri);
							values.put("isalarmset", isAlarmSet);

							String message = " mTaskFile=" + mFile
									+ " mTaskTitle=mTaskTitle mTaskDesc=mTaskDesc s="
									+ mTaskReminderOption + " alarmStatus="
									+ alarmStatus + "S(alarmTime)="
									+ strAlarmTime + "mDate="
									+ mDate + "mTime=" + mTime + "toneUri="
									+ toneUri + "isAlarmSet" + isAlarmSet;
							// Shows one long toast for each reminder, on the main thread that runs
							// this import.
							Toast.makeText(
									CopyOfSettingsActivity090315_1232notworking.this, message,
									Toast.LENGTH_LONG).show();
							Log.d("SAVE REMINDER: ", " mTaskFile=" + mFile
									+ " mTaskTitle=mTaskTitle mTaskDesc=mTaskDesc s="
									+ mTaskReminderOption + " alarmStatus="
									+ alarmStatus + " STR(alarmTime)="
									+ strAlarmTime + " mDate="
									+ mDate + " mTime=" + mTime + " toneUri="
									+ toneUri + " isAlarmSet=" + isAlarmSet);
							// saveReminder builds a new MainTable for each reminder.
							saveReminder(values);

						}

					}
					catch (Exception ex)
					{
						// A failed insert or save inside this try skips only this contact.
						Log.v(TAG, "Exception is" + ex.getMessage());
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.v(TAG, "Exception is" + ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			cto.close();
		}

	}

	private void saveReminder(ContentValues values)
	{
		// Builds a MainTable on this activity and saves one row per call. Exceptions propagate to
		// the caller's catch.
		MainTable mainTable = new MainTable(this);
		mainTable.save(values);
	}

	void fetchingAuthData()
	{

		// Replaces any dialog left from loginWeb. The error listener cancels it, while the success
		// path only hides it before passing it to the download task.
		progressDialog = new ProgressDialog(
				CopyOfSettingsActivity090315_1232notworking.this);
		progressDialog.setCancelable(false);
		progressDialog.show();
		endUrl = "https://gcm.example/api/viewservices55.json";
		// Reads what loginWeb stored. If login never succeeded, all three are empty strings and
		// the headers are sent with empty values.
		sp = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
		authToken = sp.getString(AppUtils.WEB_ACCESS_TOKEN, "");
		sessionId = sp.getString(AppUtils.WEB_SESSION_ID, "");
		sessionName = sp.getString(AppUtils.WEB_SESSION_NAME, "");
		Log.v(TAG, "Token loaded");
		Log.v(TAG, "Id loaded");
		Log.v(TAG, "Name is " + sessionName);

		// Uses the URL-only constructor, so it is a GET request, and the response must be a JSON
		// array.
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(endUrl,
				new Response.Listener<JSONArray>()
				{
					@Override
					public void onResponse(JSONArray response)
					{
						Log.v(TAG, "Response is " + response.toString());

						// import_in_db_web builds the same path again, so both resolve to the same
						// directory.
						File mediaStorageDir = new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath(),
								AppUtils.APP_SERVER_DATA_DIR);

						// Create the storage directory if it does not exist
						if (!mediaStorageDir.exists())
						{
							if (!mediaStorageDir.mkdirs())
							{
								Log.d("message", "cant create Directory");
							}
							else
							{
								Log.d("message", "created directory");
							}
						}
						Log.v(TAG, "No. of Json Objects are " + response.length());

						// One slot per JSON object. A slot stays null when its object fails before
						// that URL is read.
						String[] image_url_streams = new String[response.length()];
						String[] sound_url_streams = new String[response.length()];
						String[] recording_url_streams = new String[response.length()];

						// prepare xml
						try
						{
							DocumentBuilderFactory docFactory = DocumentBuilderFactory
									.newInstance();
							DocumentBuilder docBuilder;

							docBuilder = docFactory.newDocumentBuilder();

							// root elements
							Document doc = docBuilder.newDocument();
							Element rootElement = doc
									.createElement("contact_data");
							doc.appendChild(rootElement);

							// Each object becomes one <contact>. The element is attached before
							// its fields, so a missing key after that point leaves a partly filled
							// <contact> in the file while the loop moves on.
							for (int i = 0; i < response.length(); i++)
							{
								JSONObject object;
								try
								{
									object = response.getJSONObject(i);
									// node_title is only logged, but a missing key still throws
									// and skips the object before anything is attached.
									String title = object.getString("node_title");
									Log.v(TAG, "Title is " + title);
									String image_url = object
											.getString("TABLE_CONTACTS_PHOTO");
									image_url_streams[i] = image_url;
									Log.v(TAG, "Image url is " + image_url);

									String sound_url = object
											.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
									sound_url_streams[i] = sound_url;
									Log.v(TAG, "Sound url is " + sound_url);

									String recording_url = object
											.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
									recording_url_streams[i] = recording_url;
									Log.v(TAG, "Recording url is "
											+ recording_url);

									Element contact = doc
											.createElement("contact");
									rootElement.appendChild(contact);

									String lid = object
											.getString("TABLE_CONTACTS_LID");
									Element lidElement = doc
											.createElement("TABLE_CONTACTS_LID");
									lidElement.appendChild(doc
											.createTextNode(lid));
									contact.appendChild(lidElement);

									String list_name = object
											.getString("TABLE_LISTS_NAME");
									Element listNameElement = doc
											.createElement("TABLE_LISTS_NAME");
									listNameElement.appendChild(doc
											.createTextNode(list_name));
									contact.appendChild(listNameElement);

									String contact_name = object
											.getString("TABLE_CONTACTS_NAME");
									Element contactNameElement = doc
											.createElement("TABLE_CONTACTS_NAME");
									contactNameElement.appendChild(doc
											.createTextNode(contact_name));
									contact.appendChild(contactNameElement);

									String contact_phone = object
											.getString("TABLE_CONTACTS_PHONE");
									Element contactPhoneElement = doc
											.createElement("TABLE_CONTACTS_PHONE");
									contactPhoneElement.appendChild(doc
											.createTextNode(contact_phone));
									contact.appendChild(contactPhoneElement);

									String contact_photo = object
											.getString("TABLE_CONTACTS_PHOTO");
									// Keeps the text after the last '/': .../img/a.jpg becomes
									// <storage dir>/image/a.jpg. With no '/', lastIndexOf is -1
									// and the whole string is used.
									int last = contact_photo.lastIndexOf('/');
									String contact_photo_name = mediaStorageDir
											+ "/image/"
											+ contact_photo.substring(last + 1);
									Log.v(TAG, "Url is " + contact_photo
											+ ", and photo name is "
											+ contact_photo_name);
									Element contactPhotoElement = doc
											.createElement("TABLE_CONTACTS_PHOTO");
									contactPhotoElement.appendChild(doc
											.createTextNode(contact_photo_name));
									contact.appendChild(contactPhotoElement);

									// additional field to keep the original
									// url next to the local location
									Element contactPhotoElementURL = doc
											.createElement("TABLE_CONTACTS_PHOTO_URL");
									contactPhotoElementURL
											.appendChild(doc
													.createTextNode(contact_photo));
									contact.appendChild(contactPhotoElementURL);

									String contact_order = object
											.getString("TABLE_CONTACTS_ORDER");
									Element contactOrderElement = doc
											.createElement("TABLE_CONTACTS_ORDER");
									contactOrderElement.appendChild(doc
											.createTextNode(contact_order));
									contact.appendChild(contactOrderElement);

									// sound name and url to
									// corresponding
									// sound path
									String contact_sound_name = object
											.getString("TABLE_CONTACTS_SOUND_NAME");
									Element contactSoundNameElement = doc
											.createElement("TABLE_CONTACTS_SOUND_NAME");
									contactSoundNameElement.appendChild(doc
											.createTextNode(contact_sound_name));
									contact.appendChild(contactSoundNameElement);

									String contact_sound_file_path = object
											.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
									last = contact_sound_file_path
											.lastIndexOf('/');
									// Same last-segment rule as the photo, under the sound
									// subfolder.
									String contact_file_path_sound = mediaStorageDir
											+ "/sound/"
											+ contact_sound_file_path
													.substring(last + 1);
									Log.v(TAG,
											"Url is "
													+ contact_sound_file_path
													+ ", and Sound local URL is "
													+ contact_file_path_sound);
									Element contactSoundPathElement = doc
											.createElement("TABLE_CONTACTS_SOUND_FILE_PATH");
									contactSoundPathElement.appendChild(doc
											.createTextNode(contact_file_path_sound));
									contact.appendChild(contactSoundPathElement);

									// additional field to store the url
									Element contactSoundPathURLElement = doc
											.createElement("TABLE_CONTACTS_SOUND_FILE_PATH_URL");
									contactSoundPathURLElement
											.appendChild(doc
													.createTextNode(contact_sound_file_path));
									contact.appendChild(contactSoundPathURLElement);

									// Recording name, path and url
									String contact_recording_name = object
											.getString("TABLE_CONTACTS_RECORDING_NAME");
									Element contactRecordingNameElement = doc
											.createElement("TABLE_CONTACTS_RECORDING_NAME");
									contactRecordingNameElement.appendChild(doc
											.createTextNode(contact_recording_name));
									contact.appendChild(contactRecordingNameElement);

									String contact_recording_file_path = object
											.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
									last = contact_recording_file_path
											.lastIndexOf('/');
									// Same rule again, under the recording subfolder.
									String contact_file_path_recording = mediaStorageDir
											+ "/recording/"
											+ contact_recording_file_path
													.substring(last + 1);
									Log.v(TAG,
											"Url is "
													+ contact_recording_file_path
													+ ", and Recording local URL is "
													+ contact_file_path_recording);
									Element contactRecordingPathElement = doc
											.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH");
									contactRecordingPathElement.appendChild(doc
											.createTextNode(contact_file_path_recording));
									contact.appendChild(contactRecordingPathElement);

									Element contactRecordingPathURLElement = doc
											.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH_URL");
									contactRecordingPathURLElement
											.appendChild(doc
													.createTextNode(contact_recording_file_path));
									contact.appendChild(contactRecordingPathURLElement);

									// notes
									String contact_notes = object
											.getString("TABLE_CONTACTS_NOTES");
									Element contactNotesElement = doc
											.createElement("TABLE_CONTACTS_NOTES");
									contactNotesElement.appendChild(doc
											.createTextNode(contact_notes));
									contact.appendChild(contactNotesElement);

									// the contact type and the reminder fields that
									// import_in_db_web reads
									String[][] reminder_fields = {
											{"TABLE_CONTACTS_TYPE", "0"},
											{"TABLE_FILE_PATH", contact_recording_file_path.substring(contact_recording_file_path.lastIndexOf('/') + 1)},
											{"TABLE_TASK_TITLE", contact_name},
											{"TABLE_TASK_DESC", contact_notes},
											{"TABLE_TASK_REMINDER_OPTION", "0"},
											{"TABLE_TASK_ALARM_STATUS", "enabled"},
											{"TABLE_TASK_ALARM_RINGTONE_URI", "notSelected"},
											{"TABLE_TASK_IS_ALARM_SET", "no"}};
									// Appends one element per pair, in array order;
									// import_in_db_web reads them by tag name. TABLE_FILE_PATH
									// gets only the recording's file name (a.mp3 for
									// .../rec/a.mp3), and the fixed strings fill the other
									// reminder columns.
									for (String[] field : reminder_fields)
									{
										Element fieldElement = doc.createElement(field[0]);
										fieldElement.appendChild(doc.createTextNode(field[1]));
										contact.appendChild(fieldElement);
									}

									String body = object.getString("Body");
									Element bodyElement = doc
											.createElement("Body");
									bodyElement.appendChild(doc
											.createTextNode(body));
									contact.appendChild(bodyElement);

									// ListType later decides whether the entry is stored as a
									// contact or a reminder, and which default list it may set.
									String contact_listtype_type = object
											.getString("ListType");
									Element contactTypeElement = doc
											.createElement("ListType");
									contactTypeElement.appendChild(doc
											.createTextNode(contact_listtype_type));
									contact.appendChild(contactTypeElement);

									// Copied as plain text; import_in_db_web parses it with the
									// yyyy-MM-dd HH:mm:ss pattern.
									String task_reminder = object
											.getString("TaskReminderDateTime");
									Element task_reminder_element = doc
											.createElement("TaskReminderDateTime");
									task_reminder_element.appendChild(doc
											.createTextNode(task_reminder));
									contact.appendChild(task_reminder_element);

									String task_reminder_title = object
											.getString("Task Reminder Title");
									Element task_reminder_title_element = doc
											.createElement("Task Reminder Title");
									task_reminder_title_element.appendChild(doc
											.createTextNode(task_reminder_title));
									contact.appendChild(task_reminder_title_element);

								}
								catch (Exception ex)
								{
									Log.v(TAG, "Exception is " + ex.getMessage());
									continue;
								}
							}

							TransformerFactory transformerFactory = TransformerFactory
									.newInstance();
							Transformer transformer = transformerFactory
									.newTransformer();
							// Turns on indentation, and the indent-amount property below sets two
							// spaces per level.
							transformer.setOutputProperty(OutputKeys.INDENT,
									"yes");
							transformer.setOutputProperty(
									"{http://xml.apache.org/xslt}indent-amount",
									"2");
							DOMSource source = new DOMSource(doc);
							File xmlFile = new File(
									mediaStorageDir.getPath(),
									"contact_data.xml");
							// Writing through StreamResult replaces the file's contents either
							// way; createNewFile only makes sure the file exists.
							if (!xmlFile.exists())
							{
								xmlFile.createNewFile();
							}
							StreamResult result = new StreamResult(xmlFile);
							transformer.transform(source, result);
							System.out.println("File saved!");

							// The import runs synchronously inside the response listener, after
							// the file is written and before the media downloads start.
							import_in_db_web();
						}
						catch (ParserConfigurationException e1)
						{
							e1.printStackTrace();
						}
						catch (TransformerException e1)
						{
							e1.printStackTrace();
						}
						catch (Exception ex)
						{
							// ignored
						}

						// end of xml file building

						progressDialog.hide();
						// Runs whether or not the XML step succeeded, because failures outside the
						// two checked types are dropped silently. The task gets the three URL
						// arrays, nulls included, and the hidden dialog.
						DownloadImagesAsyncTask dasync = new DownloadImagesAsyncTask(
								CopyOfSettingsActivity090315_1232notworking.this,
								image_url_streams, sound_url_streams,
								recording_url_streams, progressDialog);
						dasync.execute();
					}
				},

				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// On failure no file is written and no download starts; the dialog is
						// cancelled.
						Log.v(TAG, error.toString());
						error.printStackTrace();
						Log.v(TAG, "" + error.getMessage());
						progressDialog.cancel();
					}
				})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				// The cookie ends with the stored session as name=value: session name S and id 42
				// give ...has_js=1;S=42;.
				String setCookie = "Drupal.tableDrag.showWeight=0; has_js=1;"
						+ sessionName + "=" + sessionId + ";";
				Log.v(TAG, "SetCookie string prepared");
				params.put("cookie", setCookie);
				// The token stored by loginWeb travels in the CSRF header.
				params.put("X-CSRF-Token", authToken);
				return params;
			}
		};
		// Same policy as login: a 5000 ms first timeout and one retry at 10000 ms.
		jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		AppController.getInstance().addToRequestQueue(jsonArrayRequest);
	}

	void import_in_db()
	{
		// Prefix added to the photo, sound and recording values so they point into the bundled
		// assets; img/a.png becomes this prefix followed by img/a.png.
		String base_uri = "file:///android_asset/";

		ListTableOperations lto = new ListTableOperations(this);
		lto.open();
		try
		{
			InputStream is = this.getResources().getAssets()
					.open("contactlistdata.xml");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			// Lists come from <contact_list> elements in their own asset, unlike the web import,
			// which derives lists from contacts.
			NodeList nList = doc.getElementsByTagName("contact_list");
			for (int temp = 0; temp < nList.getLength(); temp++)
			{
				Node node = nList.item(temp);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element e = (Element) node;
					// Read outside the inner try, so a missing tag ends the list pass in the outer
					// catch.
					String lid = getValue("TABLE_LISTS_ID", e).trim();
					String lname = getValue("TABLE_LISTS_NAME", e).trim();
					String ltype = getValue("TABLE_LISTS_TYPE", e).trim();

					try
					{
						ListObject lo = new ListObject();
						lo.setId(Long.parseLong(lid));
						lo.setName(lname);
						lo.setType(Long.parseLong(ltype));

						lto.insertSampleListData(lo);
						// Same default-list rule as the web import: only types 1 to 6 count, and
						// the last entry of a type wins.
						if (first_time)
						{
							if (Long.parseLong(ltype) == 1)
							{
								pm.setDefaultListLT1(Long.parseLong(lid));
							}
							else if (Long.parseLong(ltype) == 2)
							{
								pm.setDefaultListLT2(Long.parseLong(lid));
							}
							else if (Long.parseLong(ltype) == 3)
							{
								pm.setDefaultListLT3(Long.parseLong(lid));
							}
							else if (Long.parseLong(ltype) == 4)
							{
								pm.setDefaultListLT4(Long.parseLong(lid));
							}
							else if (Long.parseLong(ltype) == 5)
							{
								pm.setDefaultListLT5(Long.parseLong(lid));
							}
							else if (Long.parseLong(ltype) == 6)
							{
								pm.setDefaultListLT6(Long.parseLong(lid));
							}
						}
					}
					catch (Exception ex)
					{
						// A bad number or a failed insert skips this list and its default.
						continue;
					}

				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			lto.close();
		}

		// contacts
		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		try
		{
			cto.open();
			// Every entry in this asset becomes a contact. ListType is not read here, so no
			// reminders are created.
			InputStream is = this.getResources().getAssets()
					.open("contactdata.xml");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			NodeList nList = doc.getElementsByTagName("contact");
			for (int temp = 0; temp < nList.getLength(); temp++)
			{
				Node node = nList.item(temp);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element e = (Element) node;
					long lid = Long.parseLong(getValue("TABLE_CONTACTS_LID", e)
							.trim());
					String name = getValue("TABLE_CONTACTS_NAME", e).trim();
					String phone = getValue("TABLE_CONTACTS_PHONE", e).trim();
					String photo = base_uri
							+ getValue("TABLE_CONTACTS_PHOTO", e).trim();
					long order = Long.parseLong(getValue(
							"TABLE_CONTACTS_ORDER", e).trim());
					String soundname = getValue("TABLE_CONTACTS_SOUND_NAME", e)
							.trim();
					String soundpath = base_uri
							+ getValue("TABLE_CONTACTS_SOUND_FILE_PATH", e)
									.trim();
					String recordingname = getValue(
							"TABLE_CONTACTS_RECORDING_NAME", e).trim();
					String recordingfilepath = base_uri
							+ getValue("TABLE_CONTACTS_RECORDING_FILE_PATH", e)
									.trim();
					String notes = getValue("TABLE_CONTACTS_NOTES", e).trim();
					String type = getValue("TABLE_CONTACTS_TYPE", e).trim();

					try
					{
						Log.v(TAG, "Name is " + name + ", lid is " + lid
								+ ", Phone is " + phone + ", Photo is "
								+ photo + ", order is " + order
								+ ", sound name is " + soundname
								+ ", sound path is " + soundpath
								+ ", recording name is " + recordingname
								+ ", recording path is " + recordingfilepath);
						// The row id returned by the insert is only logged.
						long insertedcontactid = cto.insertMyInfo(lid, name,
								phone, photo, order, soundname, soundpath,
								recordingname, recordingfilepath, notes, type);
						Log.d("SQL, inserted contact id is ", ""
								+ insertedcontactid);

					}
					catch (Exception ex)
					{
						Log.v(TAG, "Exception is" + ex.getMessage());
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.v(TAG, "Exception is" + ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			cto.close();
		}
	}

}
