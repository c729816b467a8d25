/*
 * Checks the Reminders sub-app as a user meets it: rows are written to tasktable the way the
 * importers write them and armed through ReminderManager, then driven through the home screen
 * list, the AlarmManager shadow and the media player shadows. importReminder and row read and
 * write the database directly, and fireNextAlarm replays the next alarm's PendingIntent. Every
 * MediaPlayer created is captured in setUp so that played can tell whether a given recording was
 * started. An empty recording file is created before each test so that playback has a file to
 * point at.
 */
package com.solrerel.mobilepremium.app.taskreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.ListView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.Host;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.app.launcher.ReminderManager;
import com.solrerel.mobilepremium.app.taskreminder.db.DBHelper;
import com.solrerel.mobilepremium.app.taskreminder.db.MainTable;
import com.solrerel.mobilepremium.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Reminders sub-app as a user meets it: rows imported into tasktable and armed by
 * ReminderManager, the list behind home button 1, and the alarm the host fires.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    /**
     * Aliases for the platform's one-hour and one-day intervals in milliseconds, used to place
     * reminder times relative to now.
     */
    private static final long HOUR = AlarmManager.INTERVAL_HOUR, DAY = AlarmManager.INTERVAL_DAY;
    private Application app;
    private AlarmManager alarms;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private File recordings;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each MediaPlayer the app creates adds its shadow here, so players accumulates across the
        // test and played can search all of them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        recordings = new File(Environment.getExternalStorageDirectory(), AppUtils.APP_SERVER_DATA_DIR + "/recording");
        recordings.mkdirs();
        // An empty file is enough, because playback is checked through the shadow's data source
        // and state and not through any audio.
        new File(recordings, "call_mum.3gp").createNewFile();
    }

    /** Saves and arms a reminder as the importers do (HomeActivity.saveReminder). */
    private long importReminder(String title, String option, String status, long time, String file) {
        ContentValues values = new ContentValues();
        values.put("file", file);
        values.put("task_title", title);
        values.put("task_desc", "about " + title);
        values.put("reminder_option", option);
        values.put("status", status);
        // The trigger time is stored as a string of epoch milliseconds, and row(id)[2] parses it
        // back to check rolling.
        values.put("task_date_time", "" + time);
        values.put("date", DateFormat.format("dd-MM-yyyy", time).toString());
        values.put("time", DateFormat.format("HH:mm:ss", time).toString());
        values.put("toneUri", "notSelected");
        // Rows start as "no", so a "yes" after setReminder shows that arming marks the row.
        values.put("isalarmset", "no");
        long id = new MainTable(app).save(values);
        // Only enabled rows are armed; a disabled row is saved but schedules no alarm.
        if (status.equals("enabled")) new ReminderManager(app).setReminder(time, id, true);
        return id;
    }

    private String[] row(long id) {
        DBHelper db = new DBHelper(app);
        Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT isalarmset, status, task_date_time FROM tasktable WHERE task_id=?", new String[] { "" + id });
        // moveToFirst is assumed to succeed, so the id must belong to a saved row.
        c.moveToFirst();
        String[] row = { c.getString(0), c.getString(1), c.getString(2) };
        c.close();
        db.close();
        return row;
    }

    /** Fires the host's next alarm: its PendingIntent is sent and the broadcast delivered. */
    private void fireNextAlarm() throws Exception {
        // getNextScheduledAlarm also removes the alarm from the shadow's schedule, so any alarm
        // seen afterwards was set by the firing itself.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean played(String file) {
        DataSource source = DataSource.toDataSource(app, Uri.fromFile(new File(recordings, file)));
        for (ShadowMediaPlayer p : players) {
            // A match needs both the same data source, built from the same recordings file, and
            // the STARTED state; a player that was only prepared does not count.
            if (source.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED) return true;
        }
        return false;
    }

    @Test
    public void homeButtonOneListsRemindersInTimeOrderAndTapPlaysTheRecording() throws Exception {
        long now = System.currentTimeMillis();
        importReminder("Pills", "1", "enabled", now + 2 * DAY, "");
        importReminder("Call mum", "0", "enabled", now + DAY, "call_mum.3gp");
        importReminder("Dentist", "0", "disabled", now - DAY, "");

        Activity home = Host.start(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.im1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity reminders = Host.start(shadowOf(home).getNextStartedActivity());
        String screen = Host.screen(reminders);
        String when = DateFormat.format("dd-MM-yyyy\nHH:mm:ss", now + DAY).toString();
        // Insertion order was Pills, Call mum, Dentist, but the list must sort by time: Dentist
        // (minus one day), Call mum (plus one day), Pills (plus two days).
        assertTrue(screen, screen.indexOf("Dentist") < screen.indexOf("Call mum") && screen.indexOf("Call mum") < screen.indexOf("Pills"));
        assertTrue(screen, screen.contains("Call mum\nabout Call mum\n" + when + "\nenabled"));
        assertTrue(screen, screen.contains("disabled"));

        ListView list = reminders.findViewById(R.id.reminder_list);
        // Position 1 is Call mum under that ordering, the only row with a recording.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(played("call_mum.3gp"));
    }

    @Test
    public void setReminderArmsAnAlarmAndMarksTheRow() {
        long time = System.currentTimeMillis() + HOUR;
        long id = importReminder("Pills", "0", "enabled", time, "");

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(time, alarm.triggerAtTime);
        assertTrue("target SDK 34 refuses a PendingIntent without a mutability flag", alarm.operation.isImmutable());
        assertEquals("yes", row(id)[0]);
    }

    @Test
    public void theFiredAlarmShowsTheReminderAndPlaysItsRecording() throws Exception {
        importReminder("Call mum", "0", "enabled", System.currentTimeMillis() + HOUR, "call_mum.3gp");

        fireNextAlarm();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Call mum", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(played("call_mum.3gp"));
    }

    @Test
    public void afterRingingARepeatingReminderRollsToItsNextTimeAndAOneOffIsDisabled() throws Exception {
        long now = System.currentTimeMillis();
        long daily = importReminder("Pills", "1", "enabled", now - 2 * DAY - HOUR, "");
        fireNextAlarm();
        // The daily reminder was due two days and one hour ago, and three whole days move it to
        // one day less one hour from now, still enabled and re-armed.
        assertEquals(now + DAY - HOUR, Long.parseLong(row(daily)[2]));
        assertEquals("enabled", row(daily)[1]);
        assertEquals(now + DAY - HOUR, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        long once = importReminder("Dentist", "0", "enabled", now - HOUR, "");
        fireNextAlarm();
        assertEquals("disabled", row(once)[1]);
        // The first alarm was already taken from the schedule, so null here means the one-off set
        // no new alarm after it was disabled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void theRemindersPromptReleasesTheHomePromptBeforeIt() throws Exception {
        // Audio assistance makes the home screen play a prompt on the sub-app player when button 1
        // is tapped.
        app.getSharedPreferences(com.solrerel.mobilepremium.app.launcher.AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(com.solrerel.mobilepremium.app.launcher.AppUtility.AUDIO_ASSISTANCE_ENABLED, true).commit();
        Activity home = Host.start(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.im1).performClick();
        android.media.MediaPlayer before = HomeActivity.mPlayerSubApp;
        before.start();
        Host.start(shadowOf(home).getNextStartedActivity());
        // The home prompt's player must be released (END) once the reminders screen starts, not
        // just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
    }
}
