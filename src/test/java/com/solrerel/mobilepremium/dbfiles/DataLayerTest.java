/*
 * Checks the app's SQLite layer in Robolectric: list and contact operations through
 * ListTableOperations and ContactsTableOperations, and reminder rows through MainTable and
 * DBHelper. Both operation objects are opened in setUp and closed in tearDown, and each test uses
 * them between those calls. The helpers create lists and contacts and render a list's contacts as
 * name@order strings, so that contents and order can be compared in one string.
 */
package com.solrerel.mobilepremium.dbfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrerel.mobilepremium.app.taskreminder.db.DBHelper;
import com.solrerel.mobilepremium.app.taskreminder.db.MainTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Each test begins with an empty store, which the first test checks with contacts.isEmpty.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    private ListTableOperations lists;
    private ContactsTableOperations contacts;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        lists = new ListTableOperations(context);
        lists.open();
        contacts = new ContactsTableOperations(context);
        contacts.open();
    }

    @After
    public void tearDown() {
        lists.close();
        contacts.close();
    }

    /**
     * Returns the id of the list just made, taking it to be the last one getAllLists returns for
     * that type.
     */
    private long newList(String name, int type) {
        assertTrue(lists.insertLists(name, type));
        ArrayList<ListObject> all = lists.getAllLists(type);
        return all.get(all.size() - 1).getId();
    }

    /**
     * The contact's id is set from insertContact's result, where -1 marks a failed insert.
     */
    private ContactObject contact(long lid, String name, long order) {
        ContactObject c = new ContactObject();
        c.setLId(lid);
        c.setName(name);
        c.setOrder(order);
        c.setId(contacts.insertContact(c));
        assertTrue(c.getId() != -1);
        return c;
    }

    /**
     * Each contact becomes name@order, so both contents and order are compared in one string.
     */
    private ArrayList<String> names(long lid) {
        ArrayList<String> n = new ArrayList<String>();
        for (ContactObject c : contacts.getAllContactobjects(lid)) n.add(c.getName() + "@" + c.getOrder());
        return n;
    }

    /**
     * Inserted out of order (3, 1, 3, 2), the contacts come back as 1, 2, 3, 3. The tie keeps Cy
     * ahead of Cy2, and the contact in the other list is left out.
     */
    @Test
    public void listContactsComeBackSortedByOrder() {
        assertTrue(contacts.isEmpty());
        long lid = newList("Family", 2);
        long other = newList("Work", 2);
        contact(lid, "Cy", 3);
        contact(other, "Elsewhere", 0);
        contact(lid, "Al", 1);
        contact(lid, "Cy2", 3);
        ContactObject full = new ContactObject();
        full.setLId(lid);
        full.setName("Bo");
        full.setOrder(2);
        full.setPhone("0123");
        full.setRecordingName("Greeting");
        full.setNotes("note");
        full.setType(1);
        assertTrue(contacts.insertContact(full) != -1);

        assertEquals("[Al@1, Bo@2, Cy@3, Cy2@3]", names(lid).toString());
        ContactObject bo = contacts.getAllContactobjects(lid).get(1);
        assertEquals("0123", bo.getPhone());
        assertEquals("Greeting", bo.getRecordingName());
        assertEquals("note", bo.getNotes());
        assertEquals(1, bo.getType());
        // A contact saved without a photo reads back with an empty string, not null.
        assertEquals("", bo.getPhoto());
        assertEquals("Family", lists.getList(lid).getName());
        assertEquals(2, lists.getListType(lid));
        assertFalse(contacts.isEmpty());
    }

    /**
     * Raising A's order to 5 moves it behind B. Changing its list id moves it to the other list.
     * Updating an id that has no row returns false.
     */
    @Test
    public void updatesRewriteContactAndList() {
        long lid = newList("Old", 3);
        long other = newList("Other", 3);
        ContactObject a = contact(lid, "A", 1);
        contact(lid, "B", 2);

        a.setName("A2");
        a.setOrder(5);
        assertTrue(contacts.updateContact(a));
        assertEquals("[B@2, A2@5]", names(lid).toString());
        a.setLId(other);
        assertTrue(contacts.updateContact(a));
        assertEquals("[A2@5]", names(other).toString());
        ContactObject missing = new ContactObject();
        missing.setId(9999);
        assertFalse(contacts.updateContact(missing));

        ListObject lo = lists.getList(lid);
        lo.setName("New");
        lo.setType(4);
        assertTrue(lists.updateList(lo));
        assertEquals("New", lists.getList(lid).getName());
        assertEquals(4, lists.getListType(lid));
    }

    @Test
    public void deletingAListTakesOnlyItsContacts() {
        long lid = newList("Gone", 6);
        long kept = newList("Kept", 6);
        ContactObject c = contact(lid, "X", 1);
        contact(lid, "Y", 2);
        contact(kept, "Z", 1);

        assertTrue(contacts.deleteContact(c.getId()));
        // A second delete of the same id returns false, and so does a second
        // deleteListAndContacts.
        assertFalse(contacts.deleteContact(c.getId()));
        assertTrue(lists.deleteListAndContacts(lid));
        assertEquals(0, contacts.getAllContactobjects(lid).size());
        assertEquals("[Z@1]", names(kept).toString());
        assertEquals(1, lists.getAllLists(6).size());
        assertFalse(lists.deleteListAndContacts(lid));
        // After the list is gone, getListType still returns 1 for its id.
        assertEquals(1, lists.getListType(lid));

        // Deleting by the name Kept takes that list and its remaining contact, which leaves both
        // stores empty.
        lists.deleteListIDsSampleData("Kept");
        assertTrue(lists.getAllLists(6).isEmpty());
        assertTrue(contacts.isEmpty());
    }

    /**
     * A contact may point at list 42 before that list exists. Saving the sample list twice with id
     * 42 updates the one row in place and keeps the contact attached.
     */
    @Test
    public void sampleUpsertKeepsExplicitListId() {
        contact(42, "Waiting", 1);
        ListObject lo = new ListObject();
        lo.setId(42);
        lo.setName("Default");
        lo.setType(5);
        assertTrue(lists.insertSampleListData(lo));
        lo.setName("Default again");
        assertTrue(lists.insertSampleListData(lo));

        ArrayList<ListObject> all = lists.getAllLists(5);
        assertEquals(1, all.size());
        assertEquals(42, all.get(0).getId());
        assertEquals("Default again", all.get(0).getName());
        assertEquals("[Waiting@1]", names(42).toString());
    }

    /**
     * save returns the new row's id. The second save gives the time as a string, and it reads back
     * as the same long.
     */
    @Test
    public void reminderIsSavedAndItsAlarmStatusUpdated() {
        ContentValues values = new ContentValues();
        values.put("file", "1425879417223.amr");
        values.put("task_title", "Pills");
        values.put("task_desc", "after lunch");
        values.put("reminder_option", "1");
        values.put("status", "enabled");
        values.put("task_date_time", 1425881460000L);
        values.put("date", "09-03-2015");
        values.put("time", "06:11:00");
        values.put("toneUri", "notSelected");
        values.put("isalarmset", "no");
        MainTable table = new MainTable(context);
        long first = table.save(values);
        values.put("task_date_time", "1425881520000");
        long second = table.save(values);
        assertTrue(first > 0 && second > first);

        ContentValues alarm = new ContentValues();
        alarm.put("isalarmset", "yes");
        assertTrue(new MainTable(context).updateAlarmStatus(alarm, second));
        // No row has that id, so the update returns false. The first row's flag stays no.
        assertFalse(new MainTable(context).updateAlarmStatus(alarm, second + 100));

        DBHelper helper = new DBHelper(context);
        Cursor c = helper.getReadableDatabase().rawQuery(
                "select task_id, isalarmset, task_title, task_date_time from tasktable order by task_id", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("no", c.getString(1));
        c.moveToNext();
        assertEquals(second, c.getLong(0));
        assertEquals("yes", c.getString(1));
        assertEquals("Pills", c.getString(2));
        assertEquals(1425881520000L, c.getLong(3));
        c.close();
        helper.close();
    }
}
