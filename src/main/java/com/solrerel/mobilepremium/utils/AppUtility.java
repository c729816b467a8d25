/*
 * Holds shared string names and small integer ids as public static fields for other classes to
 * read. None of the fields is final, so any code can reassign one, and every reader then sees the
 * new value. All string values in this class differ from one another.
 */
package com.solrerel.mobilepremium.utils;

public class AppUtility {
	
	

	public static String FILE_URI  = "file_uri";
	public static String DEFAULT_CONTACT_LIST_INDEX  = "default_contact_list_index";
	public static String CURRENT_CONTACT_ID_IN_DB  = "current_contact_id_in_db";
	
	/**
	 * Zero, which as a zero-based index points at the first element.
	 */
	public static int DEFAULT_LIST_INDEX_ARRAYLIST  = 0;
	

	//ids for providing activity seem 
	public static int FIRST_ACTIVITY  = 1;
	/**
	 * Together with FIRST_ACTIVITY these ids are 1, 2 and 3, all distinct, so one int can tell the
	 * three apart; 0 matches none of them.
	 */
	public static int CONTACT_SWAPPING_ACTIVITY  = 2;
	public static int LIST_MANAGING_ACTIVITY  = 3;
	

	//name of the variable used to identify source activity
	public static String SOURCE_ACTIVITY  = "source_activity";
	
	// name of variable used to store list containing same values
	public static String SAVED_LIST_CONTACT_LIST  = "savedlistcontactlist";
	public static String SAVED_CONTACT_LIST  = "savedcontactlist";

	//variables to send and receive current contact list index
	public static String SAVED_CURRENT_CONTACT_INDEX  = "savedcurrentcontactindex";
	public static String SAVED_CURRENT_LIST_INDEX  = "savedcurrentlistindex";
	public static String SAVED_ORDER_CURRENT_CONTACT  = "savedordercurrentcontact";
	public static String SAVED_CURRENT_CONTACT_OBJECT  = "savedcurrentcontactobject";

	public static String SAVED_FILLED_CONTACT_NAME  = "savedfilledcontactname";
	public static String SAVED_FILLED_CONTACT_NUMBER  = "savedfilledcontactnumber";

	public static String SAVED_FILLED_IMAGE_URI  = "savedfilledimageuri";
	public static String SAVED_FILLED_UPDATED_IMAGE_URI  = "savedfilledupdatedimageuri";

	/**
	 * From here on each value is the field's own name in capitals with underscores, unlike the
	 * lowercase run-together values above; strings compare case-sensitively, so the two styles
	 * never collide.
	 */
	public static String SAVED_FILLED_SOUND_NAME =  "SAVED_FILLED_SOUND_NAME";
	public static String SAVED_FILLED_SOUND_FILE_PATH =  "SAVED_FILLED_SOUND_FILE_PATH";
	public static String SAVED_FILLED_UPDATED_SOUND_FILE_PATH =  "SAVED_FILLED_UPDATED_SOUND_FILE_PATH";

	public static String SAVED_FILLED_RECORDING_NAME =  "SAVED_FILLED_RECORDING_NAME";
	public static String SAVED_FILLED_RECORDING_FILE_PATH =  "SAVED_FILLED_RECORDING_FILE_PATH";
	public static String SAVED_FILLED_UPDATED_RECORDING_FILE_PATH =  "SAVED_FILLED_UPDATED_RECORDING_FILE_PATH";

	/**
	 * Same words as the SAVED_ variants but in lowercase with underscores, e.g.
	 * "current_list_index" against "savedcurrentlistindex", so each pair stays two separate names.
	 */
	public static String CURRENT_LIST_INDEX =  "current_list_index";
	public static String CURRENT_CONTACT_INDEX =  "current_contact_index";

	public static String ORDER_CURRENT_CONTACT =  "order_current_contact";
	public static String CURRENT_LIST_OBJECT =  "current_list_object";
	public static String CURRENT_CONTACT_OBJECT =  "current_contact_object";

	

}
