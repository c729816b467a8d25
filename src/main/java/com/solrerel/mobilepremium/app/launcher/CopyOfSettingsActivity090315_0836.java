/*
 * Provides a settings screen whose buttons open other screens, end the session, and load list and
 * contact data from XML into the database. The asset loader reads two bundled XML files. The web
 * path first logs in with a form-encoded POST and stores the returned token and session values in
 * shared preferences. A later cookie-authenticated GET returns a JSON array, which is rewritten as
 * an XML file on external storage, imported list-first then contact, and passed on to a media
 * download task. Shared preferences carry the session, home-mode and instance flags, while
 * first_time, read from the launching intent, decides whether imported lists become defaults.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity's own onClick handles every button it binds. The preference handle, progress dialog
 * and session values are fields because the Volley callbacks and header overrides read them after
 * the starting method has returned.
 */
public class CopyOfSettingsActivity090315_0836 extends Activity implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult. RESULT_OK for this code ends the session and
     * closes the screen, and RESULT_CANCELED shows the wrong-password toast.
     */
    static int EXIT_CODE = 3;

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
     * Handle to the private APP_PREFERENCES file. It is assigned in onCreate, again in onStart,
     * and again inside the web methods, and every assignment opens the same file.
     */
    SharedPreferences sp;
    /**
     * Taken from the CONFIRM_SAMPLE_DATA_INSERTION extra and left false when the intent has no
     * extras. When true, it raises the sample import prompt and makes both importers record a
     * default list for each list type.
     */
    boolean first_time;
    ImageButton home_screen_browse;
    Button home_screen_define;
    /**
     * Intent extra key that asks this screen to show the sample-data prompt when it is created.
     */
    public static String CONFIRM_SAMPLE_DATA_INSERTION ="CONFIRM_SAMPLE_DATA_INSERTION";
    /**
     * Shared by loginWeb, fetchingAuthData and their callbacks. Each call replaces it, so a
     * callback closes whichever dialog the most recent call created.
     */
    ProgressDialog progressDialog;
    /**
     * Built by appending a fixed path to the stored WEB_DOMAIN with no separator. A domain ending
     * in a slash gives the domain followed by user/login.json, while a domain without one runs the
     * path straight into its last segment.
     */
    String loginUrl,endUrl;
    /**
     * Copied from preferences in fetchingAuthData and read later, when Volley calls getHeaders, to
     * build the cookie and CSRF headers.
     */
    String authToken,sessionId,sessionName;
    /**
     * Created in onCreate and used by both importers to record default lists. Logout and exit
     * create their own PrefManager instead.
     */
    PrefManager pm;
    /**
     * Log tag taken from the runtime class name.
     */
    String TAG=getClass().getName();
    @Override
    protected void onStart() {
        super.onStart();
        sp = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
    }
    /**
     * Confirms that the bundled contactdata.xml asset opens, logging the stream and printing any
     * IOException. It then sets SETTING_INSTANCE to true (onStop and onDestroy set it back to
     * false) and reads first_time from the intent. When first_time is set it shows the import
     * prompt after the layout is loaded and before the buttons are bound.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Log.v("Settings Activity Resouce path", String.valueOf(getResources().getAssets().open("contactdata.xml")));
        } catch (IOException e) {
            e.printStackTrace();
        }
            sp = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);

            pm=new PrefManager(getApplicationContext());

            // commit writes synchronously, so the flag is stored before the layout is inflated.
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean(AppUtility.SETTING_INSTANCE,true);
            e.commit();
        setContentView(R.layout.activity_settings);

        // getExtras returns null when the launching intent carried no extras, which leaves
        // first_time at its default of false.
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            first_time=extras.getBoolean(CONFIRM_SAMPLE_DATA_INSERTION);
        }
        // AlertDialog.show does not block, so onCreate carries on binding buttons while the prompt
        // is still open.
        if (first_time) {
            showDialogForSampleImport();
        }

        home_screen_browse=(ImageButton)findViewById(R.id.home_screen_browse);
        home_screen_define=(Button)findViewById(R.id.home_screen_define);
        change_password = (Button)findViewById(R.id.change_password);
        set_duration = (Button)findViewById(R.id.set_password_duration);
        logout = (Button)findViewById(R.id.logout);
        close = (Button)findViewById(R.id.close);
        import_in_db=(Button)findViewById(R.id.import_in_db);
        delete_in_db=(Button)findViewById(R.id.delete_in_db);
        login_web=(Button)findViewById(R.id.login_web);
        update_data_from_web=(Button)findViewById(R.id.update_data_from_web);
        fetch_auth_data_from_web=(Button)findViewById(R.id.fetch_auth_data_from_web);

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

        // Dispatches on the tapped view's id. An id without a matching case falls through and does
        // nothing.
        switch (v.getId()){

            // The two home-screen buttons differ only in the HOME_ACTIVITY_MODE value they commit:
            // false for browse and true for define. Both then open HomeActivity and finish. The
            // value is committed before HomeActivity starts.
            case R.id.home_screen_browse:
                SharedPreferences.Editor e1 = sp.edit();

                e1.putBoolean(AppUtility.HOME_ACTIVITY_MODE, false);

                e1.commit();
                startActivity(new Intent(getBaseContext(), HomeActivity.class));
                finish();
                break;

            case R.id.home_screen_define:
                SharedPreferences.Editor e2 = sp.edit();
                e2.putBoolean(AppUtility.HOME_ACTIVITY_MODE, true);

                e2.commit();
                startActivity(new Intent(getBaseContext(), HomeActivity.class));
                finish();
                break;

            // The password screens open on top of this one. This activity is not finished, so
            // going back returns here.
            case R.id.change_password:
                startActivity(new Intent(getBaseContext(), PasswordChangeActivity.class));
                break;

            case R.id.set_password_duration:
                startActivity(new Intent(getBaseContext(),PasswordDurationActivity.class));
                break;

            // Runs only while SESSION is true, and a missing key counts as true. It clears SESSION
            // and HOME_ACTIVITY_MODE, sets the PrefManager app mode to false, reopens HomeActivity
            // and finishes. When SESSION is already false the tap does nothing.
            case R.id.logout:

                boolean session = sp.getBoolean(AppUtility.SESSION,true);
                if(session){
                    SharedPreferences.Editor e = sp.edit();
                    e.putBoolean(AppUtility.SESSION,false);
                    e.putBoolean(AppUtility.HOME_ACTIVITY_MODE, false);

                    e.commit();

                    PrefManager pm=new PrefManager(getApplicationContext());
                    pm.setAppMode(false);
                    startActivity(new Intent(getBaseContext(), HomeActivity.class));
                    finish();
                }
                break;

            // Uses the same session guard as logout but asks for confirmation first. YES applies
            // the same preference resets and app-mode change as logout, then finishes without
            // opening HomeActivity. NO only dismisses the dialog.
            case R.id.close:

                boolean session1 = sp.getBoolean(AppUtility.SESSION,true);
                if(session1){
                    AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                            CopyOfSettingsActivity090315_0836.this);

                    // Setting Dialog Title
                    alertDialog2.setTitle("Confirm Exit");

                    // Setting Dialog Message
                    alertDialog2.setMessage("Are you sure that you want to exit?");

                    // Setting Positive "Yes" Button
                    alertDialog2.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    SharedPreferences.Editor e = sp.edit();
                                    e.putBoolean(AppUtility.SESSION,false);
                                    e.putBoolean(AppUtility.HOME_ACTIVITY_MODE, false);

                                    e.commit();

                                    PrefManager pm=new PrefManager(getApplicationContext());
                                    pm.setAppMode(false);
                                    finish();
                                }
                            });
                    // Setting Negative "NO" Button
                    alertDialog2.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    // Showing Alert Message
                    alertDialog2.show();


                }
                break;

            // Imports sample data from the bundled assets. The same method also runs from the
            // first-time prompt's Yes button.
            case R.id.import_in_db:
                import_in_db();
                break;

            // Removes the list rows tagged "sample" through deleteListIDsSampleData.
            case R.id.delete_in_db:
                deleteSampleDataInDb();
                break;

            // fetchingAuthData sends whatever token and session values the last successful login
            // stored, so the login has to have succeeded first. Without it, empty strings are
            // sent.
            case R.id.login_web:
                loginWeb();
                break;

            case R.id.fetch_auth_data_from_web:
                fetchingAuthData();
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for EXIT_CODE are handled; any other request code goes to the superclass
        // only. Any result code other than OK or CANCELED is ignored.
        if(requestCode==EXIT_CODE){
            if(resultCode== Activity.RESULT_OK){
                SharedPreferences.Editor e=sp.edit();
                e.putBoolean(AppUtility.SESSION,false);
                e.commit();
                finish();
            }
            if(resultCode==Activity.RESULT_CANCELED){
                Toast.makeText(getBaseContext(),"You are not Admin, password is wrong",Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Returning true without calling super stops the framework's default key handling, including
     * the back key. The screen can therefore be left only through its buttons.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // all keys are consumed on this screen
        return true;
    }
    /**
     * Clears SETTING_INSTANCE before the superclass stop. onDestroy repeats the same write, so the
     * flag ends up false whichever of the two runs.
     */
    protected void onStop()
    {
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(AppUtility.SETTING_INSTANCE,false);
        e.commit();
        super.onStop();
    }
    protected void onDestroy()
    {
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(AppUtility.SETTING_INSTANCE,false);
        e.commit();
        super.onDestroy();
    }




    /**
     * Returns the first child node's value of the first descendant element named tag, or "" when
     * that element is empty. For example, <X>abc</X> gives abc and <X/> gives "". The callers
     * normalize the document first, which merges adjacent text nodes. If tag is absent, item(0) is
     * null and the call throws into the caller's enclosing catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node nodeValue = nodeList.item(0);
        return nodeValue == null ? "" : nodeValue.getNodeValue();
    }


    /**
     * Opens the list table only for this delete and closes it immediately afterwards.
     */
    void deleteSampleDataInDb(){
        ListTableOperations lto=new ListTableOperations(this);
        lto.open();
        lto.deleteListIDsSampleData("sample");
        lto.close();

    }


    /**
     * Builds a Yes/No prompt. Yes runs the asset import on the UI thread, and No only closes the
     * dialog. first_time is still true during that import, so the imported lists also become
     * defaults.
     */
    void showDialogForSampleImport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to import sample data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        import_in_db();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog

                    }
                });
        builder.show();
    }

    /**
     * Shows a non-cancelable progress dialog, then queues a form-encoded POST to the login path.
     * On success the token, sessid and session_name fields are stored under the AppUtils web keys
     * that fetchingAuthData reads. If any field is missing, getString throws before the edit, so
     * nothing is stored. Every outcome cancels the dialog.
     */
    void loginWeb(){
        progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        loginUrl=sp.getString(AppUtility.WEB_DOMAIN,"")+"user/login.json";
        // The null JSON body is replaced by the getBody override below, which sends form fields
        // instead of JSON.
        JsonObjectRequest jor=new JsonObjectRequest(Request.Method.POST, loginUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Re-reads the preference handle inside the callback before writing to it.
                    sp = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
                    String token=response.getString("token");
                    String sessionId=response.getString("sessid");
                    String sessionName=response.getString("session_name");
                    SharedPreferences.Editor e=sp.edit();
                    e.putString(AppUtils.WEB_ACCESS_TOKEN,token);
                    e.putString(AppUtils.WEB_SESSION_ID,sessionId);
                    e.putString(AppUtils.WEB_SESSION_NAME,sessionName);
                    e.commit();
                    Log.v(TAG, "Login response received");
                    progressDialog.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only logs the error and cancels the dialog, leaving
                // the stored session values unchanged.
                Log.v(TAG, error.toString());
                Log.v(TAG, ""+error.getMessage());
                progressDialog.cancel();
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", sp.getString(AppUtility.WEB_USER_NAME, ""));
                params.put("password", sp.getString(AppUtility.WEB_USER_PASSWORD, ""));

                StringBuilder encodedParams = new StringBuilder();
                Iterator <Map.Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry<String, String> pair = it.next();
                    encodedParams.append(pair.getKey());
                    encodedParams.append('=');
                    encodedParams.append(pair.getValue());
                    if (it.hasNext())
                    {
                        encodedParams.append('&');
                    }
                }
                return encodedParams.toString().getBytes();
            }
        };
        // Sets a 5000 ms timeout, one retry and a backoff multiplier of 1.0. Volley adds timeout
        // times multiplier for the retry, so the second attempt waits up to 10000 ms and the error
        // listener may run after about 15 seconds.
        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));



        // Queues the request on the app-wide Volley queue. Its callbacks are delivered on the main
        // thread after loginWeb has already returned.
        AppController.getInstance().addToRequestQueue(jor);

    }

    /**
     * Imports the contact_data.xml file written by fetchingAuthData in two passes over the same
     * file. The first pass inserts one list per contact element, using TABLE_CONTACTS_LID as the
     * list id together with TABLE_LISTS_NAME and ListType. The second pass stores each element as
     * a contact, except rows of ListType 1, which become reminders. Lists are written first so
     * that each list id exists before any contact row refers to it.
     */
    void import_in_db_web(){

        String mTaskFile="";
        // Creates the server data directory under external storage when it is missing. A failed
        // mkdirs is only logged; the FileInputStream below then fails and lands in the catch.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                AppUtils.APP_SERVER_DATA_DIR);
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("message", "cant create Directory");
            }
            else {
                Log.d("message", "created directory");
            }
        }
        File file = new File(mediaStorageDir.getPath(),"contact_data.xml");

        String xml_string_format_sd_card_path = file.getPath();

        ListTableOperations lto=new ListTableOperations(this);
        lto.open();
        try {

            InputStream is=new BufferedInputStream(new FileInputStream(file));

            DocumentBuilderFactory dbFactory=DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder=dbFactory.newDocumentBuilder();
            Document doc=dBuilder.parse(is);
            Element element=doc.getDocumentElement();
            element.normalize();

            // Each contact element also describes its list, so a list id shared by several
            // contacts reaches insertSampleListData once for each of them.
            NodeList nList=doc.getElementsByTagName("contact");

            for(int i=0;i<nList.getLength();i++) {
                Node node = nList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element2 = (Element) node;
                    String lid= getValue("TABLE_CONTACTS_LID",element2);

                    String lname=getValue("TABLE_LISTS_NAME",element2);

                    String ltype=getValue("ListType",element2);

                    // A bad number in one entry is swallowed here, so the remaining entries still
                    // load.
                    try {
                        ListObject lo=new ListObject();
                        lo.setId(Long.parseLong(lid));
                        lo.setName(lname);
                        lo.setType(Long.parseLong(ltype));
                        lto.insertSampleListData(lo);
                        // When first_time is set, list types 1 to 6 pass the list id to
                        // setDefaultListLT1 through setDefaultListLT6. Any other type sets no
                        // default.
                        if(first_time){
                            if(Long.parseLong(ltype)==1) {
                                pm.setDefaultListLT1(Long.parseLong(lid));
                            }
                            else if(Long.parseLong(ltype)==2) {
                                pm.setDefaultListLT2(Long.parseLong(lid));
                            }
                            else if(Long.parseLong(ltype)==3) {
                                pm.setDefaultListLT3(Long.parseLong(lid));
                            }
                            else if(Long.parseLong(ltype)==4) {
                                pm.setDefaultListLT4(Long.parseLong(lid));
                            }
                            else if(Long.parseLong(ltype)==5) {
                                pm.setDefaultListLT5(Long.parseLong(lid));
                            }
                            else if(Long.parseLong(ltype)==6) {
                                pm.setDefaultListLT6(Long.parseLong(lid));
                            }
                        }
                    }
                    catch(Exception ex){

                    }

                }
            }


        } catch (Exception e1) {
            e1.printStackTrace();
        }
        finally{
            lto.close();
        }
        lto.close();


        // Lists added, now add contacts
        ContactsTableOperations contactsOps=new ContactsTableOperations(this);
        contactsOps.open();
        try {
            contactsOps.open();
            InputStream is=new BufferedInputStream(new FileInputStream(file));

            DocumentBuilderFactory dbFactory=DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder=dbFactory.newDocumentBuilder();
            Document doc=dBuilder.parse(is);
            Element element=doc.getDocumentElement();
            element.normalize();

            // This pass re-reads the same file from disk with a fresh stream and parser.
            NodeList nList=doc.getElementsByTagName("contact");

            for(int i=0;i<nList.getLength();i++)  {
                Node node = nList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element2 = (Element) node;
                    // The list id, order and ListType are parsed outside the per-row try. A
                    // non-numeric value there throws to the outer catch, and the remaining rows
                    // are not processed.
                    long lid= Long.parseLong(getValue("TABLE_CONTACTS_LID",element2).trim());

                    String name= getValue("TABLE_CONTACTS_NAME",element2).trim();

                    String Phone=getValue("TABLE_CONTACTS_PHONE",element2).trim();
                    String Photo=getValue("TABLE_CONTACTS_PHOTO",element2).trim();
                    long order=Long.parseLong(getValue("TABLE_CONTACTS_ORDER",element2).trim());

                    String sound_name= getValue("TABLE_CONTACTS_SOUND_NAME",element2).trim();
                    String sound_file_path=getValue("TABLE_CONTACTS_SOUND_FILE_PATH",element2).trim();

                    String recording_name= getValue("TABLE_CONTACTS_RECORDING_NAME",element2).trim();
                    String recording_file_path=getValue("TABLE_CONTACTS_RECORDING_FILE_PATH",element2).trim();
                    String notes=getValue("TABLE_CONTACTS_NOTES",element2).trim();
                    String type=getValue("TABLE_CONTACTS_TYPE",element2).trim();

                    long listtype=Long.parseLong(getValue("ListType",element2).trim());
                    // Expected in the yyyy-MM-dd HH:mm:ss form, because reminder rows parse it
                    // with exactly that pattern below.
                    String taskReminderDateTime=getValue("TaskReminderDateTime",element2).trim();


                    // reminder section begin


                    // Get calender
                    Calendar mcurrentTime = Calendar.getInstance();
                    // For date
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    dateFormat.format(new Date(System.currentTimeMillis()));
                    // For time
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
                    timeFormat.format(new Date(System.currentTimeMillis()));

                    // alarmTime is the current time in milliseconds. It is used only in the toast
                    // and log text built for reminder rows.
                    long value = mcurrentTime.getTimeInMillis();
                    long alarmTime = value;

                    try {
                        Log.v(TAG,"Name is "+name+", lid is "+lid+", Phone is "+Phone+", Photo is "+Photo+", order is "+order+", sound name is "+sound_name+", sound path is "+sound_file_path+", recording name is "+recording_name+", recording path is "+recording_file_path);

                        // Task Reminder Text
                        String mTaskTitle = "mTaskTitle";

                        // Task Reminder Description Text
                        String mTaskDesc = "mTaskDesc";

                        String s = "1";
                        String alarmStatus = "enabled";
                        String toneUri = "notSelected";
                        String isAlarmSet = "no";

                        // Creating the audio file instance
                        File audio_file = new File(Environment.getExternalStorageDirectory(),"Record");

                        String audio_file_path = audio_file.toString();
                        String uri="file://"+audio_file_path+"/"+mTaskFile;

                        // ListType 1 rows go to the reminder table instead of the contacts table.
                        // The date-time string is split at spaces: with yyyy-MM-dd HH:mm:ss, the
                        // first token becomes mDate and the second mTime. A value without a space
                        // throws ArrayIndexOutOfBoundsException, which is caught below, and that
                        // row is skipped.
                        if(listtype==1) {
                            String mDate = taskReminderDateTime.split(" ")[0];
                            String mTime = taskReminderDateTime.split(" ")[1];

                            ContentValues values = new ContentValues();
                            // Keeps only the file name after the last slash, so a path ending in
                            // /recording/a.3gp gives a.3gp. A path without a slash stays whole,
                            // because lastIndexOf returns -1 and substring then starts at 0.
                            values.put("file", recording_file_path.substring(recording_file_path.lastIndexOf('/') + 1));
                            values.put("task_title", name );
                            values.put("task_desc", notes );

                            values.put("reminder_option", "0");
                            values.put("status",alarmStatus);
                            // Stores the parsed instant as epoch milliseconds in text form, read
                            // in the device's default time zone. A string that does not match the
                            // pattern throws ParseException and skips the row.
                            values.put("task_date_time", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(taskReminderDateTime).getTime()));
                            values.put("date", mDate);
                            values.put("time", mTime);
                            values.put("toneUri", toneUri);
                            values.put("isalarmset", isAlarmSet);
                            String filename =" mTaskFile="+mTaskFile+ " mTaskTitle=" + mTaskTitle + " mTaskDesc=" + mTaskDesc+ " s="+s;
                            filename += " alarmStatus=" + alarmStatus;
                            filename += "S(alarmTime)=" + alarmTime+"mDate="+mDate+"mTime="+mTime+"toneUri="+toneUri+"isAlarmSet"+isAlarmSet;
                            // Shows a toast with the assembled values for every reminder row
                            // imported.
                            Toast.makeText(this, filename, Toast.LENGTH_LONG).show();
                            Log.d("SAVE REMINDER: ", " mTaskFile="+mTaskFile+ " mTaskTitle=" + mTaskTitle + " mTaskDesc=" + mTaskDesc+ " s="+s
                                    + " alarmStatus=" + alarmStatus + " STR(alarmTime)=" + alarmTime+" mDate="+mDate+" mTime="+mTime
                                    +" toneUri="+toneUri+" isAlarmSet="+isAlarmSet);
                            saveReminder(values);
                        }
                        else{
                            Log.v(TAG, "Photo is " + Photo);
                            // Other list types are stored as contacts, using the local media paths
                            // that fetchingAuthData wrote into the XML. The returned row id is
                            // only logged.
                            long contactId = contactsOps.insertMyInfo(lid, name, Phone, Photo, order, sound_name, sound_file_path, recording_name, recording_file_path, notes, type);
                            Log.d("SQL, inserted contact id is ", "" + contactId);
                        }
                    }
                    catch (Exception ec){

                        // Any failure in one row is logged and the loop continues with the next
                        // contact.
                        Log.v(TAG, "Exception is" + ec.getMessage());
                    }
                }
            }

        } catch (Exception e1) {
            Log.v(TAG, "Exception is" + e1.getMessage());
            e1.printStackTrace();
        }
        finally{

            contactsOps.close();
        }
        contactsOps.close();
    }

    /**
     * Creates a new MainTable for each reminder saved. No table handle is kept between rows.
     */
    private void saveReminder(ContentValues values) {
        MainTable rTable=new MainTable(this);
        rTable.save(values);
    }

    /**
     * Fetches the contact JSON array with the stored session and rewrites it as contact_data.xml
     * in the server data directory. It then imports that file and starts DownloadImagesAsyncTask
     * with the photo, sound and recording URLs collected per index. The log shows only whether the
     * token and id are present, not their values.
     */
    void fetchingAuthData(){
        progressDialog=new ProgressDialog(CopyOfSettingsActivity090315_0836.this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // endUrl is read through the handle from onStart, one line before the handle is refreshed.
        // Both point at the same APP_PREFERENCES file.
        endUrl=sp.getString(AppUtility.WEB_DOMAIN,"")+"viewservices55.json";
        sp=getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
        authToken=sp.getString(AppUtils.WEB_ACCESS_TOKEN, "");
        sessionId=sp.getString(AppUtils.WEB_SESSION_ID, "");
        sessionName=sp.getString(AppUtils.WEB_SESSION_NAME, "");
        Log.v(TAG,"Token is "+(authToken==null||authToken.isEmpty()?"missing":"set"));
        Log.v(TAG,"Id is "+(sessionId==null||sessionId.isEmpty()?"missing":"set"));
        Log.v(TAG,"Name is "+sessionName);

        // This JsonArrayRequest constructor takes only a URL and listeners and issues a GET.
        JsonArrayRequest jar=new JsonArrayRequest(endUrl, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.v(TAG, "Response is " + response.toString());
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        AppUtils.APP_SERVER_DATA_DIR);
                if (!mediaStorageDir.exists()){
                    if (!mediaStorageDir.mkdirs()){
                        Log.d("message", "cant create Directory");
                    }
                    else {
                        Log.d("message", "created directory");
                    }
                }

                Log.v(TAG,"No. of Json Objects are "+response.length());
                // The three URL arrays are sized to the response and filled by index, so entry i
                // belongs to JSON object i. An object that fails before a URL is read leaves that
                // slot null.
                String imageURLs[]=new String[response.length()];
                String soundURLs[]=new String[response.length()];
                String recordingURLs[]=new String[response.length()];




                DocumentBuilderFactory docFactory = null;
                DocumentBuilder docBuilder = null;
                try {
                    docFactory = DocumentBuilderFactory.newInstance();
                    docBuilder = docFactory.newDocumentBuilder();

                    // xml file write function start

                    // root elements
                    Document doc = docBuilder.newDocument();

                    // The XML mirrors the JSON: one contact element per object under a
                    // contact_data root, with child elements named after the JSON keys. This lets
                    // import_in_db_web read them back through getValue.
                    Element globalContactDataElement = doc.createElement("contact_data");
                    doc.appendChild(globalContactDataElement);

                    for (int i=0;i<response.length();i++) {


                        // A failure on one object is logged and the loop moves on. The contact
                        // element is attached before its fields, so any elements already added
                        // stay in the document.
                        try {
                            JSONObject jo=response.getJSONObject(i);
                            String title=jo.getString("node_title");
                            Log.v(TAG,"Title is "+title);

                            String image_url=jo.getString("TABLE_CONTACTS_PHOTO");
                            imageURLs[i]=image_url;
                            Log.v(TAG, "Image url is " + image_url);


                            String sound_url=jo.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
                            soundURLs[i]=sound_url;
                            Log.v(TAG, "Sound url is " + sound_url);

                            String recording_url=jo.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
                            recordingURLs[i]=recording_url;
                            Log.v(TAG, "Recording url is " + recording_url);


                            Element contactElement =
                                    doc.createElement("contact");
                            globalContactDataElement.appendChild(contactElement);

                            String TABLE_CONTACTS_LID=jo.getString("TABLE_CONTACTS_LID");
                            Element TABLE_CONTACTS_LID_Element = doc.createElement("TABLE_CONTACTS_LID");
                            TABLE_CONTACTS_LID_Element.appendChild(
                                    doc.createTextNode(TABLE_CONTACTS_LID));
                            contactElement.appendChild(TABLE_CONTACTS_LID_Element);


                            String TABLE_LISTS_NAME=jo.getString("TABLE_LISTS_NAME");
                            Element TABLE_LISTS_NAME_Element = doc.createElement("TABLE_LISTS_NAME");
                            TABLE_LISTS_NAME_Element.appendChild(
                                    doc.createTextNode(TABLE_LISTS_NAME));
                            contactElement.appendChild(TABLE_LISTS_NAME_Element);

                            String TABLE_CONTACTS_NAME=jo.getString("TABLE_CONTACTS_NAME");
                            Element TABLE_CONTACTS_NAME_Element = doc.createElement("TABLE_CONTACTS_NAME");
                            TABLE_CONTACTS_NAME_Element.appendChild(
                                    doc.createTextNode(TABLE_CONTACTS_NAME));
                            contactElement.appendChild(TABLE_CONTACTS_NAME_Element);

                            String TABLE_CONTACTS_PHONE=jo.getString("TABLE_CONTACTS_PHONE");
                            Element TABLE_CONTACTS_PHONE_Element = doc.createElement("TABLE_CONTACTS_PHONE");
                            TABLE_CONTACTS_PHONE_Element.appendChild(
                                    doc.createTextNode(TABLE_CONTACTS_PHONE));
                            contactElement.appendChild(TABLE_CONTACTS_PHONE_Element);

                            // Stores a local path built from the URL's last segment, so a URL
                            // ending in /pics/a.png becomes mediaStorageDir/image/a.png. The
                            // original URL is kept in a separate _URL element.
                            String TABLE_CONTACTS_PHOTO=jo.getString("TABLE_CONTACTS_PHOTO");
                            int lastIndex = TABLE_CONTACTS_PHOTO.lastIndexOf('/');
                            String image_name=mediaStorageDir + "/image/"+TABLE_CONTACTS_PHOTO.substring(lastIndex + 1);
                            Log.v(TAG,"Url is " + TABLE_CONTACTS_PHOTO + ", and photo name is " + image_name);
                            Element TABLE_CONTACTS_PHOTO_Element = doc.createElement("TABLE_CONTACTS_PHOTO");
                            TABLE_CONTACTS_PHOTO_Element.appendChild(
                                    doc.createTextNode(image_name));
                            contactElement.appendChild(TABLE_CONTACTS_PHOTO_Element);

                            // adding url for retrieving image data again
                            Element TABLE_CONTACTS_PHOTO_URL_Element = doc.createElement("TABLE_CONTACTS_PHOTO_URL");
                            TABLE_CONTACTS_PHOTO_URL_Element.appendChild(
                                    doc.createTextNode(TABLE_CONTACTS_PHOTO));
                            contactElement.appendChild(TABLE_CONTACTS_PHOTO_URL_Element);

                            String TABLE_CONTACTS_ORDER=jo.getString("TABLE_CONTACTS_ORDER");
                            Element TABLE_CONTACTS_ORDER_Element = doc.createElement("TABLE_CONTACTS_ORDER");
                            TABLE_CONTACTS_ORDER_Element.appendChild(
                                    doc.createTextNode(TABLE_CONTACTS_ORDER));
                            contactElement.appendChild(TABLE_CONTACTS_ORDER_Element);

                            String TABLE_CONTACTS_SOUND_NAME=jo.getString("TABLE_CONTACTS_SOUND_NAME");
                            Element TABLE_CONTACTS_SOUND_NAME_Element = doc.createElement("TABLE_CONTACTS_SOUND_NAME");
                            TABLE_CONTACTS_SOUND_NAME_Element.appendChild(
                                    doc.createTextNode(TABLE_CONTACTS_SOUND_NAME));
                            contactElement.appendChild(TABLE_CONTACTS_SOUND_NAME_Element);

                            String TABLE_CONTACTS_SOUND_FILE_PATH=jo.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
                            // Sound paths follow the same last-segment rule, placed in the sound
                            // subfolder.
                            int lastIndex_sound = TABLE_CONTACTS_SOUND_FILE_PATH.lastIndexOf('/');
                            String sound_name=mediaStorageDir+"/sound/"+TABLE_CONTACTS_SOUND_FILE_PATH.substring(lastIndex_sound+1);
                            Log.v(TAG,"Url is "+TABLE_CONTACTS_SOUND_FILE_PATH+", and Sound local URL is "+sound_name);
                            Element TABLE_CONTACTS_SOUND_FILE_PATH_Element = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH");
                            TABLE_CONTACTS_SOUND_FILE_PATH_Element.appendChild(
                                    doc.createTextNode(sound_name));
                            contactElement.appendChild(TABLE_CONTACTS_SOUND_FILE_PATH_Element);

                            // adding url for sound file for retrieving data again
                            Element TABLE_CONTACTS_SOUND_FILE_PATH_URL_Element = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH_URL");
                            TABLE_CONTACTS_SOUND_FILE_PATH_URL_Element.appendChild(
                                    doc.createTextNode(TABLE_CONTACTS_SOUND_FILE_PATH));
                            contactElement.appendChild(TABLE_CONTACTS_SOUND_FILE_PATH_URL_Element);

                            String TABLE_CONTACTS_RECORDING_NAME=jo.getString("TABLE_CONTACTS_RECORDING_NAME");
                            Element TABLE_CONTACTS_RECORDING_NAME_Element = doc.createElement("TABLE_CONTACTS_RECORDING_NAME");
                            TABLE_CONTACTS_RECORDING_NAME_Element.appendChild(
                                    doc.createTextNode(TABLE_CONTACTS_RECORDING_NAME));
                            contactElement.appendChild(TABLE_CONTACTS_RECORDING_NAME_Element);


                            String TABLE_CONTACTS_RECORDING_FILE_PATH=jo.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
                            // Recording paths follow the same rule, placed in the recording
                            // subfolder.
                            int lastIndex_recording = TABLE_CONTACTS_RECORDING_FILE_PATH.lastIndexOf('/');
                            String recording_name=mediaStorageDir+"/recording/"+TABLE_CONTACTS_RECORDING_FILE_PATH.substring(lastIndex_recording + 1);
                            Log.v(TAG,"Url is "+TABLE_CONTACTS_RECORDING_FILE_PATH+", and Recording local URL is "+recording_name);
                            Element TABLE_CONTACTS_RECORDING_FILE_PATH_Element = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH");
                            TABLE_CONTACTS_RECORDING_FILE_PATH_Element.appendChild(
                                    doc.createTextNode(recording_name));
                            contactElement.appendChild(TABLE_CONTACTS_RECORDING_FILE_PATH_Element);

                            // add element for recording path here also
                            Element TABLE_CONTACTS_RECORDING_FILE_PATH_URL_Element = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH_URL");
                            TABLE_CONTACTS_RECORDING_FILE_PATH_URL_Element.appendChild(
                                    doc.createTextNode(TABLE_CONTACTS_RECORDING_FILE_PATH));
                            contactElement.appendChild(TABLE_CONTACTS_RECORDING_FILE_PATH_URL_Element);


                            String TABLE_CONTACTS_NOTES=jo.getString("TABLE_CONTACTS_NOTES");
                            Element TABLE_CONTACTS_NOTES_Element = doc.createElement("TABLE_CONTACTS_NOTES");
                            TABLE_CONTACTS_NOTES_Element.appendChild(
                                    doc.createTextNode(TABLE_CONTACTS_NOTES));
                            contactElement.appendChild(TABLE_CONTACTS_NOTES_Element);
                            // The type is written as the constant 0 for every contact; it is not
                            // read from the JSON.
                            Element TABLE_CONTACTS_TYPE_Element = doc.createElement("TABLE_CONTACTS_TYPE");
                            TABLE_CONTACTS_TYPE_Element.appendChild(
                                    doc.createTextNode("0"));
                            contactElement.appendChild(TABLE_CONTACTS_TYPE_Element);


                            String Body=jo.getString("Body");
                            Element Body_Element = doc.createElement("Body");
                            Body_Element.appendChild(
                                    doc.createTextNode(Body));
                            contactElement.appendChild(Body_Element);

                            String ListType=jo.getString("ListType");
                            Element ListType_Element = doc.createElement("ListType");
                            ListType_Element.appendChild(
                                    doc.createTextNode(ListType));
                            contactElement.appendChild(ListType_Element);

                            String TaskReminderDateTime=jo.getString("TaskReminderDateTime");
                            Element TaskReminderDateTime_Element = doc.createElement("TaskReminderDateTime");
                            TaskReminderDateTime_Element.appendChild(
                                    doc.createTextNode(TaskReminderDateTime));
                            contactElement.appendChild(TaskReminderDateTime_Element);


                            String TaskReminderTitle=jo.getString("Task Reminder Title");
                            Element TaskReminderTitle_Element = doc.createElement("Task Reminder Title");
                            TaskReminderTitle_Element.appendChild(
                                    doc.createTextNode(TaskReminderTitle));
                            contactElement.appendChild(TaskReminderTitle_Element);


                    }
                    catch(Exception ec) {
                        Log.v(TAG, "Exception is " + ec.getMessage());
                    }
                }

                // write the content into xml file
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();


                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

                    DOMSource source = new DOMSource(doc);


                // createNewFile runs only when the file is missing. StreamResult then writes over
                // any existing content, so each fetch replaces the previous file.
                File file = new File(mediaStorageDir.getPath(), "contact_data.xml");
                if(!file.exists()){
                    file.createNewFile();
                }

                StreamResult result = new StreamResult(file);

                transformer.transform(source, result);

                System.out.println("File saved!");
                // The import runs synchronously inside the response callback, on the main thread,
                // and reads back the file just written.
                import_in_db_web();

            } catch (ParserConfigurationException pce) {
                pce.printStackTrace();
            } catch (TransformerException tfe) {
                tfe.printStackTrace();
            } catch (Exception e) {
                // other failures are ignored
            }
                // These lines sit after the try, so the download task starts even when building or
                // importing the XML failed. The dialog is hidden rather than cancelled and is
                // passed to the task along with the three URL arrays.
                progressDialog.hide();
                DownloadImagesAsyncTask dasync=new DownloadImagesAsyncTask(CopyOfSettingsActivity090315_0836.this,imageURLs,soundURLs,recordingURLs,progressDialog );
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String setCookie="Drupal.tableDrag.showWeight=0; has_js=1;"+sessionName+"="+sessionId+";";
                Log.v(TAG, "SetCookie string is prepared for " + sessionName);
                headers.put("cookie", setCookie);
                headers.put("X-CSRF-Token", authToken);
                return headers;
            }
        };
        // Uses the same 5000 ms, one-retry policy as the login request.
        jar.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));



        AppController.getInstance().addToRequestQueue(jar);

    }



    /**
     * Loads sample data from two bundled assets in the same list-then-contact order as the web
     * import. contactlistdata.xml supplies contact_list entries with their own list id, name and
     * type. contactdata.xml then supplies contacts whose photo, sound and recording paths are
     * prefixed with the asset base URI. Unlike the web import, every contact goes to the contacts
     * table; there is no reminder branch.
     */
    void import_in_db(){

        // Prefix that turns asset-relative names into URIs; a photo entry img/a.png is stored as
        // this base followed by img/a.png.
        String base_uri = "file:///android_asset/"; // URI of the assets folder

        ListTableOperations lto=new ListTableOperations(this);
        lto.open();
        try {
            XmlPullParserFactory pullParserFactory=XmlPullParserFactory.newInstance();
            XmlPullParser parser=pullParserFactory.newPullParser();
            InputStream is =getApplicationContext().getAssets().open("contactlistdata.xml");
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);
            parser.setInput(is, null);
            DocumentBuilderFactory dbFactory=DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder=dbFactory.newDocumentBuilder();
            Document doc=dBuilder.parse(is);
            Element element=doc.getDocumentElement();
            element.normalize();

            NodeList nList=doc.getElementsByTagName("contact_list");

            // List fields are trimmed before parsing, so whitespace around values in the asset
            // does not make Long.parseLong fail.
            for(int i=0;i<nList.getLength();i++){
                Node node=nList.item(i);
                if(node.getNodeType()==Node.ELEMENT_NODE){
                    Element element2=(Element)node;
                    String lid= getValue("TABLE_LISTS_ID",element2).trim();
                    String lname=getValue("TABLE_LISTS_NAME",element2).trim();
                    String ltype=getValue("TABLE_LISTS_TYPE",element2).trim();
                    try {
                        ListObject lo=new ListObject();
                        lo.setId(Long.parseLong(lid));
                        lo.setName(lname);
                        lo.setType(Long.parseLong(ltype));
                        lto.insertSampleListData(lo);
                        // Uses the same default-list mapping as the web import: ltype 1 to 6
                        // selects setDefaultListLT1 to setDefaultListLT6, and any other value is
                        // ignored.
                        if(first_time){
                            if(Long.parseLong(ltype)==1) {
                                pm.setDefaultListLT1(Long.parseLong(lid));
                            }
                            else if(Long.parseLong(ltype)==2) {
                                pm.setDefaultListLT2(Long.parseLong(lid));
                            }
                            else if(Long.parseLong(ltype)==3) {
                                pm.setDefaultListLT3(Long.parseLong(lid));
                            }
                            else if(Long.parseLong(ltype)==4) {
                                pm.setDefaultListLT4(Long.parseLong(lid));
                            }
                            else if(Long.parseLong(ltype)==5) {
                                pm.setDefaultListLT5(Long.parseLong(lid));
                            }
                            else if(Long.parseLong(ltype)==6) {
                                pm.setDefaultListLT6(Long.parseLong(lid));
                            }
                        }
                    }
                    catch(Exception ex){

                    }

                }
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            lto.close();
        }
        lto.close();


        // Lists added, now add contacts
        ContactsTableOperations contactsOps=new ContactsTableOperations(this);
        contactsOps.open();
        try {
            contactsOps.open();
            // Contacts come from a separate asset. Each contact's TABLE_CONTACTS_LID refers to a
            // list id inserted in the first pass.
            InputStream is =getResources().getAssets().open("contactdata.xml");

            DocumentBuilderFactory dbFactory=DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder=dbFactory.newDocumentBuilder();
            Document doc=dBuilder.parse(is);
            Element element=doc.getDocumentElement();
            element.normalize();

            NodeList nList=doc.getElementsByTagName("contact");

            for(int i=0;i<nList.getLength();i++){
                Node node=nList.item(i);
                if(node.getNodeType()==Node.ELEMENT_NODE){
                    Element element2=(Element)node;
                    long lid= Long.parseLong(getValue("TABLE_CONTACTS_LID",element2).trim());
                    String name= getValue("TABLE_CONTACTS_NAME",element2).trim();
                    String Phone=getValue("TABLE_CONTACTS_PHONE",element2).trim();
                    // Photo, sound and recording paths are prefixed with the asset base, while
                    // names, phone and notes are stored as trimmed text.
                    String Photo=base_uri+getValue("TABLE_CONTACTS_PHOTO",element2).trim();
                    long order=Long.parseLong(getValue("TABLE_CONTACTS_ORDER",element2).trim());

                    String sound_name= getValue("TABLE_CONTACTS_SOUND_NAME",element2).trim();
                    String sound_file_path=base_uri+getValue("TABLE_CONTACTS_SOUND_FILE_PATH",element2).trim();


                    String recording_name= getValue("TABLE_CONTACTS_RECORDING_NAME",element2).trim();
                    String recording_file_path=base_uri+getValue("TABLE_CONTACTS_RECORDING_FILE_PATH",element2).trim();
                    String notes=getValue("TABLE_CONTACTS_NOTES",element2).trim();
                    String type=getValue("TABLE_CONTACTS_TYPE",element2).trim();

                    try {
                        Log.v(TAG,"Name is "+name+", lid is "+lid+", Phone is "+Phone+", Photo is "+Photo+", order is "+order+", sound name is "+sound_name+", sound path is "+sound_file_path+", recording name is "+recording_name+", recording path is "+recording_file_path);
                        // A failing insert is logged and skipped so the remaining contacts still
                        // load. The returned row id is only logged.
                        long contactId=contactsOps.insertMyInfo(lid, name, Phone, Photo, order,sound_name,sound_file_path,recording_name,recording_file_path,notes,type);
                        Log.d("SQL, inserted contact id is ",""+contactId);
                    }
                    catch (Exception ex){
                        Log.v(TAG,"Exception is"+ex.getMessage());
                    }
                }
            }

        }
        catch(Exception ex){
            Log.v(TAG,"Exception is"+ex.getMessage());
            ex.printStackTrace();
        }
        finally{

            contactsOps.close();
        }
        contactsOps.close();
    }
}
