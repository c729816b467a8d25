/*
 * Static holders that let activities share loaded contacts and contact lists without passing them.
 */
package com.solrerel.mobilepremium.app.contactlistquiz;

import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ListObject;

import java.util.ArrayList;

public class TemporaryData {

	public static ArrayList<ContactObject> listContacts;
	public static ArrayList<ListObject> listContactList;
	
	
}
