/*
 * Fetches a JSON array from the saved web domain, writes one XML contact per array entry to
 * external storage, then fills the database from two bundled asset files. onCreate shows a
 * progress dialog and queues a Volley request; the success listener builds and saves the XML and
 * then calls import_in_db, and the error listener shows the error text. import_in_db imports lists
 * before contacts, because each contact's list type is looked up by its list id. That type decides
 * whether the contact is saved as a task reminder or as a contacts table row. Every branch of both
 * listeners closes the dialog.
 */
package com.solrerel.mobilepremium.app.webapiclasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.SettingsActivity;
import com.solrerel.mobilepremium.app.taskreminder.db.MainTable;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.dbfiles.ListTableOperations;
import com.solrerel.mobilepremium.utils.PrefManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.File;
import java.io.InputStream;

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

public class FetchDataActivity extends Activity {
	String TAG = this.getClass().getName();
	TextView textView;
	ProgressDialog progressDialog;
	Context appContext;
	/**
	 * Directory name under the external storage root; both the JSON handler and import_in_db
	 * resolve it the same way.
	 */
	public static String APP_SERVER_DATA_DIR = "server_data";
	PrefManager prefManager ;
	/**
	 * Copied from the launching intent in onCreate; only when true does import_in_db record a
	 * default list per list type.
	 */
	boolean first_time;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_test);

		textView = (TextView) findViewById(R.id.test_Data);
		
		appContext = this.getApplicationContext();
		prefManager = new PrefManager(appContext);
		// A missing extra counts as false, so the default lists are left unchanged.
		first_time = getIntent().getBooleanExtra(SettingsActivity.CONFIRM_SAMPLE_DATA_INSERTION, false);
		
		progressDialog = new ProgressDialog(this);

        // Not cancelable, so the user cannot close it before a listener runs and closes it.
        progressDialog.setCancelable(false);

        progressDialog.show();
		
		// URL to the JSON data
		String url_view_data =  getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE).getString(AppUtility.WEB_DOMAIN, "") + "views/view_data.json?display_id=block";

		// Creating a new non-blocking bg thread to fetch the json data

		JsonArrayRequest jar = new JsonArrayRequest(url_view_data, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				Log.v(TAG,"No. of Json Objects are "+response.length());
				int i;
				String sound_url, image_url, title;
				// Both arrays have one slot per JSON object and are filled at index i in the loop
				// below.
				String[] imageURLs = new String[response.length()];
				String[] soundURLs = new String[response.length()];

				try {
					DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder docBuilder;
					docBuilder = docFactory.newDocumentBuilder();

					// root element
					Document doc = docBuilder.newDocument();
					// The root holds one contact child per JSON object; an empty response leaves
					// only the root, and the import still runs.
					Element rootElement = doc.createElement("contact_data");
					doc.appendChild(rootElement);

					for (i = 0; i < response.length(); i++) {
						JSONObject jo = response.getJSONObject(i);

						// getString throws JSONException when a key is missing, so one incomplete
						// object skips the file write and the import for the whole response.
						title = jo.getString("node_title");
						Log.v(TAG,"Title is "+title);

						image_url = jo.getString("Picture");
						imageURLs[i] = image_url;
						Log.v(TAG,"Image url is "+image_url);
						
						sound_url = jo.getString("Sound");
						soundURLs[i] = sound_url;
						Log.v(TAG,"Sound url is "+sound_url);

						Element contactElement = doc.createElement("contact");
						rootElement.appendChild(contactElement);

						Element lidElement = doc.createElement("TABLE_CONTACTS_LID");
						// Only the name comes from the JSON; this list id and the other fields get
						// the same fixed text for every contact.
						lidElement.appendChild(doc.createTextNode("2"));
						contactElement.appendChild(lidElement);

						Element nameElement = doc.createElement("TABLE_CONTACTS_NAME");
						nameElement.appendChild(doc.createTextNode(title));
						contactElement.appendChild(nameElement);

						Element phoneElement = doc.createElement("TABLE_CONTACTS_PHONE");
						phoneElement.appendChild(doc.createTextNode("5550100123"));
						contactElement.appendChild(phoneElement);

						Element photoElement = doc.createElement("TABLE_CONTACTS_PHOTO");
						photoElement.appendChild(doc.createTextNode("abc.png"));
						contactElement.appendChild(photoElement);
						
						Element orderElement = doc.createElement("TABLE_CONTACTS_ORDER");
						orderElement.appendChild(doc.createTextNode("12"));
						contactElement.appendChild(orderElement);
						
						Element soundNameElement = doc.createElement("TABLE_CONTACTS_SOUND_NAME");
						soundNameElement.appendChild(doc.createTextNode("jazz"));
						contactElement.appendChild(soundNameElement);
						
						// sound file path elements
						Element soundfilepath = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH");
						soundfilepath.appendChild(doc.createTextNode("fskdfls"));
						contactElement.appendChild(soundfilepath);
						
						//recording name
						Element recordingname = doc.createElement("TABLE_CONTACTS_RECORDING_NAME");
						recordingname.appendChild(doc.createTextNode("dsfbks"));
						contactElement.appendChild(recordingname);
						
						//recording file path
						Element recordingfilepath = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH");
						recordingfilepath.appendChild(doc.createTextNode("dsfksdfs"));
						contactElement.appendChild(recordingfilepath);
						
						//notes
						Element notes = doc.createElement("TABLE_CONTACTS_NOTES");
						notes.appendChild(doc.createTextNode("ewjwfkwk"));
						contactElement.appendChild(notes);
						
						//type
						Element type = doc.createElement("TABLE_CONTACTS_TYPE");
						type.appendChild(doc.createTextNode("false"));
						contactElement.appendChild(type);
					}
					
					

					TransformerFactory transformerFactory = TransformerFactory.newInstance();
					Transformer transformer = transformerFactory.newTransformer();
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					// The indent-amount output property sets two spaces per nesting level, which
					// the INDENT flag alone does not fix.
					transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
					DOMSource source = new DOMSource(doc);

					// If mkdirs fails it is only logged; the file creation below then throws, and
					// the catch-all closes the dialog.
					File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),APP_SERVER_DATA_DIR);
					if (!mediaStorageDir.exists()) {
						if (!mediaStorageDir.mkdirs()) {
							Log.d("message", "cant create Directory");
						}else {
							Log.d("message", "created directory");
						}
					}
					
					File xmlFile = new File(mediaStorageDir.getPath(),"contact_data.xml");
					// createNewFile runs only when the file is absent; an existing file is
					// overwritten by the transform.
					if (!xmlFile.exists()) {
						xmlFile.createNewFile();
						                 }
					
					StreamResult result = new StreamResult(xmlFile);

					transformer.transform(source, result);

					System.out.println("File saved!");
					// The import runs only after the XML is saved, and anything it throws reaches
					// the catch-all below.
					import_in_db();
					FetchDataActivity.this.progressDialog.hide();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					FetchDataActivity.this.progressDialog.hide();
				}catch (TransformerException e) {
					e.printStackTrace();
					FetchDataActivity.this.progressDialog.hide();
				} catch (JSONException e) {
					e.printStackTrace();
					FetchDataActivity.this.progressDialog.hide();
				}catch (Exception e) {
					// Catches IOException from createNewFile and failures inside import_in_db;
					// unlike the branches above, it prints nothing.
					FetchDataActivity.this.progressDialog.hide();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// If there is an error
				textView.setText(error.toString());
				// Failed requests show the Volley error text in the view and close the dialog.
				FetchDataActivity.this.progressDialog.dismiss();
			}

		});
		
		// 5000 ms timeout, one retry, backoff multiplier 1.0: Volley adds timeout × multiplier per
		// retry, so the retry waits 10000 ms.
		jar.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// The request runs asynchronously; onCreate returns at once, and the listeners fire later.
		AppController.getInstance().addToRequestQueue(jar);
	}
	
	
	/**
	 * Imports lists and then contacts from the bundled asset files, not from contact_data.xml.
	 */
	void import_in_db() {
		
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),APP_SERVER_DATA_DIR);
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("message", "cant create Directory");
			}else {
				Log.d("message", "created directory");
			}
		}
		
		File xmlFile = new File(mediaStorageDir.getPath(),"contact_data.xml");
		// Photo and sound names are relative to the assets, as in Settings' sample import, e.g.
		// base_uri + "images/red_circle.png".
		String base_uri = "file:///android_asset/";
		
		// Opened for the list import and closed in the finally below; the contact loop later
		// reopens it for each lookup.
		ListTableOperations lto = new ListTableOperations(this);
		lto.open();
		
		try {
			InputStream is = getResources().getAssets().open("contactlistdata.xml");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			// Merges adjacent text nodes so getValue's first child holds an element's whole text.
			element.normalize();

			NodeList nList = doc.getElementsByTagName("contact_list");

			for (int i = 0; i < nList.getLength(); i++) {

				String lid, lname;
				String ltype;

				Node node = nList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element2 = (Element) node;

					try{
					lid = getValue("TABLE_LISTS_ID", element2);
					lname = getValue("TABLE_LISTS_NAME", element2);
					ltype = getValue("TABLE_LISTS_TYPE", element2);

					try {
						
						ListObject lo = new ListObject();
						// NumberFormatException from a non-numeric id or type is caught by the
						// inner catch, which skips that list and moves on to the next.
						lo.setId(Long.parseLong(lid));
						lo.setName(lname);
						lo.setType(Long.parseLong(ltype));
						
						lto.insertSampleListData(lo);
						
						// Types 1 to 6 each set their own default list; for example, type "3" with
						// id "7" calls setDefaultListLT3(7), and other types set nothing.
						if(first_time==true) {
							if((Long.parseLong(ltype))==1) {
							prefManager.setDefaultListLT1(Long.parseLong(lid));
							
							}
							else if((Long.parseLong(ltype))==2) {
								prefManager.setDefaultListLT2(Long.parseLong(lid));
								}
							else if((Long.parseLong(ltype))==3) {
								prefManager.setDefaultListLT3(Long.parseLong(lid));
								}
							else if((Long.parseLong(ltype))==4) {
								prefManager.setDefaultListLT4(Long.parseLong(lid));
								}
							else if((Long.parseLong(ltype))==5) {
								prefManager.setDefaultListLT5(Long.parseLong(lid));
								}
							else if((Long.parseLong(ltype))==6) {
								prefManager.setDefaultListLT6(Long.parseLong(lid));
								}
						}

					} catch (Exception e) {

					}

					}
					catch (Exception e) {
						// an unreadable list entry stops the import of the lists
						break;
					}
				}

			}
			
			

		} catch (Exception e) {
			lto.close();
			e.printStackTrace();
		} finally {
			lto.close();
		}
		lto.close();
		
		ContactsTableOperations contactsTable = new ContactsTableOperations(this);
		contactsTable.open();
		
		try {
			contactsTable.open();
			InputStream is = getResources().getAssets().open("contactdata.xml");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element element = doc.getDocumentElement();
			element.normalize();

			NodeList nList = doc.getElementsByTagName("contact");

			for (int i = 0; i < nList.getLength(); i++) {

				String name;
				String phone;
				String photo,image_path;
				String sound_name, sound_path;
				String Rsound_name, Rsound_path,notes;
				String type;
				long order; 
				long lid;

				Node node = nList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element2 = (Element) node;

					try{
						// Every field is trimmed; a missing or empty tag makes getValue or trim
						// throw, which lands in the catch below.
						lid = Long.parseLong(getValue("TABLE_CONTACTS_LID", element2).trim());
					
					name = getValue("TABLE_CONTACTS_NAME", element2).trim();
					phone = getValue("TABLE_CONTACTS_PHONE", element2).trim();
					
					photo = getValue("TABLE_CONTACTS_PHOTO", element2).trim();
					image_path = base_uri+photo;
					
					order = Long.parseLong(getValue("TABLE_CONTACTS_ORDER", element2).trim());
					
					sound_name = getValue("TABLE_CONTACTS_SOUND_NAME", element2).trim();
					
					sound_path = getValue("TABLE_CONTACTS_SOUND_FILE_PATH", element2).trim();
					// Sound and recording paths get the same asset prefix as the photo; an empty
					// value leaves just the prefix.
					sound_path = base_uri+sound_path;
					
					Rsound_name = getValue("TABLE_CONTACTS_RECORDING_NAME", element2).trim();
					
					Rsound_path = getValue("TABLE_CONTACTS_RECORDING_FILE_PATH", element2).trim();
					Rsound_path = base_uri+Rsound_path;
					
					notes = getValue("TABLE_CONTACTS_NOTES", element2).trim();
					type = getValue("TABLE_CONTACTS_TYPE", element2).trim();
					}catch (Exception e) {
						// an unreadable contact entry stops the import of the contacts
						Log.v(TAG,"Exception is"+e.getMessage());
						break;
					}

					try{
					Log.v(TAG,"Name is "+name+", lid is "+lid+", Phone is "+phone+", Photo is "+image_path+", order is "+order+", sound name is "+sound_name+", sound path is "+sound_path+", recording name is "+Rsound_name+", recording path is "+Rsound_path);
					
					// Reopened for each contact because it was closed after the list import; ids
					// missing from the imported lists depend on getListType's result.
					lto.open();
					int lt = lto.getListType(lid);
					lto.close();
					
					Log.d("List Type is ", "" + lt);
					
					// contacts of list type 1 are stored as task reminders
					if(lt==1) {
						String taskFile="";
						String date="";
						String time = "";
						String reminder = "";
						String status = "";
						String taskTone= "";
						String alarmSet= "";
						
						// Only the title and notes carry data, and all other columns get empty
						// strings; phone, photo, sounds and order are not stored for reminders.
						ContentValues values =new ContentValues();
						
						values.put("file", taskFile);
				        values.put("task_title", name);
				        values.put("task_desc", notes);
				        values.put("reminder_option", reminder);
				        values.put("status", status);
				        
				        	values.put("task_date_time",date);
				        
				        	values.put("date", date);
				        
				        	values.put("time", time);
				        
				        	values.put("toneUri", taskTone);
				        
				        	values.put("isalarmset", alarmSet);
				        
				        saveReminder(values);
					}
					else {
					// Every list type other than 1 goes to the contacts table with all parsed
					// fields, including the asset-prefixed paths.
					contactsTable.insertMyInfo(lid,name, phone, image_path,
							order, sound_name, sound_path, Rsound_name,
							Rsound_path, notes, type);
					}

				}catch (Exception e) {
					// A failed lookup or insert is logged and the loop goes on to the next
					// contact, unlike a parse failure, which stops the loop.
					Log.v(TAG,"Exception is"+e.getMessage());
				}
				}

			}

		} catch (Exception e) {
			Log.v(TAG,"Exception is"+e.getMessage());
			contactsTable.close();
			e.printStackTrace();
		} finally {
			contactsTable.close();
		}

	}
	
	/**
	 * Returns the node value of the first child of the first descendant with this tag; for
	 * example, <TABLE_LISTS_NAME>Family</TABLE_LISTS_NAME> gives "Family". It throws
	 * NullPointerException if the tag is absent or has no child, and returns null when that child
	 * is an element.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0)
				.getChildNodes();
		Node node = nodes.item(0);
		return node.getNodeValue();
	}
	
/**
 * Builds a new MainTable on each call and passes the values to its save.
 */
private void saveReminder(ContentValues data){
	        
	        MainTable mainTable = new MainTable(this);
	        mainTable.save(data);
	    }
}
