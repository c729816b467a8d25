/*
 * Shows how many answer clicks were right and how many were wrong across the contacts in
 * TemporaryData.listContacts, and can set every stored click count to zero. Each contact's phone
 * field holds a colon-separated quiz record. parseContentWithUpdatingControls unpacks that record
 * into the shared label, click and option fields. getAnswersClicks reads those fields for each
 * contact, while resetClickCounters zeroes them and updateContactsDetails packs them back with
 * buildString and saves the contact. Because the fields are shared, each parse must be used before
 * the next contact is parsed.
 */
package com.solrerel.mobilepremium.app.contactlistquiz;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;

public class QuizReportActivity extends Activity{

	Button reset_click_counters;
	
	TextView	right_answers_clicks,wrong_answers_clicks;
	TextView	album_length;
	
	String TAG="QuizReportActivity";
	/**
	 * Number of the correct option for the contact parsed last. Only 1, 2 and 3 add to the totals,
	 * and any other value adds nothing.
	 */
	int option;
	
	String op1_label_text;
	String op2_label_text;
	String op3_label_text;
	String op1_clicks_text;
	String op2_clicks_text;
	String op3_clicks_text;
	
	int  currentContactIndex;
	
	ImageView exitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_report);
		
		
		initializeControls();
		
		reset_click_counters.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetClickCounters();
			}
		});
		
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	// Both calls write into views found by initializeControls, so they must come after it.
	getAlbumLength();
	getAnswersClicks();
	
	
	}
	
	void initializeControls(){
		
		reset_click_counters=(Button)findViewById(R.id.reset_click_counters);
		
		
		right_answers_clicks=(TextView)findViewById(R.id.right_answer_clicks);
		wrong_answers_clicks=(TextView)findViewById(R.id.wrong_answer_clicks);
		
		album_length=(TextView)findViewById(R.id.album_length);
		
		
		exitButton=(ImageButton)findViewById(R.id.exit_button);
		
		
	}
	
	void getAlbumLength(){
		
		// Get the album Length
		Log.v(TAG, "Album Length is "+TemporaryData.listContacts.size());
		album_length.setText(""+TemporaryData.listContacts.size());
		
	}
	
	void getAnswersClicks(){
		
		int countRight = 0;
		int countWrong = 0;
		
		// For each contact, the correct option's clicks go to right and the other two options'
		// clicks go to wrong. For example, "##:4:Bob:2:##:1:2" has option 2, so it adds 2 to right
		// and 4+1=5 to wrong.
		for(int i=0;i<TemporaryData.listContacts.size();i++){
			
			parseContentWithUpdatingControls(TemporaryData.listContacts.get(i).getPhone());
			
			if(option==1){

				countRight = countRight+Integer.parseInt(op1_clicks_text);
				countWrong = countWrong+Integer.parseInt(op2_clicks_text)+Integer.parseInt(op3_clicks_text);				
			}
			
			if(option==2){

				countRight = countRight+Integer.parseInt(op2_clicks_text);
				countWrong = countWrong+Integer.parseInt(op1_clicks_text)+Integer.parseInt(op3_clicks_text);				
				
			}
			
			if(option==3){
				
				countRight = countRight+Integer.parseInt(op3_clicks_text);
				countWrong = countWrong+Integer.parseInt(op1_clicks_text)+Integer.parseInt(op2_clicks_text);				
			}
			
			
		}
		
		
		right_answers_clicks.setText(""+countRight);
		wrong_answers_clicks.setText(""+countWrong);
		
		
		
	}
	
	void resetClickCounters(){
		
		
		
		
		//Parse all the content and reset the labels
		for(int i=0;i<TemporaryData.listContacts.size();i++){
			
			// updateContactsDetails writes back to this index.
			currentContactIndex=i;
			
			// Parsing first keeps this contact's labels and option, so rebuilding its record
			// changes only the three click counts.
			parseContentWithUpdatingControls(TemporaryData.listContacts.get(i).getPhone());
			
			//Update the labels to 0
			op1_clicks_text="0";
			op2_clicks_text="0";
			op3_clicks_text="0";
			
			//Update the current contact object
			updateContactsDetails();
			
			
		}
		
		// The totals are set to 0 directly instead of being recounted, which matches the counts
		// just saved.
		right_answers_clicks.setText("0");
		wrong_answers_clicks.setText("0");
		
		
		
	}

	void updateContactsDetails(){
		
		// The rebuilt record goes into the in-memory list first, so the object saved next already
		// carries it.
		TemporaryData.listContacts.get(currentContactIndex).setPhone(buildString());
		
		ContactObject currentContactObject=TemporaryData.listContacts.get(currentContactIndex);
		
		ContactsTableOperations cto=new ContactsTableOperations(this);
		
		cto.open();
		cto.updateContact(currentContactObject);
		cto.close();
		
		
	}
	
	
	void parseContentWithUpdatingControls(String s){
		
		Log.v(TAG, "In parseContentWithUpdatingControls "+s);
		String seperator="[:]";
		// The regex matches one colon. Indexes 0 to 6 are read, so a record with fewer than seven
		// fields throws ArrayIndexOutOfBoundsException.
		String[] ar = s.split(seperator);
		
		String default_String="##";
		
		// A label stored as "##" is an empty label; each label is tested on its own field, and
		// buildString writes it back as "##".
		op1_label_text=default_String.equals(ar[0])?"":ar[0];
		op2_label_text=default_String.equals(ar[2])?"":ar[2];
		op3_label_text=default_String.equals(ar[4])?"":ar[4];
		
		op1_clicks_text=ar[1];
		op2_clicks_text=ar[3];
		op3_clicks_text=ar[5];
		
		// A non-numeric option throws NumberFormatException. Click counts stay strings until they
		// are summed.
		option=Integer.parseInt(ar[6]);
		
	}
	
	/**
	 * Inverse of parseContentWithUpdatingControls: same field order, with the option last, and an
	 * empty label written back as "##".
	 */
	String buildString(){
		
		String updated_string;
		
		// With labels "", "Bob", "", counts 0, 0, 0 and option 2, the result is
		// "##:0:Bob:0:##:0:2".
		updated_string=(op1_label_text.equals("")?"##":op1_label_text)+":"+op1_clicks_text+":"+(op2_label_text.equals("")?"##":op2_label_text)+":"+op2_clicks_text
				+":"+(op3_label_text.equals("")?"##":op3_label_text)+":"+op3_clicks_text+":"+option;
		
		Log.v(TAG, "In buildString method "+updated_string);
		
		return updated_string;
		
		
	}
	
	
	
	
}
