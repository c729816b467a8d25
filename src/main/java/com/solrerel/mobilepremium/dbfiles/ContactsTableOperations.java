/*
 * Maps ContactObject instances to and from rows of the contacts table that DbTableBuilder creates.
 * The constructor only builds the helper. open must run before any insert, update, delete or read
 * that uses the database field, while isEmpty takes its own readable handle. Update and delete
 * match rows by the _cid key, and the filtered read groups rows by lid. Reads index the cursor by
 * position, so they depend on the column order in CREATE_TABLE_CONTACTS.
 */
package com.solrerel.mobilepremium.dbfiles;

import static com.solrerel.mobilepremium.dbfiles.DbTableBuilder.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ContactsTableOperations {
    SQLiteDatabase database;
    DbTableBuilder helper;

    private String allColumns[] = { TABLE_CONTACTS_ID,TABLE_CONTACTS_LID ,TABLE_CONTACTS_NAME,TABLE_CONTACTS_PHONE,TABLE_CONTACTS_PHOTO,
            TABLE_CONTACTS_ORDER,TABLE_CONTACTS_SOUND_NAME,TABLE_CONTACTS_SOUND_FILE_PATH,TABLE_CONTACTS_RECORDING_NAME,
            TABLE_CONTACTS_RECORDING_FILE_PATH,TABLE_CONTACTS_ORDER,TABLE_CONTACTS_TYPE};


    public ContactsTableOperations(Context context) {
       helper = new DbTableBuilder(context);
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    /**
     * Counts every row of the table through a separate readable handle, so it works before open.
     * True means there are no contacts in any list.
     */
    public boolean isEmpty() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String selectQuery = "select * from " + TABLE_CONTACTS;
        Cursor c = db.rawQuery(selectQuery,null);
        return c.getCount() == 0 ;
    }

    public void close() {
        helper.close();
    }
    /**
     * Copies every field except the id into a new row, and SQLite assigns _cid. Returns the new
     * row id, or -1 from insert on failure, such as a null value for one of the not-null text
     * columns.
     */
    public long insertContact(ContactObject c) {
        long lid=c.getLId();
        String  name=c.getName();
        String phone=c.getPhone();
        String photo=c.getPhoto();
        long order = c.getOrder();
        String sound_name=c.getSoundName();
        String sound_file_path = c.getSoundFilePath();
        String recording_name = c.getRecordingName();
        String recording_file_path = c.getRecordingFilePath();
        String notes =c.getNotes();
        int type = c.getType();
        ContentValues values = new ContentValues();
        values.put(TABLE_CONTACTS_LID, lid);
        values.put(TABLE_CONTACTS_NAME, name);
        values.put(TABLE_CONTACTS_PHONE, phone);
        values.put(TABLE_CONTACTS_PHOTO, photo);
        values.put(TABLE_CONTACTS_ORDER,order);
        values.put(TABLE_CONTACTS_SOUND_NAME,sound_name);
        values.put(TABLE_CONTACTS_SOUND_FILE_PATH,sound_file_path);
        values.put(TABLE_CONTACTS_RECORDING_NAME,recording_name);
        values.put(TABLE_CONTACTS_RECORDING_FILE_PATH,recording_file_path);
        values.put(TABLE_CONTACTS_NOTES,notes);
        values.put(TABLE_CONTACTS_TYPE,type);

        long insertId = database.insert(TABLE_CONTACTS, null,values);

        return insertId;
    }

    /**
     * Overwrites every column of the row whose _cid equals c.getId(). Returns true only when a row
     * matched, so an unknown id gives false.
     */
    public boolean updateContact(ContactObject c){
        long cid = c.getId();
        long lid = c.getLId();
        String name= c.getName();
        String phone = c.getPhone();
        String photo = c.getPhoto();
        long order = c.getOrder();
        String sound_name = c.getSoundName();
        String sound_file_path=c.getSoundFilePath();
        String recording_name = c.getRecordingName();
        String recording_file_path = c.getRecordingFilePath();
        String notes = c.getNotes();
        int type = c.getType();

        ContentValues values = new ContentValues();
        values.put(TABLE_CONTACTS_LID,lid);
        values.put(TABLE_CONTACTS_NAME,name);
        values.put(TABLE_CONTACTS_PHONE,phone);
        values.put(TABLE_CONTACTS_PHOTO,photo);
        values.put(TABLE_CONTACTS_ORDER,order);
        values.put(TABLE_CONTACTS_SOUND_NAME,sound_name);
        values.put(TABLE_CONTACTS_SOUND_FILE_PATH,sound_file_path);
        values.put(TABLE_CONTACTS_RECORDING_NAME,recording_name);
        values.put(TABLE_CONTACTS_RECORDING_FILE_PATH,recording_file_path);
        values.put(TABLE_CONTACTS_NOTES,notes);
        values.put(TABLE_CONTACTS_TYPE,type);


        // The id is a long concatenated into the where clause, so no selection arguments are
        // needed.
        int r = database.update(TABLE_CONTACTS,values,TABLE_CONTACTS_ID+"="+cid,null);
        if (r > 0){
            return true;
        }
        return false;

    }

    /**
     * True when a row with this _cid was removed, false when none existed.
     */
    public boolean deleteContact(long cid) {
        int r = database.delete(TABLE_CONTACTS,TABLE_CONTACTS_ID+"="+cid,null);
        if (r > 0) {
            return true;
        } else
            return false;
    }


    /**
     * Returns the contacts of one list, ordered by their pos value.
     */
    public ArrayList < ContactObject > getAllContactobjects(long listId) {
        ArrayList <ContactObject > contacts = new ArrayList <ContactObject > ();
        String selectQuery = "select * from " + TABLE_CONTACTS+ " where "+TABLE_CONTACTS_LID+" = "+listId;
        Cursor c = database.rawQuery(selectQuery, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Indexes follow the table definition: 0 _cid, 1 lid, 2 name, 3 phone, 4 photo, 5 pos,
            // 6 to 9 the sound and recording fields, 10 notes, 11 isAudio.
            long id = c.getLong(0);
            long lid = c.getLong(1);
            String name = c.getString(2);
            String phone = c.getString(3);
            String photo = c.getString(4);
            long order = c.getLong(5);
            String sound_name = c.getString(6);
            String sound_file_path = c.getString(7);
            String recording_name = c.getString(8);
            String recording_file_path = c.getString(9);
            String notes = c.getString(10);
            int type = c.getInt(11);
            ContactObject contact = new ContactObject();
            contact.setId(id);
            contact.setLId(lid);
            contact.setName(name);
            contact.setPhone(phone);
            contact.setPhoto(photo);
            contact.setOrder(order);
            contact.setSoundName(sound_name);
            contact.setSoundFilePath(sound_file_path);
            contact.setRecordingName(recording_name);
            contact.setRecordingFilePath(recording_file_path);
            contact.setNotes(notes);
            contact.setType(type);
            // keep the list sorted by order
            int i;
            // This is an insertion sort: the contact goes before the first entry with a strictly
            // larger order, so equal orders keep cursor order. For example, orders 3, 1, 3 give
            // [3], then [1, 3], then [1, 3, 3], with the later 3 placed last.
            for( i =0 ; i < contacts.size() ; i++){
                if(order < contacts.get(i).getOrder()){
                    break;
                }
            }
            contacts.add(i,contact);
            c.moveToNext();
        }

        return contacts;
    }

    /**
     * Uses the same mapping as the per-list version but reads every list. Contacts are left in
     * cursor order without sorting.
     */
    public ArrayList < ContactObject > getAllContactobjects() {
        ArrayList < ContactObject > contacts = new ArrayList < ContactObject > ();

        String selectQuery = "select * from " + TABLE_CONTACTS;
        Cursor c = database.rawQuery(selectQuery, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            long id = c.getLong(0);
            long lid = c.getLong(1);
            String name = c.getString(2);
            String phone = c.getString(3);
            String photo = c.getString(4);
            long order = c.getLong(5);
            String sound_name=c.getString(6);
            String sound_file_path = c.getString(7);
            String recording_name = c.getString(8);
            String recording_file_path = c.getString(9);
            String notes = c.getString(10);
            int type = c.getInt(11);
            ContactObject contact = new ContactObject();
            contact.setId(id);
            contact.setLId(lid);
            contact.setName(name);
            contact.setPhone(phone);
            contact.setPhoto(photo);
            contact.setOrder(order);
            contact.setSoundName(sound_name);
            contact.setSoundFilePath(sound_file_path);
            contact.setRecordingName(recording_name);
            contact.setRecordingFilePath(recording_file_path);
            contact.setNotes(notes);
            contact.setType(type);
            contacts.add(contact);
            c.moveToNext();
        }

        return contacts;


    }

    void import_in_table(){

    }
    /**
     * Builds a row from raw values rather than a ContactObject. isAudio is stored as the given
     * String in the text column, which the readers fetch with getInt. Returns the new row id, or
     * -1 on failure.
     */
    public long insertMyInfo(long lid,String name, String phone, String photo, long order,String soundname,String sound_filepath,String recordingname
            ,String recordingfilepath,String note,String isAudio) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(TABLE_CONTACTS_LID, lid);
        initialValues.put(TABLE_CONTACTS_NAME, name);
        initialValues.put(TABLE_CONTACTS_PHONE, phone);
        initialValues.put(TABLE_CONTACTS_PHOTO, photo);
        initialValues.put(TABLE_CONTACTS_ORDER, order);
        initialValues.put(TABLE_CONTACTS_SOUND_NAME, soundname);
        initialValues.put(TABLE_CONTACTS_SOUND_FILE_PATH, sound_filepath);
        initialValues.put(TABLE_CONTACTS_RECORDING_NAME, recordingname);
        initialValues.put(TABLE_CONTACTS_RECORDING_FILE_PATH, recordingfilepath);
        initialValues.put(TABLE_CONTACTS_NOTES,note);
        initialValues.put(TABLE_CONTACTS_TYPE,isAudio);

        return database.insert(TABLE_CONTACTS, null,initialValues);
    }



}
