/*
 * Turns incoming cloud push messages into one of two outcomes: a user notification, or a silent
 * download of web content into the local database. onHandleIntent throttles messages and passes a
 * text to sendNotification, which reads the auto-update preference. When that preference is set,
 * it chains loginWeb, then fetchingAuthDatawithlistinitialization, then import_in_db_web and a
 * media download, each step starting from the previous one's Volley callback. Otherwise it stores
 * flags for the app and posts a notification. sendNotification must run first, because it sets the
 * shared fields sharedPreferences, mContext and mypm that the later steps read.
 */
package com.solrerel.mobilepremium.app.pushnotification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.taskreminder.db.DBHelper;
import com.solrerel.mobilepremium.app.taskreminder.db.MainTable;
import com.solrerel.mobilepremium.app.launcher.ReminderManager;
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
import com.google.android.gms.gcm.GoogleCloudMessaging;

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

public class GcmIntentService extends IntentService {
    /**
     * Fetched again on each notification, so it is never used before sendNotification assigns it.
     */
    private NotificationManager mNotificationManager;
    String TAG = "GcmIntentService";
    /**
     * Serves as both the PendingIntent request code and the notification id; nothing in this class
     * changes it, so each notification replaces the previous one.
     */
    static int notification_id = 0;
    /**
     * Notification channel id, registered on Android O and later before any notification is posted
     * to it.
     */
    static final String CHANNEL_ID = "messages";
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Extras of the intent being handled; onHandleIntent overwrites them for every intent.
     */
    Bundle extras;
    /**
     * Static, so the throttle window lasts as long as the process and applies across all instances
     * of the service; it starts at 0, so the first message always passes.
     */
    static long lastNotificationTimeStamp = 0;
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG,"In onHandleIntent");
        extras = intent.getExtras();
        long currentNotificationTimeStamp =System.currentTimeMillis();

        // Messages that arrive within 5000 ms of the last accepted one are dropped, and a dropped
        // message does not move the window. Example: accepted at 1000 ms, a message at 4000 ms
        // gives 3000 ≤ 5000 and is skipped, while one at 6500 ms gives 5500 > 5000 and is handled.
        if(currentNotificationTimeStamp-lastNotificationTimeStamp>(1000*5)) {
            lastNotificationTimeStamp = currentNotificationTimeStamp;
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // getMessageType classifies the intent, so error, deleted and ordinary payloads can be
            // told apart below.
            String messageType = gcm.getMessageType(intent);

            // An intent with no extras carries nothing to show or act on, so none of the three
            // branches runs.
            if (!extras.isEmpty()) {
                Log.v(TAG, "Extras are not empty");


                    // All three message types go through the same sendNotification path; only the
                    // prefix of the text differs, and any other message type is ignored.
                    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                        sendNotification("Send error: " + extras.toString());
                    } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                        sendNotification("Deleted messages on server: " + extras.toString());
                    } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                        sendNotification("Received: " + extras.toString());
                        Log.i(TAG, "Received: " + extras.toString());
                    }

            }

        }
        // Runs for every intent, including throttled and empty ones, so the receiver's wakeful
        // hand-off is always completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Chooses between an automatic content refresh and a user notification, based on
     * AUTO_WEB_UPDATE_CONTENT, which defaults to false.
     */
    private void sendNotification(String msg) {


        // These three assignments fill the shared fields that loginWeb, initialize_lists_in_db and
        // saveReminder read later, so they must come before loginWeb is called.
        sharedPreferences = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
        mContext = this;
        mypm = new PrefManager(this);
        if(sharedPreferences.getBoolean(AppUtility.AUTO_WEB_UPDATE_CONTENT, false)) {
            Log.i(TAG,"Inside sendNotification: "+msg);
            // Starts the asynchronous login chain; this method returns before any network work
            // finishes.
            loginWeb();
        }
        else
        {
            Log.i(TAG,"Inside else sendNotification: "+msg);
            // These flags ask the app to show its web-update dialog later; commit writes them
            // synchronously before the notification appears.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(AppUtility.WEB_UPDATE_CONTENT,true);
            editor.putBoolean(AppUtility.SHOW_WEB_UPDATE_DIALOG,true);
            editor.commit();

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26 on; calling this again with the same id does not add
            // a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }
            // FLAG_UPDATE_CURRENT replaces the "msg" extra of an existing PendingIntent with the
            // same request code, so a tap opens NotificationShowingActivity with the newest text;
            // FLAG_IMMUTABLE stops other apps from changing the intent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, notification_id,
                    new Intent(this, NotificationShowingActivity.class).putExtra("msg", msg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // BigTextStyle lets the full message be expanded, and setAutoCancel removes the
            // notification once it is tapped.
            builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(msg)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            mNotificationManager.notify(notification_id, builder.build());



        }


    }
    /**
     * Builder of the last posted notification, kept as a field and rebuilt on each call.
     */
    NotificationCompat.Builder builder;
    /**
     * The session fields below are loaded from preferences just before the data request, so that
     * its header callback can read them.
     */
    String sessionId;
    String sessionName;
    String authToken;
    String endUrl;
    String loginUrl;
    /**
     * Replaced in loginWeb and again in the fetch step; the response and error callbacks of each
     * request cancel it.
     */
    ProgressDialog progressDialog;
    private Context mContext;
    /**
     * Returns the text of the first child node of the first element named tag, or "" when that
     * element has no children. When the tag is absent, item(0) is null and a NullPointerException
     * reaches the caller. Example: for <TABLE_LISTS_NAME>Work</TABLE_LISTS_NAME> the result is
     * "Work"; for an empty <TABLE_LISTS_NAME/> it is "".
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node == null ? "" : node.getNodeValue();
    }

    /**
     * Downloads the authenticated JSON array of contacts, converts it into contact_data.xml on
     * external storage, imports that file into the database, and then starts the media download.
     * It relies on loginWeb having stored the token and session values, and on sendNotification
     * having set sharedPreferences.
     */
    void fetchingAuthDatawithlistinitialization()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Reads the field set in sendNotification; the URL is WEB_DOMAIN and WEB_URL joined with
        // no separator, followed by ".json".
        endUrl = sharedPreferences.getString(AppUtility.WEB_DOMAIN,"") + sharedPreferences.getString(AppUtility.WEB_URL,"") + ".json";

        Log.v(TAG,"Web Url is - "+endUrl);
        sharedPreferences = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
        authToken = sharedPreferences.getString(AppUtils.WEB_ACCESS_TOKEN,"");
        sessionId = sharedPreferences.getString(AppUtils.WEB_SESSION_ID,"");
        sessionName = sharedPreferences.getString(AppUtils.WEB_SESSION_NAME,"");
        Log.v(TAG,"Token is "+(authToken.isEmpty() ? "empty" : "set"));
        Log.v(TAG,"Id is "+(sessionId.isEmpty() ? "empty" : "set"));
        Log.v(TAG,"Name is "+sessionName);
        // The listener, the error listener and the header override below all run later, on
        // Volley's callback thread.
        JsonArrayRequest jar = new JsonArrayRequest(endUrl, new Response.Listener<JSONArray>() {


            @Override
            public void onResponse(JSONArray response) {
                Log.v(TAG,"Response is "+response.toString());
                progressDialog.cancel();

                // The directory is kept as a File and is later concatenated with strings, which
                // uses its path text.
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        AppUtils.APP_SERVER_DATA_DIR);

                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Log.d("message", "cant create Directory");

                    } else {
                        Log.d("message", "created directory");

                    }

                }
                Log.v(TAG,"No. of Json Objects are "+response.length());
                // Each array has one slot per JSON object; an object whose fields fail to read
                // before its slot is assigned leaves a null entry for DownloadImagesAsyncTask.
                String imageURLs[] = new String[response.length()];
                String soundURLs[] = new String[response.length()];
                String recordingURLs[] = new String[response.length()];
                try {
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

                    Document doc = docBuilder.newDocument();
                    Element globalContactDataElement = doc.createElement("contact_data");
                    doc.appendChild(globalContactDataElement);


                        // Sample, default and web-default lists are cleared, along with all
                        // reminders, before the lists are reloaded from the bundled asset, so
                        // every refresh starts from the same base.
                        deleteSampleDataInDb();
                        initialize_lists_in_db();
                        // Each object becomes one <contact> element; a missing required key throws
                        // JSONException, which the catch below logs before moving on to the next
                        // object.
                        for(int i=0;i<response.length();i++) {
                            try {
                                JSONObject jo = response.getJSONObject(i);
                                String image_url =   jo.getString("TABLE_CONTACTS_PHOTO");
                                imageURLs[i] = image_url;
                                Log.v(TAG,"Image url is "+image_url);
                                String sound_url =   jo.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
                                soundURLs[i] = sound_url;
                                Log.v(TAG,"Sound url is "+sound_url);
                                String recording_url =   jo.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
                                recordingURLs[i] = recording_url;
                                Log.v(TAG,"Recording url is "+recording_url);

                                // The element is attached before its fields are read, so an object
                                // that fails partway through still leaves a partial <contact> in
                                // the document.
                                Element contactElement = doc.createElement("contact");
                                globalContactDataElement.appendChild(contactElement);

                                String lid   =   jo.getString("TABLE_CONTACTS_LID");
                                Element lidElement = doc.createElement("TABLE_CONTACTS_LID");
                                lidElement.appendChild(doc.createTextNode(lid));
                                contactElement.appendChild(lidElement);

                                String tablelistsname   =   jo.getString("TABLE_LISTS_NAME");
                                Element tablelistsnameElement = doc.createElement("TABLE_LISTS_NAME");
                                tablelistsnameElement.appendChild(doc.createTextNode(tablelistsname));
                                contactElement.appendChild(tablelistsnameElement);

                                String name   =   jo.getString("TABLE_CONTACTS_NAME");
                                Element nameElement = doc.createElement("TABLE_CONTACTS_NAME");
                                nameElement.appendChild(doc.createTextNode(name));
                                contactElement.appendChild(nameElement);

                                String phone   =   jo.getString("TABLE_CONTACTS_PHONE");
                                Element phoneElement = doc.createElement("TABLE_CONTACTS_PHONE");
                                phoneElement.appendChild(doc.createTextNode(phone));
                                contactElement.appendChild(phoneElement);

                                String photo   =   jo.getString("TABLE_CONTACTS_PHOTO");
                                String fname;
                                // Keeps only the text after the last '/'. Example: a value ending
                                // in /pics/a.png gives a local path of the data directory plus
                                // "/image/a.png". With no '/', lastIndexOf returns -1 and
                                // substring(0) keeps the whole value.
                                int lastIndex = photo.lastIndexOf('/');

                                fname = mediaStorageDir + "/image/" + photo.substring(lastIndex + 1);
                                //This is the reconstructed local name of the image.

                                Log.v(TAG, "Url is " + photo + ", and photo name is " + fname);
                                // The local path and the original URL are both stored, as
                                // TABLE_CONTACTS_PHOTO and TABLE_CONTACTS_PHOTO_URL.
                                Element photoElement = doc.createElement("TABLE_CONTACTS_PHOTO");
                                photoElement.appendChild(doc.createTextNode(fname));
                                contactElement.appendChild(photoElement);



                                Element photoUrlElement = doc.createElement("TABLE_CONTACTS_PHOTO_URL");
                                photoUrlElement.appendChild(doc.createTextNode(photo));
                                contactElement.appendChild(photoUrlElement);


                                String order   =   jo.getString("TABLE_CONTACTS_ORDER");
                                Element orderElement = doc.createElement("TABLE_CONTACTS_ORDER");
                                orderElement.appendChild(doc.createTextNode(order));
                                contactElement.appendChild(orderElement);


                                String soundname   =   jo.getString("TABLE_CONTACTS_SOUND_NAME");

                                Element soundnameElement = doc.createElement("TABLE_CONTACTS_SOUND_NAME");
                                soundnameElement.appendChild(doc.createTextNode(soundname));
                                contactElement.appendChild(soundnameElement);


                                String soundpath   =   jo.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
                                lastIndex = soundpath.lastIndexOf('/');

                                // Uses the same last-segment rule as the photo, placed under the
                                // "sound" subdirectory.
                                fname = mediaStorageDir + "/sound/" + soundpath.substring(lastIndex + 1);

                                Log.v(TAG, "Url is " + soundpath + ", and Sound local URL is " + fname);
                                Element soundFilePathElement = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH");
                                soundFilePathElement.appendChild(doc.createTextNode(fname));
                                contactElement.appendChild(soundFilePathElement);

                                Element soundFilePathUrlElement = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH_URL");
                                soundFilePathUrlElement.appendChild(doc.createTextNode(soundpath));
                                contactElement.appendChild(soundFilePathUrlElement);


                                String recordingName   =   jo.getString("TABLE_CONTACTS_RECORDING_NAME");
                                Element recordingNameElement = doc.createElement("TABLE_CONTACTS_RECORDING_NAME");
                                recordingNameElement.appendChild(doc.createTextNode(recordingName));
                                contactElement.appendChild(recordingNameElement);

                                String recordingpath   =   jo.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
                                lastIndex = recordingpath.lastIndexOf('/');

                                // Uses the same last-segment rule, under the "recording"
                                // subdirectory; import_in_db_web later takes the bare file name
                                // from this path for reminders.
                                fname = mediaStorageDir + "/recording/" + recordingpath.substring(lastIndex + 1);

                                Log.v(TAG, "Url is " + recordingpath + ", and Recording local URL is " + fname);
                                Element recordingFilePathElement = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH");
                                recordingFilePathElement.appendChild(doc.createTextNode(fname));
                                contactElement.appendChild(recordingFilePathElement);

                                Element recordingFilePathUrlElement = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH_URL");
                                recordingFilePathUrlElement.appendChild(doc.createTextNode(recordingpath));
                                contactElement.appendChild(recordingFilePathUrlElement);

                                String notes   =   jo.getString("TABLE_CONTACTS_NOTES");
                                Element notesElement = doc.createElement("TABLE_CONTACTS_NOTES");
                                notesElement.appendChild(doc.createTextNode(notes));
                                contactElement.appendChild(notesElement);
                                // Every contact built from the web response gets type "0"; no
                                // value from the JSON is used here.
                                Element typeElement = doc.createElement("TABLE_CONTACTS_TYPE");
                                typeElement.appendChild(doc.createTextNode("0"));
                                contactElement.appendChild(typeElement);


                                String listType   =   jo.getString("ListType");
                                Element listTypeElement = doc.createElement("ListType");
                                listTypeElement.appendChild(doc.createTextNode(listType));
                                contactElement.appendChild(listTypeElement);

                                String TaskReminderRepeatPeriod   =   jo.getString("TaskReminderRepeatPeriod");
                                Element TaskReminderRepeatPeriodElement = doc.createElement("TaskReminderRepeatPeriod");
                                TaskReminderRepeatPeriodElement.appendChild(doc.createTextNode(TaskReminderRepeatPeriod));
                                contactElement.appendChild(TaskReminderRepeatPeriodElement);

                                // The reminder fields have their own catch, so a contact without
                                // TaskReminderDateTime or TaskReminderTitle still keeps the
                                // elements already added; that contact's TaskReminderDateTime
                                // element is then missing.
                                try {
                                    String TaskReminderDateTime = jo.getString("TaskReminderDateTime");
                                    // Defaults to "0" when the text does not match the pattern.
                                    // Import then reads it as millisecond 0, which is in the past,
                                    // so repeating reminders are rolled forward from there.
                                    String mytime="0";
                                    try{
                                        // The pattern is parsed in the device's default time zone,
                                        // and the result is stored as epoch milliseconds in text
                                        // form.
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date parsedDate = formatter.parse(TaskReminderDateTime);
                                        Timestamp timestamp = new java.sql.Timestamp(parsedDate.getTime());
                                        mytime = timestamp.getTime()+"";
                                        Log.d(TAG,"TimeStamp is - "+timestamp.getTime());
                                    }catch(Exception e)
                                    {
                                        Log.v(TAG,"TimeString exception is - "+e.getMessage());
                                    }
                                    Element TaskReminderDateTimeElement = doc.createElement("TaskReminderDateTime");
                                    TaskReminderDateTimeElement.appendChild(doc.createTextNode(mytime));
                                    contactElement.appendChild(TaskReminderDateTimeElement);

                                    String TaskReminderTitle = jo.getString("TaskReminderTitle");
                                    Element TaskReminderTitleElement = doc.createElement("TaskReminderTitle");
                                    TaskReminderTitleElement.appendChild(doc.createTextNode(TaskReminderTitle));
                                    contactElement.appendChild(TaskReminderTitleElement);
                                }catch(Exception e)
                                {
                                    Log.v(TAG,"Exception is "+e.getMessage());
                                }

                            }
                            catch(Exception e)
                            {
                                Log.v(TAG,"Exception is "+e.getMessage());
                            }
                        }

                    // Runs after the loop even when some objects failed, so the file always holds
                    // whatever contacts were built.
                    try {
                        // write the content into xml file
                        TransformerFactory transformerFactory = TransformerFactory.newInstance();
                        Transformer transformer = transformerFactory.newTransformer();
                        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                        // Requests a two-space indent, where the transformer supports this output
                        // property.
                        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                        DOMSource source = new DOMSource(doc);


                        // transform writes into the file and overwrites any earlier contents;
                        // createNewFile is needed only when the file does not exist yet.
                        File xmlFile = new File(mediaStorageDir.getPath(), "contact_data.xml");
                        if(!xmlFile.exists()) {
                            xmlFile.createNewFile();
                        }

                        // For Output XML

                        StreamResult result = new StreamResult(xmlFile);
                        transformer.transform(source, result);

                        System.out.println("File saved!");
                    }catch(TransformerException tfe)
                    {
                        tfe.printStackTrace();
                    }



                }
                catch(ParserConfigurationException pce)
                {
                    pce.printStackTrace();
                }
                catch(Exception e)
                {
                    // Any other failure still falls through to the import below
                }
                // import_in_db_web runs synchronously, so the database import finishes before the
                // download task is started.
                progressDialog.hide();
                import_in_db_web();
                // a service has no window: the download runs with a dialog that is never shown
                DownloadImagesAsyncTask dasync = new DownloadImagesAsyncTask(mContext, imageURLs, soundURLs, recordingURLs, new ProgressDialog(mContext) {
                    @Override
                    public void show() {
                    }
                });
                // Downloads use the URL arrays filled above, which are separate from the local
                // paths written into the XML.
                dasync.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing is imported or downloaded; only the dialog is cancelled.
                Log.v(TAG,error.toString());
                error.printStackTrace();
                Log.v(TAG,""+error.getMessage());
                progressDialog.cancel();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds the session cookie from sessionName=sessionId, placed after two fixed
                // pairs, and sends the stored token in the X-CSRF-Token header; all three values
                // came from the login response.
                Map<String,String> params = new HashMap<String,String>();

                String cookieString="Drupal.tableDrag.showWeight=0; has_js=1;"+sessionName+"="+sessionId+";";

                // Logs the cookie layout with the session value replaced, so that the id itself
                // does not reach the log.
                Log.v(TAG,"SetCookie string is -Drupal.tableDrag.showWeight=0; has_js=1;"+sessionName+"=<hidden>;");
                params.put("cookie",cookieString);
                params.put("X-CSRF-Token",authToken);
                return params;
            }
        };
        // 5000 ms timeout with one retry; a backoff multiplier of 1.0 keeps the retry timeout at
        // 5000 ms.
        jar.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f));

        AppController.getInstance().addToRequestQueue(jar);
    }

    /**
     * Set in sendNotification; initialize_lists_in_db stores default list ids through it.
     */
    PrefManager mypm;
    /**
     * Date and time text of the last reminder processed by import_in_db_web, used as the starting
     * "date" and "time" values.
     */
    String mDate;
    String mTime;
    /**
     * Loads the list definitions from the bundled webdata.xml asset into the list table and
     * records, for each list type, which list is the default.
     */
    void initialize_lists_in_db()
    {

        ListTableOperations lto = new ListTableOperations(GcmIntentService.this);
        lto.open();
        try {


                // Read from the APK's assets rather than from the server, so the same lists are
                // restored on every refresh.
                InputStream is = getResources().getAssets().open("webdata.xml");

                DocumentBuilderFactory dbFactory   = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder           = dbFactory.newDocumentBuilder();

                Document doc = dBuilder.parse(is);
                Element doc_element = doc.getDocumentElement();
                // normalize merges adjacent text nodes so that getValue sees each value as a
                // single first child.
                doc_element.normalize();

                NodeList nList = doc.getElementsByTagName("contact_list");
                int pos = 0;
                try {
                    while(pos<nList.getLength()) {
                        //Our first task is to insert data into the list tables
                        Node n = nList.item(pos);
                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                            Element e = (Element) n;
                            //get all items and insert into database and set corresponding list to default
                            String lid = getValue("TABLE_LISTS_ID", e).trim();
                            String lname = getValue("TABLE_LISTS_NAME", e).trim();
                            String ltype = getValue("TABLE_LISTS_TYPE", e).trim();

                            // This inner catch covers only a non-numeric id or type, which drops
                            // that entry alone; getValue failures above escape to the outer catch.
                            try {
                                ListObject lo = new ListObject();
                                lo.setId(Long.parseLong(lid));
                                lo.setName(lname);
                                lo.setType(Long.parseLong(ltype));


                                //add to db
                                lto.insertSampleListData(lo);

                                // Types 1 through 6 each map to their own default-list setter; any
                                // other type inserts the list without changing a default. A later
                                // entry with the same type overrides an earlier one.
                                if(Long.parseLong(ltype) == 1)
                                {
                                    mypm.setDefaultListLT1(Long.parseLong(lid));
                                }
                                else
                                {
                                    if(Long.parseLong(ltype) == 2)
                                    {
                                        mypm.setDefaultListLT2(Long.parseLong(lid));
                                    }
                                    else if(Long.parseLong(ltype) == 3)
                                    {
                                        mypm.setDefaultListLT3(Long.parseLong(lid));
                                    }else if(Long.parseLong(ltype) == 4)
                                    {
                                        mypm.setDefaultListLT4(Long.parseLong(lid));

                                    }else if(Long.parseLong(ltype) == 5)
                                    {
                                        mypm.setDefaultListLT5(Long.parseLong(lid));
                                    }else if(Long.parseLong(ltype) == 6)
                                    {
                                        mypm.setDefaultListLT6(Long.parseLong(lid));
                                    }

                                }
                            }
                            catch(Exception e1)
                            {}
                        }
                        pos++;
                    }
                }
                catch(Exception e)
                {
                    // A malformed list entry stops reading the remaining entries
                }


        }
        catch(Exception e)
        {
            lto.close();
            e.printStackTrace();
        }
        finally{
            // The list table is closed on both the success and the failure path.
            lto.close();
        }

        lto.close();
    }

    /**
     * Posts the stored username and password to WEB_DOMAIN followed by "user/login.json", saves
     * the returned token and session, then starts the data fetch. Both requests are asynchronous,
     * so this method returns immediately.
     */
    void loginWeb() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);



        // WEB_DOMAIN is joined directly with the path, so it must already end with '/'.
        loginUrl = sharedPreferences.getString(AppUtility.WEB_DOMAIN,"") + "user/login.json";
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, loginUrl, null, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    sharedPreferences =  getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
                    // Each getString throws JSONException when a key is missing; the catch below
                    // then logs it and the data fetch never starts.
                    String token =   response.getString("token");
                    String sessid =   response.getString("sessid");
                    String session_name =   response.getString("session_name");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(AppUtils.WEB_ACCESS_TOKEN,token);
                    editor.putString(AppUtils.WEB_SESSION_ID,sessid);
                    editor.putString(AppUtils.WEB_SESSION_NAME,session_name);
                    // Committed before the fetch is started, because
                    // fetchingAuthDatawithlistinitialization reads these three values back from
                    // preferences.
                    editor.commit();

                    Log.v(TAG,"Response is "+(token.isEmpty() ? "empty token" : "token received"));
                    progressDialog.cancel();
                    fetchingAuthDatawithlistinitialization();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG,error.toString());
                Log.v(TAG,""+error.getMessage());
                progressDialog.cancel();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String,String> params = new HashMap<String, String>();

                // The body below is form-encoded, and this header tells the server so.
                params.put("Content-Type","application/x-www-form-urlencoded");

                return params;
            }

            @Override
            public byte[] getBody() {
                // HashMap order is unspecified, so username and password may appear in either
                // order; the server reads them by name.
                Map<String,String> params = new HashMap<String, String>();
                String userName = sharedPreferences.getString(AppUtility.WEB_USER_NAME,"");
                String userPassword = sharedPreferences.getString(AppUtility.WEB_USER_PASSWORD,"");

                params.put("username",userName);
                params.put("password",userPassword);
                StringBuilder encodedParams = new StringBuilder();
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    encodedParams.append(entry.getKey());
                    encodedParams.append('=');
                    try {
                        // Values are form-encoded so that '&', '=' or '+' in them survive
                        encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    } catch (UnsupportedEncodingException uee) {
                        encodedParams.append(entry.getValue());
                    }
                    if (iterator.hasNext()) {
                        encodedParams.append('&');
                    }
                }
                // Uses the platform default charset; after URL encoding the text is ASCII, so the
                // bytes are the same under any ASCII-compatible charset.
                return encodedParams.toString().getBytes();
            }
        };
        jor.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f));

        AppController.getInstance().addToRequestQueue(jor);
    }

    /**
     * Reads contact_data.xml back from external storage. Entries with ListType 1 become task
     * reminders and may schedule alarms; all other entries become contact rows.
     */
    void import_in_db_web()
    {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                AppUtils.APP_SERVER_DATA_DIR);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("message", "cant create Directory");

            } else {
                Log.d("message", "created directory");

            }

        }

        // This is the file written by fetchingAuthDatawithlistinitialization; if it is missing,
        // FileInputStream throws and the outer catch logs the failure and closes the table.
        File xmlFile = new File(mediaStorageDir.getPath(), "contact_data.xml");
        ContactsTableOperations ctd = new ContactsTableOperations(this);
        ctd.open();
        try{
            ctd.open();
            InputStream is = new BufferedInputStream(new FileInputStream(xmlFile));
            DocumentBuilderFactory dbFactory   = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder           = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            Element doc_element = doc.getDocumentElement();
            doc_element.normalize();
            NodeList nList = doc.getElementsByTagName("contact");

            int pos = 0;
            while(pos<nList.getLength()) {
                try {
                    Node n = nList.item(pos);
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) n;
                        // A non-numeric lid, order or ListType throws inside this try, and that is
                        // handled like any other unreadable entry.
                        long lid = Long.parseLong(getValue("TABLE_CONTACTS_LID", e).trim());
                        String name = getValue("TABLE_CONTACTS_NAME", e).trim();
                        String phone = getValue("TABLE_CONTACTS_PHONE", e).trim();
                        String photo = getValue("TABLE_CONTACTS_PHOTO", e).trim();
                        long order = Long.parseLong(getValue("TABLE_CONTACTS_ORDER", e).trim());
                        // Contacts are stored with the XML order minus one, for example 1 becomes
                        // 0, while reminders receive order + 1, which restores the XML value.
                        order--;
                        String soundname = getValue("TABLE_CONTACTS_SOUND_NAME", e).trim();
                        String soundpath = getValue("TABLE_CONTACTS_SOUND_FILE_PATH", e).trim();
                        String recordingname = getValue("TABLE_CONTACTS_RECORDING_NAME", e).trim();
                        String recordingfilepath = getValue("TABLE_CONTACTS_RECORDING_FILE_PATH", e).trim();
                        String notes = getValue("TABLE_CONTACTS_NOTES", e).trim();
                        String type = getValue("TABLE_CONTACTS_TYPE", e).trim();
                        long listtype = Long.parseLong(getValue("ListType", e).trim());

                        String reminder_option = getValue("TaskReminderRepeatPeriod", e).trim();
                        String taskReminderDateTimeStamp = getValue("TaskReminderDateTime", e).trim();

                              // An empty value is replaced by the current time in milliseconds as
                              // text, so the reminder counts as not yet in the past. The fetch
                              // step writes "0" when parsing fails, so this case covers only an
                              // element with no text.
                              if(taskReminderDateTimeStamp.equals(""))
                              {
                                  taskReminderDateTimeStamp = taskReminderDateTimeStamp + System.currentTimeMillis();
                                  Log.d("taskReminderDateTime.equals(null)=" , "" + taskReminderDateTimeStamp );
                              }

                              else
                              {
                                  Log.d("taskReminderDateTime.equals(NOTnull)=" , "" + taskReminderDateTimeStamp );
                              }


                        try {
                            Log.v(TAG,"Name is "+name+", lid is "+lid+", Phone is "+phone+", Photo is "+photo+", order is "+order+", sound name is "+soundname+", sound path is "+soundpath+", recording name is "+recordingname+", recording path is "+recordingfilepath);
                            if (listtype == 1) {

                                ContentValues values = new ContentValues();

                                int lastIndex = recordingfilepath.lastIndexOf('/');
                                // Only the file name after the last '/' of the recording path is
                                // stored in the "file" column.
                                values.put("file", recordingfilepath.substring(lastIndex + 1));

                                Log.v("recordingfilepath is ",""+recordingfilepath);
                                values.put("task_title", name);
                                values.put("task_desc", notes);

                                values.put("reminder_option", reminder_option);

                                values.put("status", "enabled");


                                values.put("task_date_time", taskReminderDateTimeStamp);

                                String taskReminderDateTimeStampTime  = taskReminderDateTimeStamp;
                                String taskReminderDateTimeStampDate  = taskReminderDateTimeStamp;


                                Log.d(TAG, "taskReminderDateTimeStampTime is - " + taskReminderDateTimeStampTime);


                                // Sets the mDate
                                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                                // Interpreted in the device's time zone; for example "0" formats
                                // as the epoch date in that zone.
                                cal.setTimeInMillis(Long.parseLong(taskReminderDateTimeStampDate));
                                String mydate = android.text.format.DateFormat.format("dd-MM-yyyy", cal).toString();
                                String mytime = android.text.format.DateFormat.format("HH:mm:ss", cal).toString();
                                mDate = mydate;
                                mTime = mytime;

                                Log.d(TAG, "mydate is - " + mydate);
                                Log.d(TAG, "mytime is - " + mytime);

                                Log.d(TAG, "taskReminderDateTimeStampDate is - " + taskReminderDateTimeStampDate);
                                Log.d(TAG, "" + taskReminderDateTimeStampDate);


                                values.put("date", mDate);
                                values.put("time", mTime);
                                // New reminders start with no tone and isalarmset "no"; whether an
                                // alarm is scheduled is decided by saveReminder's enabled
                                // argument.
                                values.put("toneUri", "notSelected");
                                values.put("isalarmset", "no");


                                long currentTime = new Date().getTime();
                                long reminderTime = Long.parseLong(taskReminderDateTimeStampDate);
                                Calendar cal1 = Calendar.getInstance(Locale.ENGLISH);
                                cal1.setTimeInMillis(Long.parseLong(taskReminderDateTimeStampDate));
                                String my1date = android.text.format.DateFormat.format("dd-MM-yyyy", cal1).toString();
                                String my1time = android.text.format.DateFormat.format("HH:mm:ss", cal1).toString();
                                Log.d(TAG, "my1date is - " + my1date);
                                Log.d(TAG, "my1time is - " + my1time);


                                // Reminders whose time has passed are handled per repeat option; a
                                // future reminder skips this block and is saved with its alarm at
                                // the original time.
                                if (currentTime > reminderTime) {
                                    Log.d(TAG,"currentTime > reminderTime currentTime is - " + currentTime );
                                    Log.d(TAG,"currentTime > reminderTime reminderTime is - " + reminderTime );
                                    Log.d("currentTime > reminderTime dif:", String.valueOf(currentTime - reminderTime));

                                    // A past one-time reminder is saved as disabled, and
                                    // enabled=false means no alarm is scheduled.
                                    if (reminder_option.equals("0")) { //repeatOnce

                                        values.put("status", "disabled"); // disabled the task

                                        saveReminder(values, order + 1, Long.parseLong(taskReminderDateTimeStampDate),false);


                                        Log.d(TAG, "TaskReminderRepeatPeriod.equals(0)" + reminderTime);
                                        Log.d(TAG, "my1date is - " + my1date);

                                        Log.d(TAG, "my1date is - " + my1date);
                                        Log.d(TAG, "my1time is - " + my1time);

                                    } else if (reminder_option.equals("1")) { //repeatDaily
                                        // Adds whole days until the time is strictly after now.
                                        // Example: 30 hours in the past becomes 6 hours in the
                                        // past after one step, then 18 hours in the future after a
                                        // second step, where the loop stops.
                                        while (currentTime >= reminderTime) {
                                            reminderTime = reminderTime + AlarmManager.INTERVAL_DAY;
                                            values.put("status", "enabled");
                                            values.put("task_date_time", reminderTime);
                                            cal1.setTimeInMillis(reminderTime);

                                            String my1date2 = android.text.format.DateFormat.format("dd-MM-yyyy", cal1).toString();
                                            String my1time2 = android.text.format.DateFormat.format("HH:mm:ss", cal1).toString();
                                            values.put("date", my1date2);

                                            values.put("time", my1time2);
                                            Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
                                            Log.d(TAG, "my1date is - " + my1date2);

                                            Log.d(TAG, "my1date is - " + my1date2);
                                            Log.d(TAG, "my1time is - " + my1time2);

                                            Log.d(TAG, "equals currentTime is - " + currentTime);
                                            Log.d(TAG, "equals reminderTime is - " + reminderTime);

                                        }
                                        // The stored "date", "time" and "task_date_time" are the
                                        // values from the last loop pass, so they match the alarm
                                        // time passed here.
                                        saveReminder(values, order + 1, reminderTime, true);

                                    } else if (reminder_option.equals("2")) { //repeatWeekly
                                        // Steps 7 days at a time until the time is strictly after
                                        // now, using the same loop as the daily case.
                                        while (currentTime >= reminderTime) {

                                            reminderTime = reminderTime + (AlarmManager.INTERVAL_DAY * 7);
                                            values.put("status", "enabled");
                                            values.put("task_date_time", reminderTime);

                                            cal1.setTimeInMillis(reminderTime);

                                            String my1date3 = android.text.format.DateFormat.format("dd-MM-yyyy", cal1).toString();
                                            String my1time3 = android.text.format.DateFormat.format("HH:mm:ss", cal1).toString();
                                            values.put("date", my1date3);
                                            values.put("time", my1time3);


                                            Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
                                            Log.d(TAG, "my1date is - " + my1date3);

                                            Log.d(TAG, "my1date is - " + my1date3);
                                            Log.d(TAG, "my1time is - " + my1time3);

                                            Log.d(TAG, "equals2 currentTime is - " + currentTime);
                                            Log.d(TAG, "equals2 reminderTime is - " + reminderTime);

                                        }
                                        saveReminder(values, order + 1, reminderTime, true);

                                    } else if (reminder_option.equals("3")) { //repeatMonthly
                                        // Steps a fixed 30 days at a time rather than by calendar
                                        // month, so the day of the month drifts across months of
                                        // other lengths.
                                        while (currentTime >= reminderTime) {
                                            reminderTime = reminderTime + (AlarmManager.INTERVAL_DAY * 30);
                                            values.put("status", "enabled");
                                            values.put("task_date_time", reminderTime);

                                            cal1.setTimeInMillis(reminderTime);

                                            String my1date4 = android.text.format.DateFormat.format("dd-MM-yyyy", cal1).toString();
                                            String my1time4 = android.text.format.DateFormat.format("HH:mm:ss", cal1).toString();
                                            values.put("date", my1date4);
                                            values.put("time", my1time4);

                                            Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
                                            Log.d(TAG, "my1date is - " + my1date4);

                                            Log.d(TAG, "my1date is - " + my1date4);
                                            Log.d(TAG, "my1time is - " + my1time4);

                                            Log.d(TAG, "equals2 currentTime is - " + currentTime);
                                            Log.d(TAG, "equals2 reminderTime is - " + reminderTime);


                                        }
                                        saveReminder(values, order + 1, reminderTime, true);

                                    } else if (reminder_option.equals("4")) {//repeatYearly
                                        // Steps a fixed 365 days at a time, so a step across 29
                                        // February lands one calendar day early.
                                        while (currentTime >= reminderTime) {
                                            reminderTime = reminderTime + (AlarmManager.INTERVAL_DAY * 365);
                                            values.put("status", "enabled");
                                            values.put("task_date_time", reminderTime);

                                            cal1.setTimeInMillis(reminderTime);

                                            String my1date5 = android.text.format.DateFormat.format("dd-MM-yyyy", cal1).toString();
                                            String my1time5 = android.text.format.DateFormat.format("HH:mm:ss", cal1).toString();
                                            values.put("date", my1date5);
                                            values.put("time", my1time5);

                                            Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)" + reminderTime);
                                            Log.d(TAG, "my1date is - " + my1date5);

                                            Log.d(TAG, "my1date is - " + my1date5);
                                            Log.d(TAG, "my1time is - " + my1time5);

                                            Log.d(TAG, "equals2 currentTime is - " + currentTime);
                                            Log.d(TAG, "equals2 reminderTime is - " + reminderTime);


                                        }
                                        // A past reminder with an option other than "0" to "4"
                                        // matches no branch and is not saved.
                                        saveReminder(values, order + 1, reminderTime, true);

                                    }


                                } else {
                                    saveReminder(values, order + 1, Long.parseLong(taskReminderDateTimeStampDate), true);
                                }
                                Log.v(TAG, "currentTime:" + currentTime + " reminder Time:" + reminderTime);


                            } else {
                                Log.v(TAG, "Photo is " + photo);
                                // Non-reminder entries go to the contacts table, with the photo
                                // and sound paths pointing at the local files written in the fetch
                                // step.
                                long sql = ctd.insertMyInfo(lid, name, phone, photo, order, soundname, soundpath, recordingname, recordingfilepath, notes, type);
                                Log.d("SQL, inserted contact id is ", "" + sql);
                            }
                        } catch (Exception e1) {
                            Log.v(TAG, "Exception is" + e1.getMessage());
                        }
                    }
                }
                catch(Exception e)
                {

                    Log.v(TAG, "Exception is" + e.getMessage());
                    // A contact entry that cannot be read stops the import
                    break;
                }
                // Skipped when the catch above breaks, so the first unreadable entry ends the
                // loop.
                pos++;
            }






        }catch(Exception e) {

            Log.v(TAG, "Exception is" + e.getMessage());
            ctd.close();
            e.printStackTrace();

        }
        finally{

            // The contacts table is closed whether parsing succeeded or failed.
            ctd.close();
        }



    }

    /**
     * Saves one reminder row and, only when enabled is true, asks ReminderManager to schedule an
     * alarm for reminderTime keyed by the new row id. The pos argument does not reach either call.
     * mContext must already be set by sendNotification.
     */
    private void saveReminder(ContentValues values, long pos, long reminderTime, boolean enabled) {

        MainTable rTable = new MainTable(GcmIntentService.this);
        long mRowId = rTable.save(values);

        if (enabled) {

            new ReminderManager(mContext).setReminder(reminderTime, mRowId, true);
        }
    }

    /**
     * Set in sendNotification and reassigned in the fetch and login callbacks; all of them read
     * the same preference file, AppUtility.APP_PREFERENCES.
     */
    SharedPreferences sharedPreferences;

    /**
     * Removes the list entries labelled "sample", "Default" and "WebDefault", each through its own
     * open and close, then empties the reminder table. Both must happen before the lists and
     * reminders are reloaded.
     */
    void deleteSampleDataInDb()
    {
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
     * A null where clause deletes every row of tasktable, including reminders that were not
     * created by a web import.
     */
    public void clearReminderTable() {
        DBHelper dbHelper = new DBHelper(getBaseContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("tasktable", null, null);
    }
}
