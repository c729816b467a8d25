/*
 * Fetches a JSON array from the stored web domain and turns it into an XML contact list saved as
 * contact_data.xml in a server_data folder at the root of external storage. onCreate shows a
 * progress dialog that cannot be cancelled, then queues a Volley request and returns at once. The
 * success listener builds an XML DOM with one contact element per JSON object, writes it to the
 * file, and hides the dialog. The error listener shows the error text in the TextView and
 * dismisses the dialog. Only node_title from each object reaches the XML.
 */
package com.solrerel.mobilepremium.app.webapiclasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.File;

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

public class CopyOfFetchDataActivity extends Activity{

	/**
	 * Resolved from the runtime class, so the log tag is this class's full name.
	 */
	String TAG = getClass().getName();
    Context context;
    TextView tv;
    ProgressDialog progressDialog;
    /**
     * The download task builds its path from a same-named constant on FetchDataActivity, not from
     * this field.
     */
    public static String APP_SERVER_DATA_DIR = "server_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_test);
        tv = (TextView) findViewById(R.id.test_Data);
        context = getApplicationContext();
        //Make Progress Dialog and show the user
        progressDialog = new ProgressDialog(CopyOfFetchDataActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        // No separator is added between the stored domain and the file name, so the saved domain
        // must already end with one. If the preference is missing, the URL is just the bare file
        // name.
        String url = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE).getString(AppUtility.WEB_DOMAIN, "") + "viewservices44.json";
        
        // This is a GET that expects a top-level JSON array. Volley delivers both listeners on the
        // main thread, so the XML building and the file write below also run there. After
        // construction, a 5000 ms timeout with default retries is set, and the request goes onto
        // AppController's shared queue.
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.v(TAG, "No. of Json Objects are " + response.length());
                        // Sized to the response, so an empty array gives an empty array here, and
                        // a root element with no contact children.
                        String[] imageURLs = new String[response.length()];
                        try {
                        //Object Declaration for xml creation
                        DocumentBuilderFactory docFactory = null;
        				DocumentBuilder docBuilder = null;
        				Document doc = null;
        				Element globalContactDataElement = null;
        				
        				//Object creation for xml
        				docFactory = DocumentBuilderFactory.newInstance();
    					// The factory and builder are created fresh for each response, and only
    					// within this callback.
    					docBuilder = docFactory.newDocumentBuilder();
    					
    					// root elements
    					doc = docBuilder.newDocument();
    					// There is one root "contact_data", and every JSON element adds exactly
    					// one "contact" child to it.
    					globalContactDataElement = doc.createElement("contact_data");
    					doc.appendChild(globalContactDataElement);
                    	
                        //Loop for all size of Json Objects Received
                        for (int i = 0; i < response.length(); i++) {
                        	
                        	//Getting the title and Image JSON object fields
                        	JSONObject jo = response.getJSONObject(i);
                            // getString throws JSONException when a key is missing. This happens
                            // for node_title and also for Picture on the next lines. That
                            // exception leaves the loop, and because the file write comes after
                            // the loop in the same try, nothing is written.
                            String title = jo.getString("node_title");
                            Log.v(TAG, "Title is " + title);
							String image_url = jo.getString("Picture");
                        	
                        	//store and print the image url of JSON object
							imageURLs[i] = image_url;
							Log.v(TAG, "Image url is " + image_url);
						// contact node
				    	Element contactElement = doc.createElement("contact");
				    	globalContactDataElement.appendChild(contactElement);
				     
				    	//set Id to contact
				    	Element contactLidElement = doc.createElement("TABLE_CONTACTS_LID");
				    	contactLidElement.appendChild(doc.createTextNode("3"));
				    	contactElement.appendChild(contactLidElement);
				     
				    	//set name to contact
				    	Element contactNameElement = doc.createElement("TABLE_CONTACTS_NAME");
				    	contactNameElement.appendChild(doc.createTextNode(title));
				    	contactElement.appendChild(contactNameElement);
				     
				    	//set phone to contact
				    	Element contactPhoneElement = doc.createElement("TABLE_CONTACTS_PHONE");
				    	contactPhoneElement.appendChild(doc.createTextNode("5550100000"));
				    	contactElement.appendChild(contactPhoneElement);
				    	
				    	//set photo to contact
						Element contactPhotoElement = doc.createElement("TABLE_CONTACTS_PHOTO");
						contactPhotoElement.appendChild(doc.createTextNode("abc.png"));
						contactElement.appendChild(contactPhotoElement);
			     
					   	//set order to contact
					   	Element contactOrderElement = doc.createElement("TABLE_CONTACTS_ORDER");
					   	contactOrderElement.appendChild(doc.createTextNode("12"));
					   	contactElement.appendChild(contactOrderElement);
			     
					   	//set sound_name to contact
					   	Element contactSoundNameElement = doc.createElement("TABLE_CONTACTS_SOUND_NAME");
					   	contactSoundNameElement.appendChild(doc.createTextNode("jazz"));
					   	contactElement.appendChild(contactSoundNameElement);
						
					   	//set sound_file_path to contact
					   	Element contactSoundFilePathElement = doc.createElement("TABLE_CONTACTS_SOUND_FILE_PATH");
					   	contactSoundFilePathElement.appendChild(doc.createTextNode("fskdfls"));
					   	contactElement.appendChild(contactSoundFilePathElement);
						
					   	//set recording_name to contact
					   	Element contactRecordingNameElement = doc.createElement("TABLE_CONTACTS_RECORDING_NAME");
					   	contactRecordingNameElement.appendChild(doc.createTextNode("dsfbks"));
					   	contactElement.appendChild(contactRecordingNameElement);
			     
					   	//set recording_file_path to contact
					   	Element contactRecordingFilePathElement = doc.createElement("TABLE_CONTACTS_RECORDING_FILE_PATH");
					   	contactRecordingFilePathElement.appendChild(doc.createTextNode("dsfksdfs"));
					   	contactElement.appendChild(contactRecordingFilePathElement);
						
					   	//set notes to contact
					   	Element contactNotesElement = doc.createElement("TABLE_CONTACTS_NOTES");
					   	contactNotesElement.appendChild(doc.createTextNode("ewjwfkwk"));
					   	contactElement.appendChild(contactNotesElement);

					   	//set type to contact
					   	Element contactTypeElement = doc.createElement("TABLE_CONTACTS_TYPE");
					   	contactTypeElement.appendChild(doc.createTextNode("0"));
					   	contactElement.appendChild(contactTypeElement);
							

                        } 

                        //write the content into xml file
						TransformerFactory transformerFactory = TransformerFactory.newInstance();
						// The INDENT property together with the xalan indent-amount key gives
						// two-space nesting in the written XML.
						Transformer transformer = transformerFactory.newTransformer();
						transformer.setOutputProperty(OutputKeys.INDENT, "yes");
						transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
						DOMSource source = new DOMSource(doc);
				     
				        // The folder is at the root of external storage, not in app-private
				        // storage.
				        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), APP_SERVER_DATA_DIR);
				    	
				        // Create the storage directory if it does not exist
				        if (! mediaStorageDir.exists()) {
				            // A failed mkdirs is only logged. The later file creation or transform
				            // then throws, and the catches below handle it.
				            if (! mediaStorageDir.mkdirs()) {
				                Log.d("message", "cant create Directory" );
				            }
				            else{
				            	Log.d("message", "created directory");
				            }
				        }
				        File mediaFile = new File(mediaStorageDir.getPath(), "contact_data" + ".xml" );
							if (! mediaFile.exists()) {
								// The file is created only when absent. Transforming to a
								// StreamResult over a File replaces any existing content, so each
								// successful response rewrites the whole list.
								mediaFile.createNewFile();
				        	}
					
					StreamResult result = new StreamResult(mediaFile);
					// Serialises the whole DOM at once. If the transform fails, the dialog is
					// still hidden and nothing else tells the user.
					transformer.transform(source, result);

					System.out.println("File saved!");
                        } catch (ParserConfigurationException e) {
                    		// Every failure kind only prints a stack trace. In each case control
                    		// falls through to hiding the dialog.
                    		e.printStackTrace();
                    	}
                    	catch (TransformerException e) {
                        	e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
						catch (Exception e) {
                            // any other failure only closes the dialog below
                        }
                      
                      //hide progress dialog
                      progressDialog.hide();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                       // Only this path puts text in the TextView. A successful response leaves
                       // the TextView unchanged.
                       tv.setText(error.toString());
                       progressDialog.dismiss();
                    }
                });
         //Retry Policy
		req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));          

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req);
	}
}
