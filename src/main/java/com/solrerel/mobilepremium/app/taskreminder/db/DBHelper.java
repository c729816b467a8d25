/*
 * Defines the column names of tasktable and hands SQLiteOpenHelper the create statement built from
 * them. The database file taskreminder is then created on first open and rebuilt empty whenever
 * DATABASE_VERSION rises. MainTable uses these constants as column keys and reaches the database
 * through this helper.
 */
package com.solrerel.mobilepremium.app.taskreminder.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solrerel.mobilepremium.app.taskreminder.util.AppUtil;

/**
 * Owns the schema of the reminders database, which holds the single table tasktable.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String TABLE_TASKS = "tasktable";
    /**
     * The id and file column names come from AppUtil, so changing those constants renames the
     * columns in the create statement; tables already created keep their old names unless the
     * version rises.
     */
    public static final String TASK_ID = AppUtil.ROW_ID;
    public static final String TASK_FILE = AppUtil.FILE;
    public static final String TASK_TITLE = "task_title";
    public static final String TASK_DESC = "task_desc";
    public static final String TASK_REMINDER_OPTION = "reminder_option";
    public static final String TASK_STATUS = "status";
    public static final String TASK_DATE_TIME = "task_date_time";
    public static final String TASK_DATE = "date";
    public static final String TASK_TIME = "time";
    public static final String TASK_TONE_URI = "toneUri";
    public static final String TASK_IS_ALARM_SET = "isalarmset";

    private static final String DATABASE_NAME = "taskreminder";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * every stored reminder.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * task_date_time holds the reminder time in milliseconds; callers put it as text or as a number.
     */
    public static final String CREATE_TABLE_TASKS = "create table " + TABLE_TASKS
            + "(" + TASK_ID + " integer primary key autoincrement, "
            + TASK_FILE + " text," + TASK_TITLE + " text," + TASK_DESC + " text,"
            + TASK_REMINDER_OPTION + " text," + TASK_STATUS + " text,"
            + TASK_DATE_TIME + " integer," + TASK_DATE + " text," + TASK_TIME + " text,"
            + TASK_TONE_URI + " text," + TASK_IS_ALARM_SET + " text);";

    public DBHelper(Context context) {
        // A null factory selects the default cursors; nothing is opened until getWritableDatabase
        // or getReadableDatabase is called.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(CREATE_TABLE_TASKS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(AppUtil.TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old reminders");
        // The drop must come before onCreate, because the create statement has no "if not exists"
        // and fails while the table is still there.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
        onCreate(db);
    }
}
