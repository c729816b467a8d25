/*
 * Schedules a one-shot wake-up alarm that broadcasts to OnAlarmReceiver with the reminder id as
 * the reminderKey extra. It then marks that reminder's row in MainTable as having its alarm set.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solrerel.mobilepremium.app.taskreminder.component.OnAlarmReceiver;
import com.solrerel.mobilepremium.app.taskreminder.db.MainTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReminderManager {

    private Context mContext;
    private AlarmManager mAlarmManager;
    String TAG = getClass().getName();

    public ReminderManager(Context context)
    {
        mContext = context;
    }

    /**
     * alarmTime is wall-clock milliseconds since the epoch, as RTC_WAKEUP expects; toUpdate is
     * only logged.
     */
    public void setReminder(long alarmTime, long alarmId, boolean toUpdate)
    {
        Log.v(TAG, "alarmId is - "+ alarmId);
        Log.v(TAG, "toUpdate is - "+toUpdate);
        Log.v(TAG, "alarmTime is - "+alarmTime);

        Date newDate = new Date(alarmTime);
        DateFormat dateFormat = new SimpleDateFormat( "dd-MM-yyyy HH:mm:ss", Locale.getDefault() );
        dateFormat.format(newDate);

        Intent intent = new Intent(mContext, OnAlarmReceiver.class);
        intent.putExtra("reminderKey", alarmId);

        // The id doubles as the request code. Calling again with the same id cancels the earlier
        // pending intent and replaces it, and the cast keeps only the low 32 bits of the id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int)alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

	/* change the alarm state to yes... */
        ContentValues values = new ContentValues();
        values.put("isalarmset", "yes");
        new MainTable(mContext).updateAlarmStatus(values,alarmId);
    }


}
