/*
 * Asks the user whether to pull data from a web service and, on yes, runs a chain of steps. A
 * form-encoded login POST stores a token and session pair in the app preferences. An authenticated
 * GET then fetches a JSON array of contacts and reminders, writes it as contact_data.xml under
 * external storage, and parses that file back into the contact table or the reminder table, with
 * alarms. Before the file is written, lists labelled sample, Default and WebDefault and every row
 * of tasktable are deleted, and lists are re-seeded from the bundled webdata.xml asset. Each step
 * starts from the success callback of the one before it: login, fetch, rewrite file, import, then
 * media download.
 */
package com.solrerel.mobilepremium.app.pushnotification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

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

/**
 * Holds state that the network callbacks pass to one another: the preferences, the progress
 * dialog, the session values read for the request headers, and the date and time of the last
 * reminder imported.
 */
public class NotificationShowingActivity extends Activity
{
	/**
	 * Shows the "msg" extra that the launching intent carries.
	 */
	TextView tv;
	private Context mContext;
	/**
	 * App preferences holding the web domain, URL path, credentials and session values; reassigned
	 * inside the callbacks so that values committed by login are read back fresh.
	 */
	SharedPreferences sp;
	/**
	 * Log tag taken from the runtime class name, so a subclass would log under its own name.
	 */
	String TAG = getClass().getName();
	
	/**
	 * loginUrl is built in loginWeb and endUrl in fetchingAuthDatawithlistinitialization, each
	 * from the stored web domain.
	 */
	String loginUrl,endUrl;
	/**
	 * Overwritten for each reminder during import, so after a run they hold the date and time of
	 * the last reminder processed.
	 */
	String mDate, mTime;
	/**
	 * Shared dialog: loginWeb creates one and cancels it on completion, the fetch step creates a
	 * new one, hides it and hands it to the download task.
	 */
	ProgressDialog progressDialog;
	/**
	 * Receives the default list id for each list type (1 to 6) while lists are seeded from the
	 * asset.
	 */
	PrefManager pm;
	
	//web authentication
		String authToken, sessionId, sessionName;
	
	
	/**
	 * Needs an intent with an extras bundle; if getExtras returns null, reading "msg" throws. The
	 * import prompt is shown every time onCreate runs, including when the activity is recreated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		           pm = new PrefManager(getApplicationContext());
		mContext = this;
		setContentView(R.layout.activity_test);
		
		sp= this.getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
		tv=(TextView)findViewById(R.id.test_Data);
		Bundle extras = getIntent().getExtras();
		String msg = extras.getString("msg");
		tv.setText(msg);
		showDialogForSampleImport();
	}
	
	/**
	 * Builds a yes/no prompt; only the positive button starts the network chain, so declining
	 * leaves all stored data as it was.
	 */
	void showDialogForSampleImport(){
        AlertDialog.Builder importDialog = new AlertDialog.Builder(this);


        importDialog.setMessage("Do you want to fetch and import data from web?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// Starts the chain; every later step (fetch, delete, re-seed, import,
                    	// download) is triggered from the login success callback.
                    	loginWeb();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // Declining does nothing; the dialog simply closes.
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                })
;
        // Show the AlertDialog
        importDialog.show();
    }
	
	/**
	 * Reads contact_data.xml back from shared storage and turns each contact element into a row:
	 * ListType 1 becomes a reminder in MainTable with an alarm where needed, and any other
	 * ListType becomes a contact through ContactsTableOperations. It runs right after the fetch
	 * step has rewritten the file, so it sees the fresh server data.
	 */
	void import_in_db_web() {
		File mediaStorageDir=null; 
		File xmlFile=null;
		
		 // Same directory the fetch step writes to; if it can't be created, this is only logged
		 // and opening the file below then fails into the outer catch.
		 mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), AppUtils.APP_SERVER_DATA_DIR);
	        if (!mediaStorageDir.exists()){
	            if (!mediaStorageDir.mkdirs()){
	                Log.d("message", "cant create Directory");
	            }
	            else{
	            Log.d("message", "created directory");
	            }
	        }

			// The file name must match the one written in fetchingAuthDatawithlistinitialization.
			xmlFile= new File(mediaStorageDir.getPath(),"contact_data.xml");

		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		int i;
		try{
			String my1time;
			String mydate;
			String my1date;
			String mytime;
			String recordingfilepath;
			
			// Column keys and fixed values put into the ContentValues that saveReminder hands to
			// MainTable.
			String toneUri = "notSelected";
			String enabled = "enabled";
			
			String status = "status";
			String taskDateTimeKey = "task_date_time";
			String my1TimeLogPrefix = "my1time is - ";
			
			String reminderTitle = "task_title";
			String reminderText = "task_desc";
			String reminderFile = "file";
			String reminderOption = "reminder_option";
			String taskReminderDate = "date";
			String taskReminderTime = "time";
			// currentTime is wall-clock milliseconds and reminderTime is the reminder's stored
			// epoch milliseconds; comparing them chooses between the past and future branches
			// below.
			long currentTime;
			long reminderTime;
			// Time pattern shared by every formatted reminder time, giving 24-hour values such as
			// 07:05:00.
			String timeFormat = "HH:mm:ss";
		    
			cto.open();
		InputStream is = new BufferedInputStream(new FileInputStream(xmlFile)); 

	    	
		                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		                // The data file lives on shared storage, so do not resolve entities declared in it
		                dbFactory.setExpandEntityReferences(false);
		                try {
		                	dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		                } catch (ParserConfigurationException e) {
		                	// Feature not supported by this parser
		                }
		                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		                Document doc = dBuilder.parse(is);
		                 
		                Element element=doc.getDocumentElement();
		                // Merges adjacent text nodes so that getValue's first child holds a
		                // field's whole text and not a fragment.
		                element.normalize();
		                
	
		                // Collects contact elements at any depth, in document order, which is the
		                // order the fetch step wrote them.
		                NodeList nList = doc.getElementsByTagName("contact");
		                
		                // A failure while reading the fields of a contact stops the import
		                try {
		                for (i = 0; i < nList.getLength(); i++) {
		        			
		        			Node nNode = nList.item(i);
		        			
		        			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
		     
		        				Element eElement = (Element) nNode;
		                        
		        					  // Each tag must exist and the numeric ones must parse. A
		        					  // missing tag makes getValue throw, and an empty number
		        					  // makes parseLong throw, which ends the loop through the
		        					  // catch below.
		        					  long lId=Long.parseLong(getValue("TABLE_CONTACTS_LID",eElement).trim());
		        					  String name = getValue("TABLE_CONTACTS_NAME", eElement).trim();
		        					  String phone=getValue("TABLE_CONTACTS_PHONE", eElement).trim();
		        					  String photo=getValue("TABLE_CONTACTS_PHOTO", eElement).trim();		        					  
		        					  long order=Long.parseLong(getValue("TABLE_CONTACTS_ORDER", eElement).trim());
		        					  
		        					  // Stored contact order is one less than the file value; for
		        					  // example, 3 in the file becomes 2. Reminders later pass
		        					  // order+1, which gives back 3.
		        					  order = order-1;
		        					  String soundName=getValue("TABLE_CONTACTS_SOUND_NAME", eElement).trim(); 
		        					  String soundFilePath=getValue("TABLE_CONTACTS_SOUND_FILE_PATH", eElement).trim();
		        					  String recordingName=getValue("TABLE_CONTACTS_RECORDING_NAME", eElement).trim();
		        					   recordingfilepath=getValue("TABLE_CONTACTS_RECORDING_FILE_PATH", eElement).trim();
		        					  String notes=getValue("TABLE_CONTACTS_NOTES", eElement).trim();
		        					  String type=getValue("TABLE_CONTACTS_TYPE", eElement).trim();
		        					  // 1 selects the reminder path below; any other value,
		        					  // including 0, is imported as a contact.
		        					  long ListType=Long.parseLong(getValue("ListType", eElement).trim());
		        					  String TaskReminderRepeatPeriod=getValue("TaskReminderRepeatPeriod", eElement).trim();
		        					  String taskReminderDateTime=getValue("TaskReminderDateTime", eElement).trim();
		        					  
		        					 // An empty reminder time becomes the current epoch
		        					 // milliseconds as a string, so the reminder is dated now and
		        					 // always parses below.
		        					 if(taskReminderDateTime.equals("")){
		        						 taskReminderDateTime= taskReminderDateTime+System.currentTimeMillis();
		        						 Log.d("taskReminderDateTime.equals(null)=", ""+ taskReminderDateTime);
		        					 }else{
		        						 Log.d("taskReminderDateTime.equals(NOTnull)=", ""+taskReminderDateTime);
		        					 }
		        					 
		        				// Failures from here on are caught per contact, so one bad
		        				// reminder is logged and skipped while the loop continues.
		        				try{
		        					
		        					Log.v(TAG, "Name is "+name+", lid is "+lId+", Phone is "+
								phone+", Photo is "+photo+", order is "+order+", " +
										"sound name is "+soundName+", sound path is "+soundFilePath+
										", recording name is "+recordingName+", recording path is "+recordingfilepath);
		        					
		        					// Contacts keep the local media paths the fetch step wrote,
		        					// and type is the "0" that step always writes.
		        					if(ListType!=1){				

			        					Log.v(TAG,"Photo is "+photo);
			        					long sql = cto.insertMyInfo(lId,name,phone,photo,order,soundName,soundFilePath,recordingName,
			        		        			recordingfilepath,notes,type);
			        					
			        					Log.d("SQL, inserted contact id is ", "" + sql);  
		        					}
		        					else{ //ListType=1 Means Reminder
		        						
		        						  ContentValues values=new ContentValues();
		        						  // Keeps only the text after the last '/'. For
		        						  // "/a/recording/rec1.3gp" this gives "rec1.3gp"; with no
		        						  // slash, lastIndexOf gives -1 and the whole string is
		        						  // kept.
		        						  int slash=recordingfilepath.lastIndexOf('/');
		        						  String tempfile=recordingfilepath.substring(slash + 1); 
		        						  values.put(reminderFile, tempfile);
											Log.v( "recordingfilepath is ", ""+ recordingfilepath);
		        					 	  
		        					 	  // The contact name becomes the reminder title and its
		        					 	  // notes the description; the repeat period code is
		        					 	  // stored unchanged.
		        					 	  values.put(reminderTitle, name);
		        					      values.put(reminderText, notes); 
		        					      values.put(reminderOption, TaskReminderRepeatPeriod);
		        						
		        					      values.put(status, enabled);
		        					        // Stored first as the millisecond string; the repeat
		        					        // loops overwrite it with the advanced long value.
		        					        values.put(taskDateTimeKey, taskReminderDateTime);
		        					      
		        					      String taskReminderDateTimeStampTime = taskReminderDateTime;
		        					      String taskReminderDateTimeStampDate = taskReminderDateTime;
		        						Log.d(TAG, "taskReminderDateTimeStampTime is - "+taskReminderDateTimeStampTime);
		        					      
		        					    //This is to show time in the format 'HH:mm:ss' INSTEAD of milliseconds
			        					 Calendar cal0 = Calendar.getInstance(Locale.ENGLISH);
			        					 
			     		                    // A non-numeric time throws here and lands in the
			     		                    // per-contact catch, so that reminder is skipped.
			     		                    // Calendar.getInstance uses the device's default time
			     		                    // zone, so the formatted date and time are local.
			     		                    cal0.setTimeInMillis(Long.parseLong(taskReminderDateTimeStampDate));
			     		                    mydate  = DateFormat.format("dd-MM-yyyy",cal0).toString();
			     		                   mytime  = DateFormat.format(timeFormat ,cal0).toString();
			     		                   // Copied into the fields, which keep the last
			     		                   // reminder's values after the loop ends.
			     		                   mDate = mydate;
			     		                   mTime = mytime;
			     		                   
			     		                  Log.d(TAG, "mydate is - "+ mydate);
			     		                 Log.d(TAG,"mytime is - "+ mytime);
			     		                Log.d(TAG, "taskReminderDateTimeStampDate is - "+taskReminderDateTimeStampDate);
			     		               Log.d(TAG, ""+taskReminderDateTimeStampDate);
			     		                 			     		                
			     		                values.put(taskReminderDate, mDate);
			        					values.put(taskReminderTime, mTime);
			        					values.put("toneUri", toneUri);
			        					  values.put("isalarmset", "no");
			        					  // Taken once per reminder, after formatting, so for a
			        					  // time that was empty and replaced with now above, it is
			        					  // equal to or just past reminderTime.
			        					  currentTime = new Date().getTime();
			        					  
			        					  reminderTime = Long.parseLong(taskReminderDateTimeStampDate);
			        					  
			        					  Calendar cal2 = Calendar.getInstance(Locale.ENGLISH);
			        						
			        						
			        						 // cal2 starts at the stored time and is moved forward
			        						 // by the repeat loops to format each advanced time.
			        						 cal2.setTimeInMillis(Long.parseLong(taskReminderDateTimeStampDate));

				     		                 my1date  = DateFormat.format("dd-MM-yyyy",cal2).toString();

				     		                 my1time  = DateFormat.format(timeFormat ,cal2).toString();
				     		                 
				     		                Log.d(TAG, "my1date is - "+my1date);
						     		        Log.d(TAG, my1TimeLogPrefix+my1time);

			        					  boolean eql;
			        					  
			        					  // Only a strictly past time takes this branch; an equal
			        					  // or later time goes to the else branch and is scheduled
			        					  // as stored.
			        					  if(currentTime>reminderTime){
			        						  
			        						  Log.d(TAG, "currentTime > reminderTime currentTime is - "+currentTime);
				        						   Log.d(TAG, "currentTime > reminderTime reminderTime is - "+reminderTime);
				        						   Log.d("currentTime > reminderTime dif:",String.valueOf(currentTime-reminderTime));
				        						   
				        					// "0" means no repeat: a past one-shot reminder is
				        					// kept in the table as disabled and gets no alarm.
				        					eql = TaskReminderRepeatPeriod.equals("0");
			        					 if(eql){
			        						    values.put(status, "disabled");
			        							long reminderTimeStamp = Long.parseLong(taskReminderDateTimeStampDate);
			        							// Passing false skips ReminderManager, so only the
			        							// row is written.
			        							saveReminder(values,order+1,reminderTimeStamp,false);
			        							
			        							Log.d(TAG, "TaskReminderRepeatPeriod.equals(0)"+reminderTime);
			        							Log.d(TAG, "my1date is - "+my1date);
							     		        Log.d(TAG, "my1date is - "+my1date);
							     		       Log.d(TAG, my1TimeLogPrefix+my1time);
			        					 }else{
			        						 // Codes "1" to "4" are tested one after another; as
			        						 // string equality picks at most one, each past
			        						 // repeating reminder is saved once. A past reminder
			        						 // with any other code is not saved.
			        						 eql = TaskReminderRepeatPeriod.equals("1");
			        					 if(eql){
			        						 // Steps forward whole periods until the time is
			        						 // strictly after now. For example, a time 2.5 days in
			        						 // the past moves forward 3 days. A time exactly 1 day
			        						 // in the past moves 2 days, because the test uses >=.
			        						 while(currentTime>=reminderTime){
 					            		  //Repeat daily: add 86400000 milliseconds (24 hrs) to the old timestamp.
 					            		reminderTime = reminderTime + 86400000;
 					            	  values.put(status, enabled);
 				            		// Replaces the string value with the advanced long, so the
 				            		// saved row holds the next occurrence and not the original
 				            		// time.
 				            		values.put(taskDateTimeKey, reminderTime);

 				            		cal2.setTimeInMillis(reminderTime);
 					    			
 					            	 String my1date1  = DateFormat.format("dd-MM-yyyy",cal2).toString();

 				            	  String my1time1  = DateFormat.format(timeFormat ,cal2).toString();
 				            	  
 				            	 // Date and time columns are rewritten on every step, so only the
 				            	 // final, future occurrence is saved.
 				            	 values.put(taskReminderDate, my1date1);
 				            		values.put(taskReminderTime, my1time1);
 									Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)"+reminderTime);
 				            		Log.d(TAG, "my1date is - "+my1date1);
		     		        Log.d(TAG, "my1date is - "+my1date1);
 				
		     		       Log.d(TAG, my1TimeLogPrefix+my1time1);
		     		       Log.d(TAG, "equals currentTime is - "+currentTime);
 							Log.d(TAG,   "equals reminderTime is - "+reminderTime);
 				            			} 
 					            		
 				            		// Saves once after the loop and schedules the alarm at the
 				            		// advanced time.
 				            		saveReminder(values,order+1,reminderTime,true);
			        					 }
			        						 eql = TaskReminderRepeatPeriod.equals("2");
				        					 if(eql){
				        						 while(currentTime>=reminderTime){
		 					            		  //Repeat weekly: add 604800000 milliseconds (7 days) to the old timestamp.
		 					            		reminderTime = reminderTime + 604800000;
		 					            	  values.put(status, enabled);
		 				            		values.put(taskDateTimeKey, reminderTime);
		 				            		
		 				            		cal2.setTimeInMillis(reminderTime);
		 					    			
		 					            	 String my1date1  = DateFormat.format("dd-MM-yyyy",cal2).toString();

		 				            	  String my1time1  = DateFormat.format(timeFormat ,cal2).toString();
		 				            	 values.put(taskReminderDate, my1date1);
		 				            		values.put(taskReminderTime, my1time1);
		 									Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)"+reminderTime);
		 				            		Log.d(TAG, "my1date is - "+my1date1);
				     		        Log.d(TAG, "my1date is - "+my1date1);
				    			Log.d(TAG, my1TimeLogPrefix+my1time1);
			     		       Log.d(TAG, "equals2 currentTime is - "+currentTime);
	 							Log.d(TAG,   "equals2 reminderTime is - "+reminderTime);
	 				            			} 
	 					            		
	 				            		saveReminder(values,order+1,reminderTime,true);
				        					 }
				        					 eql = TaskReminderRepeatPeriod.equals("3");
				        					 if(eql){
				        						 while(currentTime>=reminderTime){
				        						//Repeat monthly: add 2592000000 milliseconds (30 days) to the old timestamp.
				        								reminderTime = reminderTime + 2592000000L;
				        								values.put(status, enabled);
					            		values.put(taskDateTimeKey, reminderTime);

									cal2.setTimeInMillis(reminderTime);
					     		      String my1date1  = DateFormat.format("dd-MM-yyyy",cal2).toString();
				            	
					     		  String my1time1  = DateFormat.format(timeFormat ,cal2).toString();
					     		 values.put(taskReminderDate, my1date1);
				            		values.put(taskReminderTime, my1time1);
									Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)"+reminderTime);
				            		Log.d(TAG, "my1date is - "+my1date1);
		     		        Log.d(TAG, "my1date is - "+my1date1);
				
		     		       Log.d(TAG, my1TimeLogPrefix+my1time1);
		     		      Log.d(TAG, "equals2 currentTime is - "+currentTime);
		     		      Log.d(TAG, "equals2 reminderTime is - "+reminderTime);
				        						 }
								saveReminder(values,order+1,reminderTime,true);
				        					 }
			        					eql = TaskReminderRepeatPeriod.equals("4");
			        					if(eql){
			        						 while(currentTime>=reminderTime){
		 					            		  //Repeat yearly: add 31536000000 milliseconds (365 days) to the old timestamp.
		 					            		reminderTime = reminderTime + 31536000000L;
		 					            	  values.put(status, enabled);
		 				            		values.put(taskDateTimeKey, reminderTime);
		 				            		
		 				            		cal2.setTimeInMillis(reminderTime);
		 					    			
		 					            	 String my1date1  = DateFormat.format("dd-MM-yyyy",cal2).toString();

		 				            	  String my1time1  = DateFormat.format(timeFormat ,cal2).toString();
		 				            	 values.put(taskReminderDate, my1date1);
		 				            		values.put(taskReminderTime, my1time1);
		 									Log.d(TAG, "TaskReminderRepeatPeriod.equals(1)"+reminderTime);
		 				            		Log.d(TAG, "my1date is - "+my1date1);
				     		        Log.d(TAG, "my1date is - "+my1date1);
		 				
				     		       Log.d(TAG, my1TimeLogPrefix+my1time1);
				     		      Log.d(TAG, "equals2 currentTime is - "+currentTime);
		 							Log.d(TAG,   "equals2 reminderTime is - "+reminderTime);
		 				            			} 
		 					            		
		 				            		saveReminder(values,order+1,reminderTime,true);
			        					 }
			        					
			        					 }
			        					  }else{
				            			// Future or exactly-now reminder: saved enabled with its
				            			// original date, time and an alarm at the stored
				            			// timestamp.
				            			long reminderTimeStamp = Long.parseLong(taskReminderDateTimeStampDate);
					            		
				            			saveReminder(values,order+1,reminderTimeStamp,true);
			        					  }
			        					  
			        					  Log.v(TAG, "currentTime:"+currentTime+" reminder Time:"+reminderTime);
		        					  }
			        				}
		        					catch(Exception e){
		        						  // Per-contact failure, such as a bad timestamp or a
		        						  // failed insert; only this contact is skipped.
		        						  Log.v(TAG, "Exception is"+e.getMessage());
		        				}
		     
		        			}
		        		}
		                } catch(Exception e){
		                	Log.v(TAG, "Exception is"+e.getMessage());
		                }
		        
		            } catch(Exception e){
		            	// Reached when the file can't be opened or parsed; nothing from it is
		            	// imported.
		            	Log.v(TAG, "Exception is"+e.getMessage());
		            	cto.close();
				        e.printStackTrace();
		        } finally {
		        	// The contact table handle is closed on every path out of the method.
		        	cto.close();
		        }
	}
	
	
	
	/**
	 * Writes the reminder row through MainTable and uses the row id that save returns as the
	 * alarm's identifier. When enabled is false, only the row is written.
	 */
	private void saveReminder(ContentValues values,long pos,long reminderTime,boolean enabled) {
		 MainTable rTable = new MainTable(NotificationShowingActivity.this);	       
	        //Add or Update reminder
	        long mRowId = rTable.save(values);
	        
	        // Only enabled reminders get an alarm, set for the given epoch-millisecond time.
	        if(enabled)
	        new ReminderManager(mContext).setReminder(reminderTime, mRowId, true);
	}


	/**
	 * Returns the text of the first element named tag anywhere beneath element, or "" when that
	 * element has no child. If no such element exists, item(0) is null and the call chain throws a
	 * NullPointerException, so callers need every tag present.
	 */
	private static String getValue(String tag, Element element) {

		NodeList nl = element.getElementsByTagName(tag).item(0).getChildNodes();

		Node node = nl.item(0);

		// An empty element such as <TABLE_CONTACTS_NOTES/> has no child node, so it yields "" and
		// not null.
		return node == null ? "" : node.getNodeValue();

	}
	
	
	/**
	 * Sends the authenticated GET and, on success, rebuilds local state from the returned JSON
	 * array. It deletes old lists and reminders, re-seeds lists from the asset, writes
	 * contact_data.xml, imports it, then starts the media download. It relies on loginWeb having
	 * committed the session values first.
	 */
	void fetchingAuthDatawithlistinitialization(){
		
	progressDialog = new ProgressDialog(NotificationShowingActivity.this);
progressDialog.setCancelable(false);
progressDialog.show();
// Domain plus path plus ".json"; for example, a domain "D/" and a path "items" give
// "D/items.json".
endUrl = sp.getString(AppUtility.WEB_DOMAIN, "") + sp.getString(AppUtility.WEB_URL, "") + ".json";
				Log.v(TAG, "Web Url is - "+endUrl);
				
							 // Reloaded so that the token and session values committed by the
							 // login callback are the ones read here.
							 sp= this.getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
				authToken = sp.getString(AppUtils.WEB_ACCESS_TOKEN, "");
				sessionId = sp.getString(AppUtils.WEB_SESSION_ID, "");
				sessionName = sp.getString(AppUtils.WEB_SESSION_NAME, "");
				
				Log.v(TAG, "Token is "+(authToken == null || authToken.isEmpty() ? "empty" : "set"));
				Log.v(TAG, "Id is "+(sessionId == null || sessionId.isEmpty() ? "empty" : "set"));
				Log.v(TAG, "Name is "+sessionName);
		
		// This constructor form sends a GET; the headers below carry the session cookie and token.
		JsonArrayRequest jar = new JsonArrayRequest(endUrl,
		            new Response.Listener<JSONArray>() {
		                @Override
		                public void onResponse(JSONArray response) {
		                	Log.v(TAG, "Response is "+response.toString());
            	
                	// Same directory that import_in_db_web reads from; a creation failure is only
                	// logged.
                	File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), AppUtils.APP_SERVER_DATA_DIR);
                    if (!mediaStorageDir.exists()){
                        if (!mediaStorageDir.mkdirs()){
                            Log.d("message", "cant create Directory");
                        }
                        else{
                        Log.d("message", "created directory");
                        }
                    }
                    
                    Log.v(TAG, "No. of Json Objects are "+response.length());
                	
	                    	// Parallel arrays indexed by the JSON position. If an object fails
	                    	// before a field is read, that slot stays null.
	                    	String [] imageURLS= new String [response.length()];
	                    	String [] soundURLS= new String [response.length()];
	                    	String [] recordingURLS= new String [response.length()];
	                    	//SAVE THE SARVER DATA FROM HERE---------------------------------------------------------------------------
	                        DocumentBuilderFactory docFactory=null;
	            			DocumentBuilder docBuilder=null;
	            			Document doc;
	            			
	            			 Element globalContactDataElement;
	            			try {
										docFactory = DocumentBuilderFactory.newInstance();
										docBuilder = docFactory.newDocumentBuilder();
										
										doc = docBuilder.newDocument();
										// Start building the XML.
										globalContactDataElement = doc.createElement("contact_data");
										
										
										// Root element contact_data; every contact element is
										// added under it.
										doc.appendChild(globalContactDataElement);
										// Runs before any JSON object is processed, so the old
										// lists and every reminder are gone even if writing the
										// file fails later. The lists are seeded again before the
										// import so that contacts have lists to belong to.
										deleteSampleDataInDb();
										initialize_lists_in_db();
										
										// Each object is handled in its own try; a missing key or
										// a type mismatch logs and moves on to the next object.
										for (int i = 0; i < response.length(); i++) {
			                            	try {
			                            		JSONObject jo = response.getJSONObject(i);
			                            		
			                            		String image_url = jo.getString("TABLE_CONTACTS_PHOTO");
			                            		
			                            		
			                                    imageURLS[i] = image_url;
			                                    
			                                    Log.v(TAG, "Image url is "+image_url);
			                                    
			                                    String sound_url = jo.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
			                            		
			                            		
			                                    soundURLS[i] = sound_url;
			                                   
			                                    Log.v(TAG, "Sound url is "+sound_url);
			                                    
			                                    
			                                    String recording_url = jo.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
			                            		
			                            		
			                                    recordingURLS[i] = recording_url;
			                                   
			                                    Log.v(TAG, "Recording url is "+recording_url);
			                                    
			                                    
			                                    // Attached to the root before its children, so a
			                                    // failure partway through an object leaves this
			                                    // element with only the fields added so far.
			                                    Element contactElement = doc.createElement("contact");
			            						globalContactDataElement.appendChild(contactElement);
			            						
			                                    
			                                    
			                                    // Child tag names match the keys that
			                                    // import_in_db_web reads with getValue.
			                                    String TABLE_CONTACTS_LID = jo.getString("TABLE_CONTACTS_LID");
																				Element TABLE_CONTACTS_LIDElement = doc
																						.createElement("TABLE_CONTACTS_LID");
																				TABLE_CONTACTS_LIDElement.appendChild(doc
																						.createTextNode(TABLE_CONTACTS_LID));
																				contactElement
																						.appendChild(TABLE_CONTACTS_LIDElement);
			                                    
			                                    
			                                    
			                                    String TABLE_LISTS_NAME = jo.getString("TABLE_LISTS_NAME");
																				Element TABLE_LISTS_NAME_Element = doc
																						.createElement("TABLE_LISTS_NAME");
																				TABLE_LISTS_NAME_Element.appendChild(doc
																				.createTextNode(TABLE_LISTS_NAME));
																				contactElement
																						.appendChild(TABLE_LISTS_NAME_Element);
			            						
			            						
			                                    
			                                    
			                                    String TABLE_CONTACTS_NAME = jo.getString("TABLE_CONTACTS_NAME");
																				Element TABLE_CONTACTS_NAME_Element = doc
																						.createElement("TABLE_CONTACTS_NAME");
																				TABLE_CONTACTS_NAME_Element.appendChild(doc
																						.createTextNode(TABLE_CONTACTS_NAME));
																				contactElement
																						.appendChild(TABLE_CONTACTS_NAME_Element);
			                                    
			            											
			                                    
			                                    String TABLE_CONTACTS_PHONE = jo.getString("TABLE_CONTACTS_PHONE");
																Element TABLE_CONTACTS_PHONEElement = doc
																		.createElement("TABLE_CONTACTS_PHONE");
																TABLE_CONTACTS_PHONEElement.appendChild(doc
																		.createTextNode(TABLE_CONTACTS_PHONE));
																contactElement
																		.appendChild(TABLE_CONTACTS_PHONEElement);
			            											
			                                    
			                                    String photoUrl=jo.getString("TABLE_CONTACTS_PHOTO");
			                                    int slash=photoUrl.lastIndexOf('/');
			                                    // Maps the server URL to a local path by file name;
			                                    // for example, ".../p/pic.jpg" becomes
			                                    // mediaStorageDir + "/image/pic.jpg". The local path
			                                    // is what gets imported, and the URL is kept
			                                    // alongside in the _URL element.
			                                    String tempImageUrl=mediaStorageDir+"/image/"+photoUrl.substring(slash + 1); 
			                                    Log.v(TAG, "Url is "+photoUrl+", and photo name is "+tempImageUrl);
			                                    
																				Element TABLE_CONTACTS_PHOTOElement = doc
																						.createElement("TABLE_CONTACTS_PHOTO");
																				TABLE_CONTACTS_PHOTOElement.appendChild(doc
																						.createTextNode(tempImageUrl));
																				contactElement
																						.appendChild(TABLE_CONTACTS_PHOTOElement);
			                                    
																				Element TABLE_CONTACTS_PHOTO_URL_Element = doc
																						.createElement("TABLE_CONTACTS_PHOTO_URL");
																				TABLE_CONTACTS_PHOTO_URL_Element.appendChild(doc
																						.createTextNode(photoUrl));
																				contactElement
																						.appendChild(TABLE_CONTACTS_PHOTO_URL_Element);
			            								
			            							
			                                    
			                                    String TABLE_CONTACTS_ORDER = jo.getString("TABLE_CONTACTS_ORDER");
																				Element TABLE_CONTACTS_ORDERElement = doc
																						.createElement("TABLE_CONTACTS_ORDER");
																				TABLE_CONTACTS_ORDERElement.appendChild(doc
																						.createTextNode(TABLE_CONTACTS_ORDER));
																				contactElement
																						.appendChild(TABLE_CONTACTS_ORDERElement);
			                                    
			                                    
			                                    String TABLE_CONTACTS_SOUND_NAME = jo.getString("TABLE_CONTACTS_SOUND_NAME");
																				Element TABLE_CONTACTS_SOUND_NAME_Element = doc
																						.createElement("TABLE_CONTACTS_SOUND_NAME");
																				TABLE_CONTACTS_SOUND_NAME_Element.appendChild(doc
																						.createTextNode(TABLE_CONTACTS_SOUND_NAME));
																				contactElement
																						.appendChild(TABLE_CONTACTS_SOUND_NAME_Element);
			                                    
			                                    
			                                    
			                                    String soundUrl=jo.getString("TABLE_CONTACTS_SOUND_FILE_PATH");
			                                    int slash1=soundUrl.lastIndexOf('/');
			                                    // Same mapping into the sound subfolder, for example
			                                    // ".../s/beep.mp3" to mediaStorageDir +
			                                    // "/sound/beep.mp3".
			                                    String tempSoundUrl=mediaStorageDir+"/sound/"+soundUrl.substring(slash1 + 1); 
			                                    Log.v(TAG, "Url is "+soundUrl+", and Sound local URL is "+tempSoundUrl);
			                                    
			                                    
																				Element TABLE_CONTACTS_SOUND_FILE_PATH_Element = doc
																						.createElement("TABLE_CONTACTS_SOUND_FILE_PATH");
																				TABLE_CONTACTS_SOUND_FILE_PATH_Element.appendChild(doc
																						.createTextNode(tempSoundUrl));
																				contactElement
																						.appendChild(TABLE_CONTACTS_SOUND_FILE_PATH_Element);
			                                    
			                                    
			                                    
																				Element TABLE_CONTACTS_SOUND_FILE_PATH_URL_Element = doc
																						.createElement("TABLE_CONTACTS_SOUND_FILE_PATH_URL");
																				TABLE_CONTACTS_SOUND_FILE_PATH_URL_Element.appendChild(doc
																						.createTextNode(soundUrl));
																				contactElement
																						.appendChild(TABLE_CONTACTS_SOUND_FILE_PATH_URL_Element);
			            								
			            							
			                                    
			                                    
			                                    String TABLE_CONTACTS_RECORDING_NAME = jo.getString("TABLE_CONTACTS_RECORDING_NAME");
																				Element TABLE_CONTACTS_RECORDING_NAME_Element = doc
																						.createElement("TABLE_CONTACTS_RECORDING_NAME");
																				TABLE_CONTACTS_RECORDING_NAME_Element.appendChild(doc
																						.createTextNode(TABLE_CONTACTS_RECORDING_NAME));
																				contactElement
																						.appendChild(TABLE_CONTACTS_RECORDING_NAME_Element);
			                                    
			                                    
			                                    
			                                    String recordingUrl=jo.getString("TABLE_CONTACTS_RECORDING_FILE_PATH");
			                                    int slash2=recordingUrl.lastIndexOf('/');
			                                    // Recording path mapped into the recording
			                                    // subfolder; for reminders, import keeps only the
			                                    // file name after the last '/'.
			                                    String tempRecordingUrl=mediaStorageDir+"/recording/"+recordingUrl.substring(slash2 + 1); 
			                                    Log.v(TAG, "Url is "+recordingUrl+", and Recording local URL is "+tempRecordingUrl);
			                                    
			                                    
																				Element TABLE_CONTACTS_RECORDING_FILE_PATH_Element = doc
																						.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH");
																				TABLE_CONTACTS_RECORDING_FILE_PATH_Element.appendChild(doc
																						.createTextNode(tempRecordingUrl));
																				contactElement
																						.appendChild(TABLE_CONTACTS_RECORDING_FILE_PATH_Element);
			                                    
			                                    
			                                    
																				Element TABLE_CONTACTS_RECORDING_FILE_PATH_URL_Element = doc
																						.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH_URL");
																				TABLE_CONTACTS_RECORDING_FILE_PATH_URL_Element.appendChild(doc
																						.createTextNode(recordingUrl));
																				contactElement
																						.appendChild(TABLE_CONTACTS_RECORDING_FILE_PATH_URL_Element);
			            								
			            								
			            								
			                                    
			                                    
			                                    String TABLE_CONTACTS_NOTES = jo.getString("TABLE_CONTACTS_NOTES");
																				Element TABLE_CONTACTS_NOTES_Element = doc
																						.createElement("TABLE_CONTACTS_NOTES");
																				TABLE_CONTACTS_NOTES_Element.appendChild(doc
																						.createTextNode(TABLE_CONTACTS_NOTES));
																				contactElement
																						.appendChild(TABLE_CONTACTS_NOTES_Element);
																				Element TABLE_CONTACTS_TYPE_Element = doc.createElement("TABLE_CONTACTS_TYPE");
																				// Type is written as "0" for every object, whatever
																				// the server sent.
																				TABLE_CONTACTS_TYPE_Element.appendChild(doc.createTextNode("0"));
																				contactElement.appendChild(TABLE_CONTACTS_TYPE_Element);
			                                    
			                                    
			                                    
			                                    
			                                    // Kept as text; import parses it with Long.parseLong
			                                    // and treats 1 as a reminder.
			                                    String ListType = jo.getString("ListType");
																				Element ListType_Element = doc
																						.createElement("ListType");
																				ListType_Element.appendChild(doc
																						.createTextNode(ListType));
																				contactElement
																						.appendChild(ListType_Element);
			                                    
			                                 
			                                    
			                                    String TaskReminderRepeatPeriod = jo.getString("TaskReminderRepeatPeriod");
																				Element TaskReminderRepeatPeriod_Element = doc
																						.createElement("TaskReminderRepeatPeriod");
																				TaskReminderRepeatPeriod_Element.appendChild(doc
																						.createTextNode(TaskReminderRepeatPeriod));
																				contactElement
																						.appendChild(TaskReminderRepeatPeriod_Element);
			                                    
			                                    	// Converts a "yyyy-MM-dd HH:mm:ss" string, read in
			                                    	// the device's default time zone, into epoch
			                                    	// milliseconds as text. If parsing fails, "0" is
			                                    	// kept, which import reads as epoch zero, a time in
			                                    	// the past.
			                                    	String TaskReminderDateTimeString = jo.getString("TaskReminderDateTime");
				                                    String TimeString="0";
				                                    try{
				                                    	  SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
				                                		  Date d = dateFormat.parse( TaskReminderDateTimeString );
				                                		  Timestamp tsTemp = new Timestamp(d.getTime());
				                                		  TimeString=""+ tsTemp.getTime();
				                                		  Log.d(TAG, "TimeStamp is - " + tsTemp.getTime());

				                                    	
				                                    }catch(Exception e){
				                                    	Log.v(TAG, "TimeString exception is - "+e.getMessage());                                 
				                                    }
				                                    
			                                   Element TaskReminderDateTime_Element = doc
																						.createElement("TaskReminderDateTime");
																				TaskReminderDateTime_Element.appendChild(doc
																						.createTextNode(TimeString));
																				contactElement
																						.appendChild(TaskReminderDateTime_Element);
			                                   
			                                   
			                                   String TaskReminderTitle = jo.getString("TaskReminderTitle");
																				Element TaskReminderTitle_Element = doc
																						.createElement("TaskReminderTitle");
																				TaskReminderTitle_Element.appendChild(doc
																						.createTextNode(TaskReminderTitle));
																				contactElement
																						.appendChild(TaskReminderTitle_Element);
	                                   
															} catch (Exception e) {
																Log.v(TAG, "Exception is "
																		+ e.getMessage());
															}
			                            }
										
										 // Serialises the document with two-space indentation;
										 // indent-amount is an output property understood by
										 // Apache-based transformers.
										 TransformerFactory transformerFactory = TransformerFactory.newInstance();
								      		                   	  Transformer transformer = transformerFactory.newTransformer();
								      		                   	 transformer.setOutputProperty(OutputKeys.INDENT, "yes");
								      		                   	 transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
								      		                   	  DOMSource source = new DOMSource(doc);

								      		                 File xmlFile=null;

							      		                   	// Fixed path shared with import_in_db_web.
							      		                   	xmlFile= new File(mediaStorageDir.getPath(),"contact_data.xml");
							      		                
							      		                if(!xmlFile.exists()){
							      		                	xmlFile.createNewFile();
							      		                }
							      		                   	  StreamResult result = new StreamResult(xmlFile);  
								      		                   	
							      		                  // Writes the whole document, replacing any earlier
							      		                  // contents.
							      		                  transformer.transform(source,result);
								      		           
							      		                System.out.println("File saved!"); 
										
										// Runs the import synchronously, only after the file has
										// been written; if the transform throws, this call is
										// skipped.
										import_in_db_web();
										
									} catch (ParserConfigurationException e) {
										e.printStackTrace();
									} catch (TransformerException tfe) {
										tfe.printStackTrace();
									}catch (Exception e) {
										// Other failures while writing the data file are ignored
									}
	                    	   

										// Hidden, not dismissed, because the same dialog object is
										// handed to the download task.
										progressDialog.hide();
										//Downloading images asynchronously with contact list update and all 
										DownloadImagesAsyncTask dasync = new DownloadImagesAsyncTask(NotificationShowingActivity.this,
														imageURLS, soundURLS,
														recordingURLS, progressDialog);
									// Starts even when building or writing the file failed, since
									// it sits outside that try; slots for objects that failed are
									// null.
									dasync.execute();
										Log.v(TAG, "dasync.execute NOW {DISABLED}");
		                	}
		        }, new Response.ErrorListener() {
		            // On a network failure nothing has been deleted yet, because deletion only
		            // happens in the success callback; the dialog is cancelled.
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	Log.v(TAG, error.toString());
		 				error.printStackTrace();
		 				Log.v(TAG, ""+error.getMessage());
		 				progressDialog.cancel();
		              
		            }
		        }) {

		            // Sent with the GET: fixed cookies plus the stored session pair, and the token
		            // as a CSRF header.
		            @Override
		            public Map<String, String> getHeaders() throws AuthFailureError {
		                HashMap<String, String> headers = new HashMap<String, String>();
		                
		                // With session name "S" and id "I", the header ends "...has_js=1;S=I;".
		                // Empty stored values give "=;".
		                String setCookie="Drupal.tableDrag.showWeight=0; has_js=1;"+sessionName+"="+sessionId+";";
		                Log.v(TAG, "SetCookie string is -"+sessionName+"=<hidden>");
		                headers.put("cookie", setCookie);
		                headers.put("X-CSRF-Token", authToken);
		                return headers;
		            }
		        };
		// 5000 ms timeout and one retry; with multiplier 1, Volley doubles the timeout, so the
		// retry waits up to 10000 ms.
		jar.setRetryPolicy(new DefaultRetryPolicy(
		        5000,
		        1,
		        1f));
		 // Adding request to request queue
	       AppController.getInstance().addToRequestQueue(jar);
	}
		

	/**
	 * Seeds the list table from the bundled webdata.xml asset and records the default list id for
	 * each list type 1 to 6 in PrefManager.
	 */
	void initialize_lists_in_db(){
		ListObject lo;
		ListTableOperations lto= new ListTableOperations(this);
		lto.open();

		try{
			// Read from the APK assets, not from storage, so the same lists are seeded on every
			// run.
			InputStream is = getResources().getAssets().open("webdata.xml"); 
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            Element element=doc.getDocumentElement();
            element.normalize();
            

            // One contact_list element per list, each needing TABLE_LISTS_ID, TABLE_LISTS_NAME and
            // TABLE_LISTS_TYPE.
            NodeList nList = doc.getElementsByTagName("contact_list");
            
            // A failure while reading a list stops reading the remaining lists
            try{
            for (int i = 0; i < nList.getLength(); i++) {
    			
    			Node nNode = nList.item(i);
    			
    			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
 
    				Element eElement = (Element) nNode;
                    
    					  String lid=getValue("TABLE_LISTS_ID",eElement).trim();
    					  String lname = getValue("TABLE_LISTS_NAME", eElement).trim();
    					  String ltype=getValue("TABLE_LISTS_TYPE", eElement).trim();
    				              
    					  
    					 	try{
    			        	// A non-numeric id or type throws before the insert and skips only
    			        	// that list.
    			        	lo = new ListObject();
    			        	 lo.setId(Long.parseLong(lid));
    			        	 lo.setName(lname);
    			        	 lo.setType(Long.parseLong(ltype));
    			   
    			            //Inserting List Object/Row to table
    			        	lto.insertSampleListData(lo);
    			        	// Types 1 to 6 set that type's default list id, and other types set
    			        	// none. When several lists share a type, the last one in the file
    			        	// wins.
    			        	if(Long.parseLong(ltype)==1){
    			    			pm.setDefaultListLT1(Long.parseLong(lid));
    			    		}else if(Long.parseLong(ltype)==2){
    			    			pm.setDefaultListLT2(Long.parseLong(lid));
    			    		}else if(Long.parseLong(ltype)==3){
    			    			pm.setDefaultListLT3(Long.parseLong(lid));
    			    		}else if(Long.parseLong(ltype)==4){
    			    			pm.setDefaultListLT4(Long.parseLong(lid));
    			    		}else if(Long.parseLong(ltype)==5){
    			    			pm.setDefaultListLT5(Long.parseLong(lid));
    			    		}else if(Long.parseLong(ltype)==6){
    			    			pm.setDefaultListLT6(Long.parseLong(lid));
    			    		}
    			    		
    					 	}catch(Exception e){
    					 		
    					 	}
    			}
            }
            }catch(Exception e){
            	
            }
            
		}catch(Exception e){
			// Closed here and again in finally and after it; every exit path closes the handle.
			lto.close();
			e.printStackTrace();
		}
		finally{
			lto.close();
		}
		
		lto.close();
	}
		
	/**
	 * Removes the lists labelled "sample", "Default" and "WebDefault", opening a fresh handle for
	 * each, then clears all reminders. This is run before the lists are re-seeded.
	 */
	void deleteSampleDataInDb(){
		
		ListTableOperations lto= new ListTableOperations(this);
		lto.open();
		
		lto.deleteListIDsSampleData("sample");
		lto.close();
		
		lto= new ListTableOperations(this);
		lto.open();
		
		lto.deleteListIDsSampleData("Default");
		lto.close();
		
		lto= new ListTableOperations(this);
		lto.open();
		
		lto.deleteListIDsSampleData("WebDefault");
		lto.close();
		
		// Clears every reminder, so only reminders from the fresh import remain afterwards.
		clearReminderTable();
	
}
	
/**
 * Deletes every row of tasktable, because a null where clause matches all rows.
 */
public void clearReminderTable() {

		DBHelper dbHelper = new DBHelper(getBaseContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("tasktable", null, null);
		
		}
	
/**
 * Posts the stored credentials to the login endpoint. On success it commits the returned token,
 * session id and session name, then starts the fetch. On any failure the dialog is cancelled and
 * the chain stops.
 */
void loginWeb(){

		
		progressDialog = new ProgressDialog(NotificationShowingActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Stored domain plus "user/login.json"; an empty domain leaves only the relative path.
		loginUrl = sp.getString(AppUtility.WEB_DOMAIN, "") + "user/login.json";
		 // The JSON body is null; getBody below supplies a form-encoded body instead.
		 JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				 loginUrl, null,
		                new Response.Listener<JSONObject>() {
		                    @Override
		                    public void onResponse(JSONObject response) {
		                    	try {
		                    	sp= getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
		                    	String token=null, sessid=null, session_name = null;
		                    	
								  // getString throws JSONException if a key is missing, so nothing
								  // is stored and the fetch does not start.
								  token =response.getString("token");
		                    	
		                    	  sessid=response.getString("sessid");
								
			                    	  session_name=response.getString("session_name");
								

			                		SharedPreferences.Editor editor = sp.edit();
			                		editor.putString(AppUtils.WEB_ACCESS_TOKEN, token);
			                		editor.putString(AppUtils.WEB_SESSION_ID, sessid);
			                		editor.putString(AppUtils.WEB_SESSION_NAME, session_name);
			                		// commit writes synchronously, so the fetch step started just
			                		// below reads the new values.
			                		editor.commit();
								
								Log.v(TAG, "Response is "+(token.isEmpty() ? "empty token" : "token received"));
								// Cancelled before the fetch step shows its own new dialog.
								progressDialog.cancel();
								fetchingAuthDatawithlistinitialization();
							} catch (JSONException e) {
								e.printStackTrace();
								progressDialog.cancel();
							}
		                	}
		      	
		                },  new Response.ErrorListener() {
		                    @Override
		                    public void onErrorResponse(VolleyError error) {
		                    	// A network or HTTP error leaves the stored session values
		                    	// unchanged and ends the chain.
		                    	Log.v(TAG, error.toString());
		 				Log.v(TAG, ""+error.getMessage());
		 				progressDialog.cancel();
		                      
		                    }
		                }){

				 @Override
		            public Map<String, String> getHeaders() throws AuthFailureError {
		                Map<String, String> params = new HashMap<String, String>();
		                params.put("Content-Type", "application/x-www-form-urlencoded");
		                return params;
		            }
				 // Builds "username=...&password=..." from the stored credentials, each missing
				 // one defaulting to "". HashMap iteration order is unspecified, so the two pairs
				 // may come in either order.
				 @Override
				 public byte[] getBody(){
					 Map<String, String> params = new HashMap<String, String>();
					 
					 String userName=sp.getString(AppUtility.WEB_USER_NAME, "");
					 String password=sp.getString(AppUtility.WEB_USER_PASSWORD, "");
					 
					 params.put("username", userName);
				        params.put("password", password);

				        StringBuilder encodedParams = new StringBuilder();
				        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
				        while (iterator.hasNext()) {
				            Map.Entry<String, String> pair = iterator.next();
				            encodedParams.append(pair.getKey());
				            encodedParams.append('=');
				            // Values are form-encoded so that '&', '=' or '+' cannot alter the body
				            try {
				                // For example, user "a b" and password "x&y" encode as
				                // "username=a+b&password=x%26y".
				                encodedParams.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				            } catch (UnsupportedEncodingException e) {
				                encodedParams.append(pair.getValue());
				            }
				            // '&' is added only between pairs, so the body has no trailing
				            // separator.
				            if(iterator.hasNext()){
				                encodedParams.append('&');
				            }
				        }
				        // getBytes uses the platform default charset; after URL-encoding the text
				        // is plain ASCII.
				        return encodedParams.toString().getBytes();
				 }
		            
				 
		        };
		       // Same policy as the fetch: 5000 ms, then one retry at 10000 ms.
		       jor.setRetryPolicy(new DefaultRetryPolicy(
		         5000,
		         1,
		         1f));
		        // Adding request to request queue
		       AppController.getInstance().addToRequestQueue(jor);		

		}
	
}
