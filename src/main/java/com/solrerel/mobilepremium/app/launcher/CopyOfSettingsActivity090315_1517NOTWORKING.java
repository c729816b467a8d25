/*
 * Drives a settings screen where button clicks open password screens, switch the home screen mode,
 * end the session, or load data into the local list, contact and reminder tables. Sample data
 * comes from two bundled XML assets read by import_in_db: list rows first, then contact rows.
 * Server data needs two steps in order. loginWeb stores a token, session id and session name in
 * shared preferences. fetchingAuthData later sends them back, writes the returned JSON array to
 * contact_data.xml, has import_in_db_web load that file into the tables, and then hands the
 * collected media URLs to DownloadImagesAsyncTask. The SETTING_INSTANCE preference is true from
 * onCreate until onStop or onDestroy.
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

/**
 * One listener serves every button: onCreate registers this activity on each of them and onClick
 * dispatches on the view id. An id with no case falls to the default branch and does nothing.
 */
public class CopyOfSettingsActivity090315_1517NOTWORKING extends Activity implements View.OnClickListener {
	/**
	 * Bound in onCreate from activity_settings. The findViewById results are cast without checks,
	 * so the layout must hold each id with the matching widget type.
	 */
	Button close, logout, import_in_db, delete_in_db, login_web,
			update_data_from_web, fetch_auth_data_from_web;
	Button home_screen_define, set_duration, change_password;
	ImageButton home_screen_browse;
	/**
	 * Request code compared in onActivityResult; results for any other request code are ignored
	 * there.
	 */
	static int EXIT_CODE = 3;
	/**
	 * Intent extra key read in onCreate. When it is true, the import prompt appears and both
	 * import methods also record a default list per list type.
	 */
	public static String CONFIRM_SAMPLE_DATA_INSERTION = "CONFIRM_SAMPLE_DATA_INSERTION";
	/**
	 * Stays false when the intent has no extras or lacks the key, since getBoolean then returns
	 * false.
	 */
	boolean first_time;
	/**
	 * Shared by loginWeb and fetchingAuthData. Each call replaces it, and the network callbacks
	 * close whichever instance the field holds when they run.
	 */
	ProgressDialog progressDialog;
	String TAG = this.getClass().getName();

	SharedPreferences prefs;
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the same APP_PREFERENCES file in private mode as onCreate, so both handles see the
		// same values.
		prefs = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
	}

	String loginUrl;
	String endUrl;
	String authToken;
	String sessionId;
	String sessionName;
	/**
	 * Built once in onCreate and used by the import methods to record default lists. Logout and
	 * exit create their own PrefManager instances instead.
	 */
	PrefManager pm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the bundled contactdata.xml only to log its stream object. If the asset is absent,
		// the IOException is printed and creation continues.
		try {
			Log.v("Settings Activity Resouce path",
					String.valueOf(getResources().getAssets().open(
							"contactdata.xml")));
		} catch (IOException e) {
			e.printStackTrace();
		}

		prefs = getSharedPreferences(AppUtility.APP_PREFERENCES,
				this.MODE_PRIVATE);
		pm = new PrefManager(getApplicationContext());
		SharedPreferences.Editor e = prefs.edit();
		// Marks the screen as open. onStop and onDestroy write false, so the flag is true from
		// here until the activity stops.
		e.putBoolean(AppUtility.SETTING_INSTANCE, true);
		e.commit();

		setContentView(R.layout.activity_settings);

		// getting boolean value of confirming import of sample data

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			first_time = extras.getBoolean(CONFIRM_SAMPLE_DATA_INSERTION);
		}
		// The prompt is shown before the views are bound, and the builder returns at once, so
		// binding continues while the dialog is open. Choosing Yes runs import_in_db with
		// first_time already true.
		if (first_time) {
			showDialogForSampleImport();
		}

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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_password:
			startActivity(new Intent(getBaseContext(),
					PasswordChangeActivity.class));
			break;
		case R.id.home_screen_browse:
			// Browse stores false and define stores true under HOME_ACTIVITY_MODE. Each commits
			// before starting HomeActivity so the new screen reads the chosen mode, and then this
			// screen finishes.
			SharedPreferences.Editor e1 = prefs.edit();
			e1.putBoolean(AppUtility.HOME_ACTIVITY_MODE, false);
			e1.commit();
			startActivity(new Intent(getBaseContext(), HomeActivity.class));
			this.finish();
			break;
		case R.id.home_screen_define:
			SharedPreferences.Editor e2 = prefs.edit();
			e2.putBoolean(AppUtility.HOME_ACTIVITY_MODE, true);
			e2.commit();
			startActivity(new Intent(getBaseContext(), HomeActivity.class));
			this.finish();
			break;
		case R.id.set_password_duration:
			startActivity(new Intent(getBaseContext(),
					PasswordDurationActivity.class));
			break;
		case R.id.logout:
			// SESSION defaults to true when unset. Only while it is true does logout clear SESSION
			// and HOME_ACTIVITY_MODE, turn the PrefManager app mode off and go to HomeActivity.
			// With SESSION false the button does nothing.
			boolean session = prefs.getBoolean(AppUtility.SESSION, true);
			if (session) {
				SharedPreferences.Editor e = prefs.edit();
				e.putBoolean(AppUtility.SESSION, false);
				e.putBoolean(AppUtility.HOME_ACTIVITY_MODE, false);
				e.commit();
				PrefManager pm = new PrefManager(getApplicationContext());
				pm.setAppMode(false);
				startActivity(new Intent(getBaseContext(), HomeActivity.class));
				this.finish();
			}
			break;
		case R.id.close:
			// Exit asks for confirmation only while SESSION is true. YES applies the same
			// preference resets as logout but finishes without opening HomeActivity, and NO just
			// dismisses the dialog.
			boolean session1 = prefs.getBoolean(AppUtility.SESSION, true);
			if (session1) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Confirm Exit");
				alertDialog.setMessage("Are you sure that you want to exit?");
				alertDialog.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences.Editor e = prefs.edit();
								e.putBoolean(AppUtility.SESSION, false);
								e.putBoolean(AppUtility.HOME_ACTIVITY_MODE,
										false);
								e.commit();
								PrefManager pm = new PrefManager(getApplicationContext());
								pm.setAppMode(false);
								finish();
							}
						});
				alertDialog.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alertDialog.show();
			}
			break;
		case R.id.import_in_db:
			import_in_db();
			break;
		case R.id.delete_in_db:
			deleteSampleDataInDb();
			break;
		case R.id.login_web:
			loginWeb();
			break;
		case R.id.fetch_auth_data_from_web:
			fetchingAuthData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK ends the session and finishes, RESULT_CANCELED only shows a toast, and any
		// other result code does nothing.
		if (requestCode == EXIT_CODE) {
			if (resultCode == RESULT_OK) {
				// if entered password is admin's password, then close the app
				SharedPreferences.Editor e = prefs.edit();
				e.putBoolean(AppUtility.SESSION, false);
				e.commit();
				this.finish();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getBaseContext(),
						"You are not Admin, password is wrong",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key press delivered here, including back, so the back key
		// does not close this screen.
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the open-screen flag set in onCreate. onDestroy repeats the same write, so the
		// flag ends false whichever of the two runs last.
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(AppUtility.SETTING_INSTANCE, false);
		e.commit();
	}

	@Override
	protected void onDestroy() {
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(AppUtility.SETTING_INSTANCE, false);
		e.commit();
		super.onDestroy();
	}

	/**
	 * Returns the text of the first child of the first element named tag under element, or "" when
	 * that element is empty. A missing tag makes item(0) return null and throws
	 * NullPointerException. Callers rely on that throw to skip or stop. Surrounding whitespace is
	 * kept, so most callers trim.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0)
				.getChildNodes();
		Node node = nodes.item(0);
		return node == null ? "" : node.getNodeValue();
	}

	/**
	 * Deletes through ListTableOperations with the key "sample". The table is opened before the
	 * call and closed after it.
	 */
	void deleteSampleDataInDb() {
		ListTableOperations lto = new ListTableOperations(this);
		lto.open();
		lto.deleteListIDsSampleData("sample");
		lto.close();
	}

	/**
	 * Yes runs the asset import; No closes the dialog and changes nothing.
	 */
	void showDialogForSampleImport() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to import sample data?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								import_in_db();
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// User cancelled the dialog
							}
						});
		builder.show();

	}

	// Method to log in to the web site for further data communication
	void loginWeb() {
		// The dialog cannot be dismissed by the user, so it stays up until the response or error
		// listener cancels it.
		progressDialog = new ProgressDialog(CopyOfSettingsActivity090315_1517NOTWORKING.this);
		progressDialog.setCancelable(false);
		progressDialog.show();
		loginUrl = "https://gcm.example/api/user/login.json";
		// POST with a null JSON body. getBody below supplies a form-encoded body instead, and
		// getHeaders sets the matching content type.
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				loginUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// retriving values from web
							prefs = getSharedPreferences(
									AppUtility.APP_PREFERENCES,
									MODE_PRIVATE);
							// All three keys must be present. A missing one makes getString throw
							// JSONException, nothing is stored, and the dialog is still cancelled.
							// The three values are committed together, so fetchingAuthData reads
							// either all new values or the previous ones.
							String token = response.getString("token");
							String sessionId = response.getString("sessid");
							String sessionName = response
									.getString("session_name");

							SharedPreferences.Editor editor = prefs.edit();
							editor.putString(AppUtils.WEB_ACCESS_TOKEN, token);
							editor.putString(AppUtils.WEB_SESSION_ID, sessionId);
							editor.putString(AppUtils.WEB_SESSION_NAME,
									sessionName);
							editor.commit();
							progressDialog.cancel();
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
						progressDialog.cancel();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type",
						"application/x-www-form-urlencoded");
				return headers;
			}

			@Override
			public byte[] getBody() {
				// Builds key=value pairs joined by '&', using the username and password from
				// preferences and empty strings when they are unset. For username ann and password
				// pw the body is username=ann&password=pw or the reverse, since HashMap iteration
				// order is not fixed.
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", prefs.getString(AppUtility.WEB_USER_NAME, ""));
				params.put("password", prefs.getString(AppUtility.WEB_USER_PASSWORD, ""));
				StringBuilder encodedParams = new StringBuilder();
				for (Iterator<Map.Entry<String, String>> iterator = params
						.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, String> param = iterator.next();
					encodedParams.append(param.getKey());
					encodedParams.append('=');
					encodedParams.append(param.getValue());
					if (iterator.hasNext()) {
						encodedParams.append('&');
					}
				}
				return encodedParams.toString().getBytes();
			}
		};
		// 5000 ms initial timeout, at most one retry, backoff multiplier 1.0; the fetch request
		// uses the same policy.
		jor.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		AppController.getInstance().addToRequestQueue(jor);

	}
	
	/**
	 * Loads the contact_data.xml written by fetchingAuthData in two passes over its contact
	 * elements. The first pass inserts a list row per contact from its LID, list name and
	 * ListType. The second pass stores each contact as a reminder or a contact row. It runs
	 * synchronously inside the fetch response handler.
	 */
	void import_in_db_web() {
		File file;
		File myFile;
		File xmlFile;
		boolean isCreated;
		// The server data folder under external storage is created if missing. A failed mkdirs is
		// only logged; opening the file below then throws, and that is caught.
		myFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), AppUtils.APP_SERVER_DATA_DIR);
		if (!myFile.exists()) {
			isCreated = myFile.mkdirs();
			if (!isCreated) {
				Log.d("message", "cant create Directory");
			} else {
				Log.d("message", "created directory");
			}
		}
		file = new File(myFile.getPath());
		xmlFile = new File(file.getPath(), "contact_data.xml");
		String filePath = xmlFile.getPath();
		// importing lists in db from xml
		ListTableOperations lto = new ListTableOperations(this);
		lto.open();
		try {
			FileInputStream fileIS = new FileInputStream(xmlFile);
			InputStream is = new BufferedInputStream(fileIS);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			// Lists are built from the contact entries themselves: each contact's
			// TABLE_CONTACTS_LID is used as the list id, so several contacts of one list each
			// insert the same id. Values are not trimmed in this pass, unlike the second pass.
			NodeList nList = doc.getElementsByTagName("contact");
			for (int i = 0, len = nList.getLength(); i < len; i++) {
				try {
					Node node = nList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elam = (Element) node;
						String id = getValue("TABLE_CONTACTS_LID", elam);
						String name = getValue("TABLE_LISTS_NAME", elam);
						String type = getValue("ListType", elam);
						try {
							ListObject lo = new ListObject();
							// A non-numeric id or type throws NumberFormatException into the empty
							// catches, so that entry is skipped without a log.
							long tid = Long.parseLong(id);
							try {
								lo.setId(tid);
								lo.setName(name);
								lo.setType(Long.parseLong(type));
								lto.insertSampleListData(lo);
								// Only on a first-time launch, each entry whose ListType is 1 to 6
								// passes its id to the PrefManager setter for that type, in
								// document order. Other types set nothing, and an exception from a
								// setter is swallowed.
								if (first_time) {
									if (Long.parseLong(type) == 1L) {
										try {
											pm.setDefaultListLT1(Long
													.parseLong(id));
										} catch (Exception e) {
										}
									} else if (Long.parseLong(type) == 2L) {
										try {
											pm.setDefaultListLT2(Long
													.parseLong(id));
										} catch (Exception e) {
										}
									} else if (Long.parseLong(type) == 3L) {
										try {

											pm.setDefaultListLT3(Long
													.parseLong(id));
										} catch (Exception e) {
										}
									} else if (Long.parseLong(type) == 4L) {
										try {
											pm.setDefaultListLT4(Long
													.parseLong(id));
										} catch (Exception e) {
										}
									} else if (Long.parseLong(type) == 5L) {
										try {
											pm.setDefaultListLT5(Long
													.parseLong(id));
										} catch (Exception e) {
										}
									} else if (Long.parseLong(type) == 6L) {
										try {
											pm.setDefaultListLT6(Long
													.parseLong(id));
										} catch (Exception e) {
										}
									}
								}
							} catch (Exception error) {
							}
						} catch (Exception error) {
						}
					}
				} catch (Exception e) {
					// A missing tag makes getValue throw, which lands here and stops the loop, so
					// no entries after the first incomplete one are read.
					break;
				}
			}
		} catch (Exception e) {
			lto.close();
			e.printStackTrace();
		} finally {
			lto.close();
		}
		lto.close();
		// parsing contact details from xml and importing in db
		ContactsTableOperations contactsTable = new ContactsTableOperations(
				this);
		contactsTable.open();
		try {
			contactsTable.open();
			FileInputStream fileIS = new FileInputStream(xmlFile);
			InputStream is = new BufferedInputStream(fileIS);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			// Second pass over the same file. TABLE_CONTACTS_LID, TABLE_CONTACTS_ORDER and
			// ListType must parse as longs. A missing tag or a bad number throws to the per-entry
			// catch, which logs and breaks, ending the import at that entry.
			NodeList nList = doc.getElementsByTagName("contact");
			for (int i = 0, len = nList.getLength(); i < len; i++) {
				try {
					Node node = nList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elam = (Element) node;
						long lid = Long.parseLong(getValue(
								"TABLE_CONTACTS_LID", elam).trim());
						String name = getValue("TABLE_CONTACTS_NAME", elam)
								.trim();
						String phone = getValue("TABLE_CONTACTS_PHONE",
								elam).trim();
						String photo = getValue("TABLE_CONTACTS_PHOTO",
								elam).trim();

						long order = Long.parseLong(getValue(
								"TABLE_CONTACTS_ORDER", elam).trim());
						String soundname = getValue(
								"TABLE_CONTACTS_SOUND_NAME", elam).trim();
						String soundpath = getValue(
								"TABLE_CONTACTS_SOUND_FILE_PATH", elam)
								.trim();

						String recordingname = getValue(
								"TABLE_CONTACTS_RECORDING_NAME", elam)
								.trim();
						String recordingfilepath = getValue(
								"TABLE_CONTACTS_RECORDING_FILE_PATH", elam)
								.trim();
						String notes = getValue("TABLE_CONTACTS_NOTES",
								elam).trim();
						String type = getValue("TABLE_CONTACTS_TYPE", elam)
								.trim();

						long mlisttype = Long.parseLong(getValue("ListType",
								elam).trim());
						String mreminderstr = getValue("TaskReminderDateTime",
								elam).trim();

						Calendar newCalendarTime = Calendar.getInstance();
						SimpleDateFormat dtformat = new SimpleDateFormat(
								"dd/MM/yyyy");
						long date = System.currentTimeMillis();
						String currentDate = dtformat.format(new Date(date));

						SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
						currentDate = timeFormat.format(new Date(
								System.currentTimeMillis()));

						long mrtime = newCalendarTime.getTimeInMillis();

						String mTaskFile = "";

						// The reminder time is parsed for every entry, not only reminders. An
						// entry whose TaskReminderDateTime does not parse with the pattern
						// yyyy-MM-dd HH:mm:ss is logged and skipped, but later entries still load.
						try {
							long reminderTimeMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.parse(mreminderstr).getTime();
							Log.v(TAG, "Name is " + name + ", lid is "
									+ lid + ", Phone is " + phone
									+ ", Photo is " + photo + ", order is "
									+ order + ", sound name is "
									+ soundname + ", sound path is "
									+ soundpath + ", recording name is "
									+ recordingname
									+ ", recording path is "
									+ recordingfilepath);

							// separating date and time of the reminder
							String [] mReminderBreak = mreminderstr.split(" ");
							// Splitting on a space puts the date part in index 0 and the time part
							// in index 1. A value without a space throws here, and the entry is
							// skipped by the catch below.
							String mDateReminder = mReminderBreak[0];
							String mTimeReminder = mReminderBreak[1];

							String alarmStatus = "enabled";
							String mToggleTag = "1";
							String toneUri = "notSelected";
							String isAlarmSet = "no";

							// recording file path in the Record folder
							File sdDir;

							sdDir = Environment
									.getExternalStorageDirectory();
							File dir = new File(sdDir, "Record");
							String filePathFile = dir.toString();

							// file URI of 1.amr in the Record folder

							String mFileTagmlt = "file://"
									+ filePathFile + "/1.amr";

							// Entries of list type 1 become reminders in MainTable, with their
							// date and time split from TaskReminderDateTime. Every reminder's file
							// is its recording's name in the server data's recording folder. All
							// other types go to the contacts table.
							if (mlisttype == 1) {
								// list type 1 items are stored as reminders
								ContentValues values = new ContentValues();

								// Example: a local path ending in /recording/a.amr stores a.amr.
								// With no '/', lastIndexOf gives -1 and the whole string is kept.
								values.put("file", recordingfilepath.substring(
										recordingfilepath.lastIndexOf('/') + 1));
								values.put("task_title",
										name);
								values.put("task_desc",
										notes);
								values.put(
										"reminder_option",
										"0");
								values.put("status",
										alarmStatus);
								// Stored as the millisecond value in text form, parsed in the
								// device's default time zone.
								values.put(
										"task_date_time",
										String.valueOf(reminderTimeMillis));
								values.put("date",
										mDateReminder);
								values.put("time",
										mTimeReminder);
								values.put("toneUri",
										"notSelected");
								values.put("isalarmset",
										"no");

								// A long toast is shown for every reminder saved during the
								// import.
								Toast.makeText(
										this,
										" mTaskFile=" + mTaskFile
												+ " mTaskTitle=mTaskTitle mTaskDesc=mTaskDesc s="
												+ mToggleTag
												+ " alarmStatus=" + alarmStatus
												+ "S(alarmTime)="
												+ String.valueOf(reminderTimeMillis)
												+ "mDate=" + mDateReminder
												+ "mTime=" + mTimeReminder
												+ "toneUri=" + toneUri
												+ "isAlarmSet" + isAlarmSet,
										Toast.LENGTH_LONG).show();

								Log.d("SAVE REMINDER: ",
										" mTaskFile=" + mTaskFile
												+ " mTaskTitle=mTaskTitle mTaskDesc=mTaskDesc s="
												+ mToggleTag
												+ " alarmStatus=" + alarmStatus
												+ " STR(alarmTime)="
												+ String.valueOf(reminderTimeMillis)
												+ " mDate=" + mDateReminder
												+ " mTime=" + mTimeReminder
												+ " toneUri=" + toneUri
												+ " isAlarmSet=" + isAlarmSet);
								saveReminder(values);
							} else {
								Log.v(TAG, "Photo is " + photo);
								// Every entry not of list type 1 goes to the contacts table with
								// its trimmed strings. ListType is not passed, and the returned
								// row id is only logged.
								long contactId = contactsTable.insertMyInfo(lid,
										name, phone, photo, order,
										soundname, soundpath,
										recordingname, recordingfilepath,
										notes, type);
								Log
										.d("SQL, inserted contact id is ",
												mTaskFile
														+ String
																.valueOf(contactId));
							}
						} catch (Exception e) {
							Log.v(TAG,
									"Exception is" + e.getMessage());
						}
					}

				} catch (Exception e) {
					Log.v(TAG,
							"Exception is" + e.getMessage());
					break;
				}
			}

		} catch (Exception e) {
			Log.v(TAG,
					"Exception is" + e.getMessage());
			contactsTable.close();
			e.printStackTrace();
		} finally {
			contactsTable.close();
		}
	}
	
	/**
	 * Creates its own MainTable for each reminder row and passes the values unchanged to save.
	 */
	private void saveReminder(ContentValues values) {
		MainTable rTable = new MainTable(this);
		rTable.save(values);
	}


	/**
	 * Depends on a prior loginWeb having stored a token and session values. Without them the
	 * strings are empty, so the cookie ends in =; and the CSRF header is empty.
	 */
	void fetchingAuthData() {
		progressDialog = new ProgressDialog(CopyOfSettingsActivity090315_1517NOTWORKING.this);
		progressDialog.setCancelable(false);
		progressDialog.show();
		endUrl = "https://gcm.example/api/viewservices55.json";

		// Copies the saved login values into fields that the getHeaders override reads when the
		// request is sent.
		prefs = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
		authToken = prefs.getString(AppUtils.WEB_ACCESS_TOKEN, "");
		sessionId = prefs.getString(AppUtils.WEB_SESSION_ID, "");
		sessionName = prefs.getString(AppUtils.WEB_SESSION_NAME, "");
		Log.v(TAG, "Name is " + sessionName);
		// The GET response is handled in steps: build an XML document from the array, write it to
		// contact_data.xml, import it into the tables, then start the media download.
		JsonArrayRequest jar = new JsonArrayRequest(endUrl, new Response.Listener<JSONArray>() {
			public void onResponse(JSONArray response) {
				// retriving, parsing, making xml
				Log.v(TAG, "Response is " + response.toString());
				File file, myFile;
				boolean isCreated;
				// getting folder location for storing server data
				myFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath(), AppUtils.APP_SERVER_DATA_DIR);
				if (!myFile.exists()) {
					isCreated = myFile.mkdirs();
					if (!isCreated) {
						Log.d("message", "cant create Directory");
					} else {
						Log.d("message", "created directory");
					}
				}
				Log.v(TAG, "No. of Json Objects are " + response.length());

				// One slot per array element. A slot stays null when its object fails before that
				// URL is read, and the arrays go to the download task as they are.
				String[] imageUrls = new String[response.length()];
				String[] soundUrls = new String[response.length()];
				String[] recordingUrls = new String[response.length()];
				try {
					// Folder made for data storage in sd card
					file = new File(myFile.getPath());

					JSONObject jo;
					DocumentBuilderFactory docFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder docBuilder;

					docBuilder = docFactory.newDocumentBuilder();

					// Creating my xml structure for storing contact data
					Document doc = docBuilder.newDocument();
					// contact_data is the root element. Each JSON object becomes one contact child
					// whose element names match the tags import_in_db_web reads back.
					Element rootElementMain = doc
							.createElement("contact_data");
					doc.appendChild(rootElementMain);
					// listing json data

					for (int i = 0; i < response.length(); i++) {
						try {
							// reading Json array
							jo = response.getJSONObject(i);
							String title = jo.getString("node_title");
							Log.v(TAG, "Title is " + title);
							String image_url = jo.getString("TABLE_CONTACTS_PHOTO");
							imageUrls[i] = image_url;
							Log.v(TAG, "Image url is " + image_url);
							String sound_url = jo
									.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
							soundUrls[i] = sound_url;
							Log.v(TAG, "Sound url is " + sound_url);
							String recording_url = jo
									.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
							recordingUrls[i] = recording_url;
							Log.v(TAG, "Recording url is " + recording_url);

							// Contact Element
							Element contactSubElement = doc.createElement("contact");
							// The contact element is attached before its fields are read, so an
							// object missing a key leaves a partial contact in the document. The
							// exception is logged and the next object is processed.
							rootElementMain.appendChild(contactSubElement);

							String lid = jo.getString("TABLE_CONTACTS_LID");
							Element elementlid = doc.createElement("TABLE_CONTACTS_LID");
							elementlid.appendChild(doc.createTextNode(lid));
							contactSubElement.appendChild(elementlid);

							String listName = jo.getString("TABLE_LISTS_NAME");
							Element elementListName = doc
									.createElement("TABLE_LISTS_NAME");
							elementListName.appendChild(doc.createTextNode(listName));
							contactSubElement.appendChild(elementListName);

							 String name = jo.getString("TABLE_CONTACTS_NAME");
							Element elementname = doc
									.createElement("TABLE_CONTACTS_NAME");
							elementname.appendChild(doc.createTextNode(name));
							contactSubElement.appendChild(elementname);

							String phone = jo.getString("TABLE_CONTACTS_PHONE");
							Element elementphone = doc
									.createElement("TABLE_CONTACTS_PHONE");
							elementphone.appendChild(doc.createTextNode(phone));
							contactSubElement.appendChild(elementphone);

							String photo = jo.getString("TABLE_CONTACTS_PHOTO");
							// Local paths keep only the name after the last '/' and put it under
							// the server data folder, so an image URL ending in /a.jpg becomes the
							// folder path plus /image/a.jpg. Sound and recording files follow the
							// same rule under sound/ and recording/. The server URL of each file
							// is also written, in the matching _URL element.
							int position = photo.lastIndexOf('/');
							String localPhotoURL = myFile + "/image/"
									+ photo.substring(position + 1);
							Log.v(TAG, "Url is " + photo + ", and photo name is "
									+ localPhotoURL);

							Element elementphoto = doc
									.createElement("TABLE_CONTACTS_PHOTO");
							elementphoto.appendChild(doc
									.createTextNode(localPhotoURL));
							contactSubElement.appendChild(elementphoto);

							// adding url element storing the location of the
							// file on the server
							Element elementphotoURL = doc
									.createElement("TABLE_CONTACTS_PHOTO_URL");
							elementphotoURL.appendChild(doc
									.createTextNode((photo)));
							contactSubElement.appendChild(elementphotoURL);

							String order = jo.getString("TABLE_CONTACTS_ORDER");
							Element elementorder = doc
									.createElement("TABLE_CONTACTS_ORDER");
							elementorder.appendChild(doc.createTextNode(order));
							contactSubElement.appendChild(elementorder);

							String soundName = jo
									.getString("TABLE_CONTACTS_SOUND_NAME");
							Element elementSoundName = doc
									.createElement("TABLE_CONTACTS_SOUND_NAME");
							elementSoundName.appendChild(doc
									.createTextNode(soundName));
							contactSubElement.appendChild(elementSoundName);

							String soundFilePath = jo
									.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
							int positionS = soundFilePath.lastIndexOf('/');
							String localSoundFilePath = myFile + "/sound/"
									+ soundFilePath.substring(positionS + 1);
							Log.v(TAG, "Url is " + soundFilePath
									+ ", and Sound local URL is "
									+ localSoundFilePath);

							Element elementSoundFilePath = doc
									.createElement("TABLE_CONTACTS_SOUND_FILE_PATH");
							elementSoundFilePath.appendChild(doc
									.createTextNode(localSoundFilePath));
							contactSubElement.appendChild(elementSoundFilePath);

							Element elementSoundFilePathURL = doc
									.createElement("TABLE_CONTACTS_SOUND_FILE_PATH_URL");
							elementSoundFilePathURL.appendChild(doc
									.createTextNode((soundFilePath)));
							contactSubElement.appendChild(elementSoundFilePathURL);

							String recorderName = jo
									.getString("TABLE_CONTACTS_RECORDING_NAME");
							Element elementRecorderName = doc
									.createElement("TABLE_CONTACTS_RECORDING_NAME");
							elementRecorderName.appendChild(doc
									.createTextNode(recorderName));
							contactSubElement.appendChild(elementRecorderName);

							String recordingFilePath = jo
									.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
							int positionR = recordingFilePath.lastIndexOf('/');
							String localRecordingFilePath = myFile + "/recording/"
									+ recordingFilePath.substring(positionR + 1);
							Log.v(TAG, "Url is " + recordingFilePath
									+ ", and Recording local URL is "
									+ localRecordingFilePath);

							Element elementRecordingFilePath = doc
									.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH");
							elementRecordingFilePath.appendChild(doc
									.createTextNode(localRecordingFilePath));
							contactSubElement
									.appendChild(elementRecordingFilePath);

							Element elementRecordingFilePathURL = doc
									.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH_URL");
							elementRecordingFilePathURL.appendChild(doc
									.createTextNode((recordingFilePath)));
							contactSubElement
									.appendChild(elementRecordingFilePathURL);

							String notes = jo.getString("TABLE_CONTACTS_NOTES");
							Element elementnotes = doc
									.createElement("TABLE_CONTACTS_NOTES");
							elementnotes.appendChild(doc.createTextNode(notes));
							contactSubElement.appendChild(elementnotes);

							Element elementtype = doc.createElement("TABLE_CONTACTS_TYPE");
							// Every contact written here gets type 0, whatever the server sent.
							elementtype.appendChild(doc.createTextNode("0"));
							contactSubElement.appendChild(elementtype);

							String Body = jo.getString("Body");
							Element elementBody = doc.createElement("Body");
							elementBody.appendChild(doc.createTextNode(Body));
							contactSubElement.appendChild(elementBody);

							String ListType = jo.getString("ListType");
							Element elementListType = doc.createElement("ListType");
							elementListType.appendChild(doc
									.createTextNode(ListType));
							contactSubElement.appendChild(elementListType);

							String TaskReminderDateTime = jo
									.getString("TaskReminderDateTime");
							Element elementTaskReminderDateTime = doc
									.createElement("TaskReminderDateTime");
							elementTaskReminderDateTime.appendChild(doc
									.createTextNode(TaskReminderDateTime));
							contactSubElement
									.appendChild(elementTaskReminderDateTime);

							String TaskTitleReminder = jo
									.getString("Task Reminder Title");
							Element elementTaskTitleReminder = doc
									.createElement("Task Reminder Title");
							elementTaskTitleReminder.appendChild(doc
									.createTextNode(TaskTitleReminder));
							contactSubElement
									.appendChild(elementTaskTitleReminder);

						} catch (Exception e) {
							Log.v(TAG,
									"Exception is "
											+ e.getMessage());
						}
					}

					// write the content into xml file
					TransformerFactory transformerFactory = TransformerFactory
							.newInstance();
					Transformer transformer = transformerFactory.newTransformer();
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					transformer.setOutputProperty(
							"{http://xml.apache.org/xslt}indent-amount", "2");
					DOMSource source = new DOMSource(doc);
					// The file is created if absent and then overwritten by the transform, with
					// two-space indentation.
					File myFileBackup = new File(file.getPath(),
							"contact_data.xml");
					if (!myFileBackup.exists()) {
						myFileBackup.createNewFile();
					}
					StreamResult result = new StreamResult(myFileBackup);
					transformer.transform(source, result);

					// The import runs right after the write in the same callback, so the tables
					// hold the new data before the download task starts. A failure while building
					// or writing skips the import, but the download below still starts.
					System.out.println("File saved!");
					// importing the saved xml data in db
					import_in_db_web();

				} catch (ParserConfigurationException pce) {
					pce.printStackTrace();
				} catch (TransformerException tfe) {
					tfe.printStackTrace();
				} catch (Exception e) {
					
				}
				// hide keeps the dialog object alive, and the download task receives it next.
				progressDialog.hide();
				// downloading images, audio files from server
				DownloadImagesAsyncTask dasync = new DownloadImagesAsyncTask(
						CopyOfSettingsActivity090315_1517NOTWORKING.this, imageUrls, soundUrls, recordingUrls, progressDialog);
				dasync.execute();
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.v(TAG, error.toString());
				error.printStackTrace();
				Log.v(TAG, "" + error.getMessage());
				progressDialog.cancel();
			}
			
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The cookie is two fixed pairs followed by sessionName=sessionId. For name S and
				// id X it ends in has_js=1;S=X; and the token goes in X-CSRF-Token.
				String cookieString = "Drupal.tableDrag.showWeight=0; has_js=1;"
						+ sessionName + "=" + sessionId + ";";
				headers.put("cookie", cookieString);
				headers.put("X-CSRF-Token", authToken);
				return headers;
			}
		};
		jar.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		AppController.getInstance().addToRequestQueue(jar);

	}


	// method for importing lists and contact details in sqlite database from
	// the sample xml assets
	void import_in_db() {

		// Prefix for the bundled asset folder. Photo, sound and recording paths read from
		// contactdata.xml are appended to it, so a path a.png is stored as this prefix followed by
		// a.png.
		String filePath = "file:///android_asset/";
		
		
		ListTableOperations lto = new ListTableOperations(this);
		lto.open();
		try {
			InputStream is = getResources().getAssets().open(
					"contactlistdata.xml");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			// Lists come from the contact_list elements of contactlistdata.xml, with their own
			// trimmed TABLE_LISTS_ID, name and type. A bad number skips the entry silently, and a
			// missing tag stops the loop.
			NodeList nList = doc.getElementsByTagName("contact_list");
			for (int i = 0, len = nList.getLength(); i < len; i++) {
				try {
					Node node = nList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elam = (Element) node;
						String id = getValue("TABLE_LISTS_ID", elam).trim();
						String name = getValue("TABLE_LISTS_NAME", elam)
								.trim();
						String type = getValue("TABLE_LISTS_TYPE", elam)
								.trim();
						try {
							ListObject lo = new ListObject();
							long tid = Long.parseLong(id);
							try {
								lo.setId(tid);
								lo.setName(name);
								lo.setType(Long.parseLong(type));
								lto.insertSampleListData(lo);
								// Same first-time rule as in import_in_db_web: ListType 1 to 6
								// records the entry's id as the default list of that type.
								if (first_time) {
									if (Long.parseLong(type) == 1L) {
										pm.setDefaultListLT1(Long
												.parseLong(id));
									} else if (Long.parseLong(type) == 2L) {
										pm.setDefaultListLT2(Long
												.parseLong(id));
									} else if (Long.parseLong(type) == 3L) {
										pm.setDefaultListLT3(Long
												.parseLong(id));
									} else if (Long.parseLong(type) == 4L) {
										pm.setDefaultListLT4(Long
												.parseLong(id));
									} else if (Long.parseLong(type) == 5L) {
										pm.setDefaultListLT5(Long
												.parseLong(id));
									} else if (Long.parseLong(type) == 6L) {
										pm.setDefaultListLT6(Long
												.parseLong(id));
									}
								}
							} catch (Exception error) {
							}
						} catch (Exception error) {
						}
					}
				} catch (Exception e) {
					break;
				}
			}
		} catch (Exception e) {
			lto.close();
			e.printStackTrace();
		} finally {
			lto.close();
		}
		lto.close();
		// parsing contact details from xml and importing in db
		ContactsTableOperations contactsTable = new ContactsTableOperations(
				this);
		contactsTable.open();
		try {
			contactsTable.open();
			// contactdata.xml is read like the web file, except that ListType and the reminder
			// time are not read, so every entry goes to the contacts table.
			InputStream is = getResources().getAssets().open("contactdata.xml");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();
			NodeList nList = doc.getElementsByTagName("contact");
			for (int i = 0, len = nList.getLength(); i < len; i++) {
				try {
					Node node = nList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elam = (Element) node;
						long lid = Long.parseLong(getValue(
								"TABLE_CONTACTS_LID", elam).trim());
						String name = getValue("TABLE_CONTACTS_NAME", elam)
								.trim();
						String phone = getValue("TABLE_CONTACTS_PHONE",
								elam).trim();
						String photo = filePath
								+ getValue("TABLE_CONTACTS_PHOTO", elam)
										.trim();

						long order = Long.parseLong(getValue(
								"TABLE_CONTACTS_ORDER", elam).trim());
						String soundname = getValue(
								"TABLE_CONTACTS_SOUND_NAME", elam).trim();
						String soundpath = filePath
								+ getValue(
										"TABLE_CONTACTS_SOUND_FILE_PATH",
										elam).trim();

						String recordingname = getValue(
								"TABLE_CONTACTS_RECORDING_NAME", elam)
								.trim();
						String recordingfilepath = filePath
								+ getValue(
										"TABLE_CONTACTS_RECORDING_FILE_PATH",
										elam).trim();
						String notes = getValue("TABLE_CONTACTS_NOTES",
								elam).trim();
						String type = getValue("TABLE_CONTACTS_TYPE", elam)
								.trim();

						try {
							Log.v(TAG, "Name is "
									+ name + ", lid is "
									+ lid + ", Phone is "
									+ phone + ", Photo is "
									+ photo + ", order is "
									+ order + ", sound name is "
									+ soundname + ", sound path is "
									+ soundpath + ", recording name is "
									+ recordingname
									+ ", recording path is "
									+ recordingfilepath);
							// An insert failure is logged and skips only this entry, while a
							// failure reading the fields above breaks the loop.
							long contactId = contactsTable.insertMyInfo(lid,
									name, phone, photo, order, soundname,
									soundpath, recordingname,
									recordingfilepath, notes, type);
							Log.d("SQL, inserted contact id is ", ""
									+ String.valueOf(contactId));
						} catch (Exception e) {
							Log.v(TAG,
									"Exception is"
											+ e.getMessage());

						}
					}
				} catch (Exception e) {
					Log.v(TAG,
							"Exception is"
									+ e.getMessage());
					break;
				}
			}
		} catch (Exception e) {
			Log.v(TAG,
					"Exception is"
							+ e.getMessage());
			
			contactsTable.close();
			e.printStackTrace();
		} finally {
			contactsTable.close();
		}

	}

}
