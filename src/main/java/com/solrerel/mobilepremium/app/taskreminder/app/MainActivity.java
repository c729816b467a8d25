/*
 * Lists the reminders of tasktable through a SimpleCursorAdapter. Its one cursor is opened in
 * onCreate and closed together with the database helper in onDestroy. A tap reads the tapped row's
 * FILE column and plays the matching file from the recording folder through AudioOperations.
 * isRecordingPlaying is set when playback starts and cleared by AudioOperations through
 * updateStateofAudioControls or by onStop. onStart plays the sub-app name prompt when audio
 * assistance is on.
 */
package com.solrerel.mobilepremium.app.taskreminder.app;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.BaseAnonymousModeActivity;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.app.taskreminder.db.DBHelper;
import com.solrerel.mobilepremium.app.taskreminder.util.AppUtil;
import com.solrerel.mobilepremium.functionclasses.AudioOperations;
import com.solrerel.mobilepremium.utils.AppUtils;

import java.io.File;

/**
 * The Reminders sub-app: lists the reminders of tasktable in time order with their title,
 * description, date, time and status. Tapping a reminder plays its recording, if it has one.
 */
public class MainActivity extends BaseAnonymousModeActivity implements
		AudioOperations.AudioFileCompleteListener {

	String TAG = "TaskReminderMainActivity";
	ListView reminderList;
	SimpleCursorAdapter adapter;
	DBHelper dbHelper;
	Cursor cursor;
	AudioOperations ao;
	boolean isRecordingPlaying = false;
	SharedPreferences sp1;
	Boolean audioAssistance = false;

	@Override
	protected void onStart() {
		super.onStart();
		// play the sub-app's name when audio assistance is on
		if (audioAssistance) {
			// the previous prompt is released before its reference is replaced
			if (HomeActivity.mPlayerSubApp != null) {
				HomeActivity.mPlayerSubApp.release();
			}
			HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(), R.raw.soundsubapp1);
			if (HomeActivity.mPlayerSubApp != null) {
				HomeActivity.mPlayerSubApp.start();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (audioAssistance && HomeActivity.mPlayerSubApp != null && HomeActivity.mPlayerSubApp.isPlaying()) {
			HomeActivity.mPlayerSubApp.stop();
			HomeActivity.mPlayerSubApp.release();
		}
		if (isRecordingPlaying) {
			// The stop call's return value becomes the new flag.
			isRecordingPlaying = ao.stopPlayingSoundFile();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "In onCreate Method");

		sp1 = getSharedPreferences(AppUtility.APP_PREFERENCES, MODE_PRIVATE);
		audioAssistance = sp1.getBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, false);
		ao = new AudioOperations(this);

		setContentView(R.layout.activity_reminders);
		reminderList = (ListView) findViewById(R.id.reminder_list);

		dbHelper = new DBHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// SimpleCursorAdapter needs a column named _id, so the row id is aliased; rows are sorted
		// by task_date_time ascending.
		cursor = db.rawQuery("SELECT " + AppUtil.ROW_ID + " AS _id, task_title, task_desc, date, time, status, "
				+ AppUtil.FILE + " FROM tasktable ORDER BY task_date_time", null);
		// The five columns are bound by position to the five row views; the FILE column is
		// selected only for the tap handler.
		adapter = new SimpleCursorAdapter(this, R.layout.layout_reminder_row, cursor,
				new String[] { "task_title", "task_desc", "date", "time", "status" },
				new int[] { R.id.reminder_title, R.id.reminder_desc, R.id.reminder_date, R.id.reminder_time, R.id.reminder_status }, 0);
		reminderList.setAdapter(adapter);

		reminderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the adapter's cursor moved to the tapped row, so the column is
				// read straight from it.
				Cursor c = (Cursor) adapter.getItem(position);
				String file = c.getString(c.getColumnIndexOrThrow(AppUtil.FILE));
				// A tap on a row without a recording is ignored.
				if (file == null || file.equals("")) {
					return;
				}
				// the recording of an imported reminder lies in the server data's recording folder
				File recording = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
						+ AppUtils.APP_SERVER_DATA_DIR + "/recording", file);
				if (recording.exists()) {
					// A recording that is already playing is stopped first, so two recordings
					// never overlap.
					if (isRecordingPlaying) {
						ao.stopPlayingSoundFile();
					}
					// The flag takes the start result, so a failed start leaves it false.
					isRecordingPlaying = ao.startPlayingSoundFile(Uri.fromFile(recording).toString());
				}
			}
		});
	}

	@Override
	public void updateStateofAudioControls(boolean isPlaying) {
		isRecordingPlaying = isPlaying;
	}

	@Override
	public void onDestroy() {
		// The cursor is closed before the helper whose database it reads.
		cursor.close();
		dbHelper.close();
		super.onDestroy();
	}
}
