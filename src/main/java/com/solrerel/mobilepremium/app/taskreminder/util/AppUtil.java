/*
 * Holds shared public string constants, read statically without creating an instance.
 */
package com.solrerel.mobilepremium.app.taskreminder.util;

public class AppUtil {
    public static final String TAG = "TaskReminder";
    /**
     * key for row id
     */
    public static final String ROW_ID = "task_id";

    public static final String FILE = "file";

}
