/*
 * Handles the alarm for one tasktable row. It reads the row's title, description, recording file,
 * repeat option and time. It then shows a notification that opens the reminders list and plays the
 * recording when the file exists. A one-time reminder is then marked disabled. A repeating one is
 * moved past the current time by whole periods, its task_date_time, date and time columns are
 * rewritten, and ReminderManager arms its next alarm.
 */
package com.solrerel.mobilepremium.app.taskreminder.component;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.ReminderManager;
import com.solrerel.mobilepremium.app.taskreminder.app.MainActivity;
import com.solrerel.mobilepremium.app.taskreminder.db.DBHelper;
import com.solrerel.mobilepremium.app.taskreminder.db.MainTable;
import com.solrerel.mobilepremium.app.taskreminder.util.AppUtil;
import com.solrerel.mobilepremium.utils.AppUtils;

import java.io.File;

/**
 * Receives the alarm ReminderManager sets for a tasktable row (extra "reminderKey"): shows the
 * reminder, plays its recording and arms a repeating one again for its next time.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

	/**
	 * Channel id of every reminder notification; on Android O and later the channel is created
	 * with this id before each notify.
	 */
	static final String CHANNEL_ID = "reminders";
	/**
	 * Kept so the recording is not collected while it plays.
	 */
	static MediaPlayer player;
	String TAG = "OnAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Gives -1 when the extra is missing.
		long rowId = intent.getLongExtra("reminderKey", -1);
		Log.v(TAG, "Alarm for reminder " + rowId);

		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Columns are read back by position, so their order here must match the indexes 0 to 4
		// below.
		Cursor c = db.query("tasktable", new String[] { "task_title", "task_desc", AppUtil.FILE, "reminder_option", "task_date_time" },
				AppUtil.ROW_ID + "=?", new String[] { String.valueOf(rowId) }, null, null, null);
		// A row id with no matching row ends the work before anything is shown or played.
		if (!c.moveToFirst()) {
			c.close();
			dbHelper.close();
			return;
		}
		String title = c.getString(0), desc = c.getString(1), file = c.getString(2), option = c.getString(3);
		long reminderTime = c.getLong(4);
		// The cursor and helper are closed before the notification, playback and update steps.
		c.close();
		dbHelper.close();

		showNotification(context, rowId, title, desc);

		// the recording of an imported reminder lies in the server data's recording folder
		File recording = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ AppUtils.APP_SERVER_DATA_DIR + "/recording", String.valueOf(file));
		if (file != null && !file.equals("") && recording.isFile()) {
			// The static field holds the newest player, and each player releases itself when it
			// finishes.
			player = MediaPlayer.create(context, Uri.fromFile(recording));
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}

		// reminder_option 1..4 repeats every 1, 7, 30 or 365 days; any other rings once
		long period = 0;
		if ("1".equals(option)) {
			period = AlarmManager.INTERVAL_DAY;
		} else if ("2".equals(option)) {
			period = AlarmManager.INTERVAL_DAY * 7;
		} else if ("3".equals(option)) {
			period = AlarmManager.INTERVAL_DAY * 30;
		} else if ("4".equals(option)) {
			period = AlarmManager.INTERVAL_DAY * 365;
		}
		ContentValues values = new ContentValues();
		if (period > 0) {
			long currentTime = System.currentTimeMillis();
			// Example: a daily reminder at 08:00 received at 08:00:02 moves to 08:00 the next day;
			// if several days were missed, the loop adds one period per pass until the time is in
			// the future.
			while (currentTime >= reminderTime) {
				reminderTime += period;
			}
			values.put("task_date_time", reminderTime);
			values.put("date", DateFormat.format("dd-MM-yyyy", reminderTime).toString());
			values.put("time", DateFormat.format("HH:mm:ss", reminderTime).toString());
		} else {
			// One-time reminders are marked disabled instead of being moved.
			values.put("status", "disabled");
		}
		// The row is updated before the next alarm is armed, so the row already holds the time the
		// alarm is set for.
		new MainTable(context).updateAlarmStatus(values, rowId);
		if (period > 0) {
			new ReminderManager(context).setReminder(reminderTime, rowId, true);
		}
	}

	void showNotification(Context context, long rowId, String title, String desc) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					AppUtility.app_labels[0], NotificationManager.IMPORTANCE_HIGH));
		}
		// The row id is the request code, so each reminder gets its own PendingIntent rather than
		// sharing one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) rowId,
				new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(title)
				.setContentText(desc)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(desc))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// The row id is also the notification id, so a later alarm for the same reminder replaces
		// its notification instead of adding another.
		mNotificationManager.notify((int) rowId, builder.build());
	}
}
