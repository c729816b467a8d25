/*
 * Process-wide static caches of contacts and lists, filled from the database and read back by
 * position.
 */
package com.solrerel.mobilepremium.app.contactlistSoundFile;

import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ListObject;

import java.util.ArrayList;

public class TemporaryData {

    public static ArrayList<ContactObject> listContacts;
    public static ArrayList<ListObject> listContactList;
}
