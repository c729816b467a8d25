/*
 * Holds the contact lists and the contacts of the shown list as static fields that several
 * activities share.
 */
package com.solrerel.mobilepremium.app.contactlist;

import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ListObject;

import java.util.ArrayList;

public class TemporaryData {


    public static ArrayList<ContactObject> listContacts;

    public static ArrayList<ListObject> listContactList;
}
