/*
 * Static contact and list caches shared across activities; FirstActivity fills listContactList
 * before other screens index into it.
 */
package com.solrerel.mobilepremium.app.contactlistrecord;

import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ListObject;

import java.util.ArrayList;

public class TemporaryData {
	public static ArrayList<ContactObject> listContacts; 
	public static ArrayList<ListObject>listContactList;
	
}
