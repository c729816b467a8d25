/*
 * Manages the lists table, and also removes contacts when a list is deleted. After construction,
 * open must be called so the database field is set, because every other method uses it. Lists are
 * keyed by the _lid primary key and filtered by their integer type, which getAllLists takes as its
 * menu argument. insertSampleListData works as an upsert that keeps the caller's id.
 * deleteListIDsSampleData removes every list with a given name through deleteListAndContacts.
 */
package com.solrerel.mobilepremium.dbfiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class ListTableOperations {
	private SQLiteDatabase database;
	private DbTableBuilder helper;
	String TAG = "ListTableOperations";


	/**
	 * This order fixes the cursor indexes used below: 0 id, 1 name, 2 type.
	 */
	private String allColumns[] = { DbTableBuilder.TABLE_LISTS_ID,
			DbTableBuilder.TABLE_LISTS_NAME, DbTableBuilder.TABLE_LISTS_TYPE };

	public ListTableOperations(Context context) {
		Log.d("aaega",DbTableBuilder.CREATE_TABLE_LISTS);
		helper = new DbTableBuilder(context);
	}

	public void open() throws SQLException {
		database = helper.getWritableDatabase();
	}

	/**
	 * The id must match a row, because the name is read at index 1 right after moveToFirst with no
	 * check that a row exists. Only the id and name are set on the result, not the type.
	 */
	public ListObject getList(long id) {
		String selectQuery = "select * from " + DbTableBuilder.TABLE_LISTS
				+ " where " + DbTableBuilder.TABLE_LISTS_ID + " = " + id;
		Cursor c = database.rawQuery(selectQuery, null);
		c.moveToFirst();
		String lname = c.getString(1);
		ListObject lo = new ListObject();
		lo.setName(lname);
		lo.setId(id);
		return lo;
	}

	public void close() {
		helper.close();
	}

	/**
	 * Inserts a list with a generated id. Returns false only when insert reports -1.
	 */
	public boolean insertLists(String name, int type) {
		ContentValues values = new ContentValues();
		values.put(DbTableBuilder.TABLE_LISTS_NAME, name);
		values.put(DbTableBuilder.TABLE_LISTS_TYPE, type);
		long insertId = database.insert(DbTableBuilder.TABLE_LISTS, null,
				values);
		if (insertId == -1)
			return false;
		return true;
	}

	/**
	 * Returns 1 when no list has this id. Otherwise it returns the stored type of the first
	 * matching row, parsed from its text form, because the loop breaks after one pass.
	 */
	public int getListType(long lid){
		int ltype = 1;
		Cursor c = database.query(DbTableBuilder.TABLE_LISTS, allColumns,
				DbTableBuilder.TABLE_LISTS_ID + "=" + lid, null, null, null, null,null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			long list_id = c.getLong(0);
			String list_name = c.getString(1);
			String list_type = c.getString(2);
			ltype = Integer.parseInt(list_type);
			break;
		}
		Log.v(TAG,"List type is -"+ltype);
		return ltype;
	}


	/**
	 * Returns every list whose type equals menu, in cursor order. A type with no lists gives an
	 * empty result.
	 */
	public ArrayList<ListObject> getAllLists(int menu) {
		ArrayList<ListObject> lists = new ArrayList<ListObject>();

		Cursor c = database.query(DbTableBuilder.TABLE_LISTS, allColumns,
				DbTableBuilder.TABLE_LISTS_TYPE + "=" + menu, null, null, null,
				null,null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			long list_id = c.getLong(0);
			String list_name = c.getString(1);
			String list_type = c.getString(2);
			ListObject lo = new ListObject();
			lo.setId(list_id);
			lo.setName(list_name);
			lo.setType(Long.parseLong(list_type));
			lists.add(lo);
			c.moveToNext();
		}

		return lists;
	}

	/**
	 * Rewrites the name and type of the row with lo's id. Returns false when no row has that id.
	 */
	public boolean updateList(ListObject lo) {

		Log.v(TAG,"In updateList method");
		long lid = lo.getId();
		String lname = lo.getName();
		long ltype = lo.getType();

		ContentValues values = new ContentValues();
		values.put(DbTableBuilder.TABLE_LISTS_NAME,lname);
		values.put(DbTableBuilder.TABLE_LISTS_TYPE,ltype);

		int r = database.update(DbTableBuilder.TABLE_LISTS,values,DbTableBuilder.TABLE_LISTS_ID+"="+lid,null);

		Log.v(TAG,"No of rows updated " +r);
		if(r > 0)
			return true;

		return false;

	}

	/**
	 * Deletes the list's contacts first, then the list row. The result reflects only the list
	 * deletion, so a list with no contacts is still removed and returns true, while an unknown id
	 * returns false.
	 */
	public boolean deleteListAndContacts(long lid){
		Log.v(TAG,"In deleteListAndContacts method");
		int r = database.delete(DbTableBuilder.TABLE_CONTACTS,
				DbTableBuilder.TABLE_CONTACTS_LID+"="+lid,null);
		if(r >= 0){
			Log.v(TAG,"All contacts of table have been deleted "+r);
			int x = database.delete(DbTableBuilder.TABLE_LISTS,DbTableBuilder.TABLE_LISTS_ID+"="+lid,null);
			if(x > 0){
				Log.v(TAG,"Contact List Deleted " +x);
				return true;
			}

			return false;
		}
		return false;
	}


	// Updates the list if it exists, otherwise inserts it
	public boolean insertSampleListData(ListObject lo){
		long lid = lo.getId();
		String lname = lo.getName();
		long ltype = lo.getType();

		ContentValues values = new ContentValues();
		// Writes _lid explicitly so an inserted row keeps the caller's id instead of a generated
		// one.
		values.put(DbTableBuilder.TABLE_LISTS_ID,lid);
		values.put(DbTableBuilder.TABLE_LISTS_NAME,lname);
		values.put(DbTableBuilder.TABLE_LISTS_TYPE,ltype);

        // Trying update first means an existing id is overwritten in place, instead of hitting the
        // primary key conflict that insert would report as -1.
        int r =   database.update(DbTableBuilder.TABLE_LISTS,values,DbTableBuilder.TABLE_LISTS_ID+"="+lid,null);
		        if(r > 0){
					Log.v(TAG,"List updated with sample data of list");
							return true;
				}

		Log.v(TAG,"List to be inteserted with list id "+lid);
		long insert = database.insert(DbTableBuilder.TABLE_LISTS,null,values);
		if(insert != -1) {
			Log.v(TAG, "Sample list inserted");
			return true;
		}
        Log.v(TAG,"Sample list could not be inserted");
		return false;
	}

	/**
	 * The name is bound through the ? argument, so it is matched literally. Each matching list is
	 * deleted together with its contacts as the cursor advances.
	 */
	public void deleteListIDsSampleData(String lName){
		ArrayList <Long> listIDs = new ArrayList<Long>();
		String selectQuery = "select * from " + DbTableBuilder.TABLE_LISTS
				        + " where " + DbTableBuilder.TABLE_LISTS_NAME + "=?";
		String selectionArgs [] = { lName };
		Cursor c = database.rawQuery(selectQuery,selectionArgs);

		c.moveToFirst();
		while (!c.isAfterLast()) {
			long id = c.getLong(0);
			listIDs.add(id);
			deleteListAndContacts(id);
			c.moveToNext();
		}

	}

}
