/*
 * Defines the SQLite schema for a database named contactList with two tables: lists, and contacts
 * that point to a list through their lid column. The public name constants are shared with
 * ContactsTableOperations and ListTableOperations, which build their queries from them.
 * SQLiteOpenHelper calls onCreate when the database is first made and onUpgrade when the stored
 * version is below DATABASE_VERSION.
 */
package com.solrerel.mobilepremium.dbfiles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbTableBuilder extends SQLiteOpenHelper {
    public static final String TABLE_LISTS = "lists";
    public static final String TABLE_LISTS_ID = "_lid";
    public static final String TABLE_LISTS_NAME = "lName";
    public static final String TABLE_LISTS_TYPE = "ltype";

    public static final String TABLE_CONTACTS = "contacts";
    public static final String TABLE_CONTACTS_ID = "_cid";
    public static final String TABLE_CONTACTS_LID = "lid";
    public static final String TABLE_CONTACTS_NAME = "name";
    public static final String TABLE_CONTACTS_PHONE = "phone";
    public static final String TABLE_CONTACTS_PHOTO = "photo";
    public static final String TABLE_CONTACTS_ORDER = "pos";
    public static final String TABLE_CONTACTS_SOUND_NAME="sound_name";
    public static final String TABLE_CONTACTS_SOUND_FILE_PATH="sound_file_path";
    public static final String TABLE_CONTACTS_RECORDING_NAME="recording_name";
    public static final String TABLE_CONTACTS_RECORDING_FILE_PATH="recording_file_path";
    public static final String TABLE_CONTACTS_NOTES="notes";
    public static final String TABLE_CONTACTS_TYPE="isAudio";

    private static final String DATABASE_NAME = "contactList";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which erases
     * all stored lists and contacts.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String CREATE_TABLE_LISTS = "create table "
            + TABLE_LISTS + "(" + TABLE_LISTS_ID
            + " integer primary key autoincrement, " + TABLE_LISTS_NAME
            + " text not null, " + TABLE_LISTS_TYPE
            + " integer not null );" ;

    /**
     * Every column besides the key is declared not null, so an insert or update with a null field
     * fails. The lid column has no foreign key constraint, so removing a list does not remove its
     * contacts.
     */
    public static final String CREATE_TABLE_CONTACTS= "create table " + TABLE_CONTACTS
            + "(" + TABLE_CONTACTS_ID + " integer primary key autoincrement, "
            + TABLE_CONTACTS_LID  +" integer not null," +TABLE_CONTACTS_NAME + " text not null,"
            + TABLE_CONTACTS_PHONE + " text not null," + TABLE_CONTACTS_PHOTO
            + " text not null," + TABLE_CONTACTS_ORDER + " integer not null,"
            + TABLE_CONTACTS_SOUND_NAME + " text not null,"
            + TABLE_CONTACTS_SOUND_FILE_PATH + " text not null,"
            + TABLE_CONTACTS_RECORDING_NAME + " texst not null,"
            + TABLE_CONTACTS_RECORDING_FILE_PATH + " text not null,"
            + TABLE_CONTACTS_NOTES + " text not null,"
            + TABLE_CONTACTS_TYPE + " text not null);" ;

    public DbTableBuilder(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("check",CREATE_TABLE_LISTS);
        // Only the lists statement is logged before both tables are created.
        db.execSQL(CREATE_TABLE_LISTS);
        db.execSQL(CREATE_TABLE_CONTACTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DbTableBuilder.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Drops both tables and rebuilds them empty through onCreate. IF EXISTS keeps the upgrade
        // from failing when a table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTS);
        db.execSQL("DROP TABLE IF EXISTS " +TABLE_CONTACTS);
        onCreate(db);
    }
}
