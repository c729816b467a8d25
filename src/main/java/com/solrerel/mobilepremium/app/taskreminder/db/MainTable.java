package com.solrerel.mobilepremium.app.taskreminder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Row access for tasktable. Each call opens the database and closes it again, so callers need
 * no open() or close().
 */
public class MainTable {
    private DBHelper helper;

    public MainTable(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * Inserts one reminder and returns its task_id (used as the alarm id), or -1 if it fails.
     */
    public long save(ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            return db.insert(DBHelper.TABLE_TASKS, null, values);
        } finally {
            helper.close();
        }
    }

    /**
     * Writes the given values (e.g. isalarmset) into the reminder with that task_id.
     */
    public boolean updateAlarmStatus(ContentValues values, long rowId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            return db.update(DBHelper.TABLE_TASKS, values, DBHelper.TASK_ID + "=?",
                    new String[] { String.valueOf(rowId) }) > 0;
        } finally {
            helper.close();
        }
    }
}
