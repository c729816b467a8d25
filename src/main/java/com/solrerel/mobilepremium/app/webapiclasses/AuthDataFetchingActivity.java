/*
 * Downloads a JSON array from a web service, turns it into an XML contact file on external
 * storage, then reads that file back into local database tables. onCreate reads the domain, token
 * and session values from shared preferences, shows a non-cancelable progress dialog and queues a
 * Volley request whose headers carry the session cookie and CSRF token. On success, onResponse
 * builds the XML, writes it and calls import_in_db before hiding the dialog. import_in_db parses
 * the same file twice: first for list elements into the lists table, then for contact elements,
 * which go to reminders or contacts depending on their list's type.
 */
package com.solrerel.mobilepremium.app.webapiclasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.taskreminder.db.MainTable;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.dbfiles.ListTableOperations;
import com.solrerel.mobilepremium.utils.AppUtils;
import com.solrerel.mobilepremium.utils.PrefManager;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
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
 * Holds the request credentials read in onCreate, because the anonymous request class reads them
 * later when Volley asks for headers.
 */
public class AuthDataFetchingActivity extends Activity {

	TextView testDataView;
	String endUrl, authToken, sessionId, sessionName;
	ProgressDialog progressDialog;
	
	/**
	 * Built from the runtime class, so every log line here is tagged with this activity's full
	 * class name.
	 */
	String TAG= this.getClass().getName();
	
	SharedPreferences prefs;
	
	/**
	 * Names the folder under the external storage root. The writer in onResponse and the reader in
	 * import_in_db both build their path from it, so changing it moves both together.
	 */
	public static String APP_SERVER_DATA_DIR = "server_data";
	
	PrefManager prefManager;
	Context appContext;
	
	/**
	 * Decides whether import_in_db also stores each imported list as the default for its type;
	 * nothing in this class assigns it.
	 */
	boolean first_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		testDataView=(TextView)findViewById(R.id.test_Data);
		appContext=getApplicationContext();
		progressDialog=new ProgressDialog(this);
		// The dialog cannot be dismissed by the user, so only the response or error callbacks can
		// take it down.
		progressDialog.setCancelable(false);
		progressDialog.show();
		prefs=getSharedPreferences(AppUtility.APP_PREFERENCES,MODE_PRIVATE);
		// The service path is appended directly to the stored domain, so the domain needs a
		// trailing slash. With no domain stored, the URL is just the bare path.
		endUrl=prefs.getString(AppUtility.WEB_DOMAIN,"")+"viewservices44.json";
		authToken=prefs.getString(AppUtils.WEB_ACCESS_TOKEN,"");
		sessionId=prefs.getString(AppUtils.WEB_SESSION_ID, "");
		sessionName=prefs.getString(AppUtils.WEB_SESSION_NAME, "");
		
		// Logs only whether the token and id are present, not their values, while the session name
		// is logged as is.
		Log.v(TAG,"Token is set: "+(authToken.length()>0));
		Log.v(TAG,"Id is set: "+(sessionId.length()>0));
		Log.v(TAG,"Name is "+sessionName);
		
		//JsonArrayRequest
		JsonArrayRequest jsArrayRequest=new JsonArrayRequest(endUrl,new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				// Each array element becomes one contact element below, so the array length equals
				// the number of contacts written.
				Log.v(TAG,"No. of Json Objects are "+response.length());
				String imageURLs[]=new String[response.length()];
				String soundURLs[]=new String[response.length()];
				
				// Any exception in building or writing the XML, including a missing JSON key,
				// lands in one of the catches below. These hide the dialog without calling
				// import_in_db, so nothing is imported on failure.
				try{
					DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		     
					//to write to XML File 
					Document doc = docBuilder.newDocument();
					Element rootElement = doc.createElement("contact_data");
					doc.appendChild(rootElement);
					//end of to write in XML file
					
					for(int i=0;i<response.length();i++){
						JSONObject jo=response.getJSONObject(i);
						// getString throws JSONException if an element lacks node_title, Picture
						// or Sound. That aborts the whole loop, not just the one entry.
						String nodeTitle=jo.getString("node_title");
						
						Log.v(TAG,"Title is "+nodeTitle);
						
						String imageURL=jo.getString("Picture");
						imageURLs[i]=imageURL; 
						Log.v(TAG,"Image url is "+imageURL);
					
						String soundURL=jo.getString("Sound");	
						soundURLs[i]=soundURL;
						Log.v(TAG,"Sound url is "+soundURL);
						
						//<contact>
						Element contactElement = doc.createElement("contact");
						rootElement.appendChild(contactElement);

						//TABLE_CONTACTS_LID
						Element contactLidElement = doc.createElement("TABLE_CONTACTS_LID");
						// Every contact is written with list id 2. import_in_db later looks up
						// that list's type, so all contacts from one download take the same path:
						// all become reminders if list 2 has type 1, otherwise all go to the
						// contacts table.
						String lid="2";
						contactLidElement.appendChild(doc.createTextNode(lid));
						contactElement.appendChild(contactLidElement);
						//end TABLE_CONTACTS_LID
			     
						//TABLE_CONTACTS_NAME
						Element contactNameElement = doc.createElement("TABLE_CONTACTS_NAME");
						// The title is the only field taken from the response; all the other
						// contact fields below are the same fixed text for every entry.
						contactNameElement.appendChild(doc.createTextNode(nodeTitle));
						contactElement.appendChild(contactNameElement);
						//end TABLE_CONTACTS_NAME
						
						//TABLE_CONTACTS_PHONE
						Element contactPhoneElement = doc.createElement("TABLE_CONTACTS_PHONE");
						String phone="5550100100";
						contactPhoneElement.appendChild(doc.createTextNode(phone));
						contactElement.appendChild(contactPhoneElement);
						//end TABLE_CONTACTS_PHONE
										
						//TABLE_CONTACTS_PHOTO
						Element contactPhotoElement = doc.createElement("TABLE_CONTACTS_PHOTO");
						String photoPath="abc.png";
						contactPhotoElement.appendChild(doc.createTextNode(photoPath));
						contactElement.appendChild(contactPhotoElement);
						//end TABLE_CONTACTS_PHOTO
												
						//TABLE_CONTACTS_ORDER
						Element contactOrderElement = doc.createElement("TABLE_CONTACTS_ORDER");
						String order="12";
						contactOrderElement.appendChild(doc.createTextNode(order));
						contactElement.appendChild(contactOrderElement);
						//end TABLE_CONTACTS_ORDER
						
						//TABLE_CONTACTS_SOUND_NAME
						Element contactSoundNameElement = doc.createElement("TABLE_CONTACTS_SOUND_NAME");
						String soundName="jazz";
						contactSoundNameElement.appendChild(doc.createTextNode(soundName));
						contactElement.appendChild(contactSoundNameElement);
						//end TABLE_CONTACTS_SOUND_NAME
						
						//TABLE_CONTACTS_SOUND_FILE_PATH
						Element contactSoundFilePathElement = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH");
						// The sound, recording and photo values are file names relative to the
						// data folder. import_in_db prefixes them with that folder's path.
						String soundPath="fskdfls";
						contactSoundFilePathElement.appendChild(doc.createTextNode(soundPath));
						contactElement.appendChild(contactSoundFilePathElement);
						//end TABLE_CONTACTS_SOUND_FILE_PATH
						
						//TABLE_CONTACTS_RECORDING_NAME
						Element contactRecordingNameElement = doc.createElement("TABLE_CONTACTS_RECORDING_NAME");
						String recordingName="dsfbks";
						contactRecordingNameElement.appendChild(doc.createTextNode(recordingName));
						contactElement.appendChild(contactRecordingNameElement);
						//end TABLE_CONTACTS_RECORDING_NAME
						
						//TABLE_CONTACTS_RECORDING_FILE_PATH
						Element contactRecordingFilePathElement = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH");
						String recordingPath="dsfksdfs";
						contactRecordingFilePathElement.appendChild(doc.createTextNode(recordingPath));
						contactElement.appendChild(contactRecordingFilePathElement);
						//end TABLE_CONTACTS_RECORDING_FILE_PATH
						
						//TABLE_CONTACTS_NOTES
						Element contactNotesElement = doc.createElement("TABLE_CONTACTS_NOTES");
						String notes="ewjwfkwk";
						contactNotesElement.appendChild(doc.createTextNode(notes));
						contactElement.appendChild(contactNotesElement);
						//end TABLE_CONTACTS_NOTES
						
						//TABLE_CONTACTS_TYPE
						Element contactTypeElement = doc.createElement("TABLE_CONTACTS_TYPE");
						// The type is stored as text "0", and import_in_db passes it through as a
						// string.
						contactTypeElement.appendChild(doc.createTextNode("0"));
						contactElement.appendChild(contactTypeElement);
						//end TABLE_CONTACTS_TYPE
						
						//end main contact
					}
					
					
					//To write to XML file
					TransformerFactory transformerFactory = TransformerFactory.newInstance();
					Transformer transformer = transformerFactory.newTransformer();
					// The second property is the indent-width key understood by the Apache-derived
					// transformer; with INDENT alone, some transformers add line breaks but no
					// spaces.
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
					DOMSource source = new DOMSource(doc);
					
					final File mediaStorageDir = new File(Environment.getExternalStorageDirectory().
							getAbsolutePath(), APP_SERVER_DATA_DIR);


					// A failure to create the folder is only logged. The later file creation then
					// throws, and the generic catch hides the dialog.
					if (!mediaStorageDir.exists())
			        {
			            if(!mediaStorageDir.mkdirs()){
			            	Log.d("message","cant create Directory");
			            }
			            else{
			            	Log.d("message","created directory");
			            }
			        }

					final File xmlFile=new File(mediaStorageDir.getPath(), "contact_data.xml");

					// transform writes over any existing file, so the previous download is
					// replaced each time.
					if(!xmlFile.exists()){
						xmlFile.createNewFile();
					}
					 
					StreamResult result = new StreamResult(xmlFile);
						
					transformer.transform(source, result);
		     
					System.out.println("File saved!");
					// The import runs inside the response callback before the dialog is hidden, so
					// the dialog stays up until both the file and the database work are done.
					import_in_db();
					progressDialog.hide();
				}
				catch (ParserConfigurationException pce) {
					pce.printStackTrace();
					progressDialog.hide();
				}
				catch (TransformerException tfe) {
					tfe.printStackTrace();
					progressDialog.hide();
				}
				catch(JSONException je){
					je.printStackTrace();
					progressDialog.hide();
				}
					catch(Exception e){
					progressDialog.hide();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.v(TAG,error.toString());
				error.printStackTrace();
				Log.v(TAG,error.getMessage()+"");
				// Here the dialog is canceled rather than hidden; neither the file nor the
				// database is touched on a network or HTTP error.
				progressDialog.cancel();
			}
		}){
			
			@Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	        HashMap<String, String> headers = new HashMap<String, String>();
	        // Builds one cookie header from the fixed cookie pairs plus sessionName=sessionId. For
	        // example, name "SESS1" and id "ab" give "...has_js=1;SESS1=ab;".
	        String setCookie="Drupal.tableDrag.showWeight=0; has_js=1;"+sessionName+"="+sessionId+";";
	        
	        Log.v(TAG,"SetCookie string set for session "+sessionName);
	        
	        headers.put("cookie", setCookie);
	        headers.put("X-CSRF-Token",authToken);
			return headers;
			}
			
				
		};
		
		//Retry Policy
		jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					
		//Volley Request Queue
		AppController.getInstance().addToRequestQueue(jsArrayRequest);
		
		
	}


	void import_in_db(){
		File mediaStorageDir=new File(Environment.getExternalStorageDirectory().
				getAbsolutePath(), APP_SERVER_DATA_DIR);

		// Repeats the folder check from onResponse, so the method can also run when the folder
		// does not yet exist. In that case opening the file fails, and each parse pass lands in
		// its outer catch.
		if (!mediaStorageDir.exists())
        {
            if(!mediaStorageDir.mkdirs()){
            	Log.d("message","cant create Directory");
            }
            else{
            	Log.d("message","created directory");
            }
        }
		
		File fXmlFile=new File(mediaStorageDir.getPath(), "contact_data.xml");
		
		// The trailing slash lets the relative names join cleanly: "abc.png" becomes
		// ".../server_data/abc.png".
		String base_uri=mediaStorageDir.getPath()+"/";
				
		//Create or open lists first then contacts table
		
		ListTableOperations newLOp=new ListTableOperations(this);
		
		// The lists pass runs before the contacts pass, because each contact's list type is read
		// from this table.
		newLOp.open();
		
		try {
			
			InputStream is = new BufferedInputStream(new FileInputStream(fXmlFile));

			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			

			// Only contact_list elements are read here; the file written by onResponse holds
			// contact elements under contact_data, so the lists from one download come from
			// whatever the file contains.
			NodeList nList = doc.getElementsByTagName("contact_list");
			for (int i = 0; i < nList.getLength(); i++) {

				try{
				Node nNode = nList.item(i);				

				// Element nodes are the only ones handled; anything else in the list is skipped.
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					String ListId=getValue("TABLE_LISTS_ID", eElement);
					String ListName=getValue("TABLE_LISTS_NAME", eElement);
					String ListType=getValue("TABLE_LISTS_TYPE", eElement);
					
					// A bad id or type, such as non-numeric text, throws in parseLong. This empty
					// catch then skips that one list and moves on.
					try{
					ListObject listObject=new ListObject();
					listObject.setId(Long.parseLong(ListId));
					listObject.setName(ListName);
					listObject.setType(Long.parseLong(ListType));
					newLOp.insertSampleListData(listObject);
					
					// The list type 1–6 picks which default-list preference receives this list's
					// id. Any other type is stored in the table but sets no default.
					if(first_time)
					{
						
						if(Long.parseLong(ListType)==1L){							
							prefManager.setDefaultListLT1(Long.parseLong(ListId));
						}
						else if(Long.parseLong(ListType)==2L){
							prefManager.setDefaultListLT2(Long.parseLong(ListId));
						}
						else if(Long.parseLong(ListType)==3L){
							prefManager.setDefaultListLT3(Long.parseLong(ListId));
						}
						else if(Long.parseLong(ListType)==4L){
							prefManager.setDefaultListLT4(Long.parseLong(ListId));
						}
						else if(Long.parseLong(ListType)==5L){
							prefManager.setDefaultListLT5(Long.parseLong(ListId));
						}
						else if(Long.parseLong(ListType)==6L){
							prefManager.setDefaultListLT6(Long.parseLong(ListId));
						}
					}
					
					}catch(Exception e){
						
					}
				}
				}
				catch(Exception e){
					// An exception outside the inner try stops reading all remaining lists, rather
					// than skipping one.
					break;
				}
			}
		}catch(Exception e){
			newLOp.close();
			e.printStackTrace();
		}
		finally
		{
			newLOp.close();
		}
		newLOp.close();

		ContactsTableOperations cont_op=new ContactsTableOperations(this);
		cont_op.open();
		
		//Read the contact data XML file and store it into DB
	
		try{
			
		cont_op.open();
		
		InputStream is = new BufferedInputStream(new FileInputStream(fXmlFile));

		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(is);
		doc.getDocumentElement().normalize();
		

		// getElementsByTagName searches the whole tree, so contact elements are found at any depth
		// below the root.
		NodeList nList = doc.getElementsByTagName("contact");
		for (int i = 0; i < nList.getLength(); i++) {

		try{
			Node nNode = nList.item(i);


			if (nNode.getNodeType() == Node.ELEMENT_NODE) {

			Element eElement = (Element) nNode;

			long contactLID;

			String contactName;
			String contactPhone;
			
			String contactPhotoFP;
			long contactOrder;
			
			String contactSoundName;
			String contactsSoundFilePath;
			
			String contactRecordingName;
			String contactRecodingFilePath;
			
			String contactNotes;
			
			String contactType;
			
			// A missing tag or a non-numeric id throws here. That exception reaches the catch
			// around the element, which breaks out of the loop, so no later contacts are imported.
			contactLID=Long.parseLong(getValue("TABLE_CONTACTS_LID", eElement).trim());

			contactName=getValue("TABLE_CONTACTS_NAME", eElement).trim();
			contactPhone=getValue("TABLE_CONTACTS_PHONE", eElement).trim();
			
			// The three file fields get the folder prefix; the name, phone, notes and type are
			// used as trimmed text.
			contactPhotoFP=base_uri+getValue("TABLE_CONTACTS_PHOTO", eElement).trim();
			contactOrder=Long.parseLong(getValue("TABLE_CONTACTS_ORDER", eElement).trim());
			
			contactSoundName=getValue("TABLE_CONTACTS_SOUND_NAME", eElement).trim();
			contactsSoundFilePath=base_uri+getValue("TABLE_CONTACTS_SOUND_FILE_PATH", eElement).trim();
			
			contactRecordingName=getValue("TABLE_CONTACTS_RECORDING_NAME", eElement).trim();
			contactRecodingFilePath=base_uri+getValue("TABLE_CONTACTS_RECORDING_FILE_PATH", eElement).trim();
			
			contactNotes=getValue("TABLE_CONTACTS_NOTES", eElement).trim();
			
			contactType=getValue("TABLE_CONTACTS_TYPE", eElement).trim();
			
			// Errors from the lookup or the insert are caught per contact, so one failed save is
			// logged and the loop continues.
			try{
			Log.v(TAG,"Name is "+contactName+", lid is "+contactLID+", Phone is "+contactPhone
					+", Photo is "+contactPhotoFP+", order is "+contactOrder+", sound name is "
					+contactSoundName+", sound path is "+contactsSoundFilePath
					+", recording name is "+contactRecordingName+", recording path is "+contactRecodingFilePath);
			
			//Check List type here, if it is type 1 save it in reminder instead of saving contact
			newLOp.open();			
			// The lists table is opened and closed for each contact, because it was closed after
			// the first pass.
			int listType=newLOp.getListType(contactLID);
			newLOp.close();
			Log.d("List Type is ", ""+listType);
			
			// Type 1 lists are saved as reminders. Only the title and description come from the
			// contact; the timestamp is the current time in milliseconds as a string, and every
			// other column is empty text.
			if(listType==1){	//if list type is one then save as reminder instead of contact List for Reminder
				
				ContentValues values = new ContentValues();
				values.put("file", "");
				values.put("task_title", contactName);					
				values.put("task_desc", contactNotes);
				values.put("reminder_option", "");
				values.put("status","");
				values.put("task_date_time", "" + System.currentTimeMillis());					
				values.put("date", "");
				values.put("time", "");
				values.put("toneUri", "");
				values.put("isalarmset", "");	
				saveReminder(values);
					
			}
			else{
			// insertMyInfo returns the new row id, which is only logged.
			long sql_i=cont_op.insertMyInfo(contactLID,contactName, contactPhone, contactPhotoFP, contactOrder
					, contactSoundName, contactsSoundFilePath, contactRecordingName
					, contactRecodingFilePath, contactNotes, contactType);
					
			Log.d("SQL, inserted contact id is ", ""+sql_i);
			}
			}
			catch(Exception e){
				Log.v(TAG,"Exception is"+e.getMessage());
			}
					
				}
			}
			catch(Exception e){
				// Unlike the catch just above, this one breaks, ending the import of all remaining
				// contacts.
				Log.v(TAG,"Exception is"+e.getMessage());
				break;
			}
		}
	}catch(Exception e){
		Log.v(TAG,"Exception is"+e.getMessage());
		cont_op.close();
		e.printStackTrace();
	}
	finally
	{
		cont_op.close();
	}
	
	}
	
	/**
	 * Returns the text of the first child of the first element named tag, searching at any depth
	 * under element. An empty element gives "". A missing tag makes item(0) null and throws, which
	 * the callers' catches handle.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
		Node node = nodes.item(0);
		return node == null ? "" : node.getNodeValue();
	}
	
	/**
	 * A new MainTable is built on each call, so every reminder goes through its own table object.
	 */
	private void saveReminder(ContentValues values) {

		// initialize reminders table
		MainTable rTable = new MainTable(this);
		rTable.save(values);

	}

} //end class
