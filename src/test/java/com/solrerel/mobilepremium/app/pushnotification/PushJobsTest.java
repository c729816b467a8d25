/*
 * Exercises the push-message flow end to end against a local PlatformServer: a RECEIVE broadcast
 * is handed to GcmIntentService, which either imports web content itself (auto update on) or posts
 * a notification and sets preference flags for the home screen and the notification screen. Each
 * test starts a fresh server and first-start preferences in setUp, then drives screens and the
 * service through the deliver and yesOnTheNotification helpers. Outcomes are read back from the
 * shared preferences, the tasktable database, Host.contacts and the server's registrations. The
 * static throttle timestamp is shared across tests, so it is reset before each one.
 */
package com.solrerel.mobilepremium.app.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.Host;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.app.launcher.SettingsActivity;
import com.solrerel.mobilepremium.app.taskreminder.db.DBHelper;
import com.solrerel.mobilepremium.utils.AppUtils;
import com.solrerel.mobilepremium.utils.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import platformserver.PlatformServer;

/** Push messages: delivery, registration and the notification screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private PlatformServer server;
    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        // The server is built over the stub data directory with port 0; later tests read the port
        // it actually took through server.port().
        server = new PlatformServer(new File("stubs/platformserver/data"), 0);
        server.start();
        // The returned preferences are the ones the service and screens write, so the tests poll
        // this object for the access token, registration id and update flags.
        sp = Host.firstStartWith(server);
        app = RuntimeEnvironment.getApplication();
        GcmIntentService.lastNotificationTimeStamp = 0; // the throttle's clock lives on between tests
    }

    @After
    public void tearDown() throws Exception {
        // Host.settle runs while the server is still up, before it is stopped.
        Host.settle();
        server.stop();
    }

    /** As the messaging service: the RECEIVE broadcast, then the started service run until it stops itself. */
    private void deliver(String message) throws Exception {
        // setPackage limits the broadcast to this app's own receiver, and the message travels in
        // the "message" extra that the notification text later shows.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).putExtra("message", message));
        // Idling the main looper lets the receiver run, and the intent of the service it starts is
        // then taken with getNextStartedService.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service runs in the background, so the helper blocks until it calls stopSelf and
        // only then destroys it.
        Host.await(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** Delivers a message left to the user, opens its notification and answers Yes to the import. */
    private void yesOnTheNotification(String message) throws Exception {
        deliver(message);
        // Index 0 is used because only one message has been delivered by this point in each
        // caller, so only one notification is expected.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Host.start(shadowOf(shown.contentIntent).getSavedIntent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for a new login, then for the import of the fetch that its answer starts. */
    private void loginThenFetch(String oldToken) throws InterruptedException {
        // Passing "" accepts any first login; passing the current token demands that a new login
        // replace it before the fetch is awaited.
        Host.await(() -> !sp.getString(AppUtils.WEB_ACCESS_TOKEN, "").equals(oldToken));
        // The import counts as finished when the "Doctor visit" row exists and no dialog, such as
        // a progress dialog, is still on screen.
        Host.await(() -> reminders().containsKey("Doctor visit") && !anyDialogShowing());
    }

    /** Each reminder's title with whether its alarm is set. */
    private Map<String, String> reminders() {
        // A TreeMap sorts by title, so toString is stable, for example "{Doctor visit=no, Morning
        // pills=yes}"; a repeated title keeps only the last row read.
        Map<String, String> all = new TreeMap<String, String>();
        DBHelper db = new DBHelper(app);
        Cursor c = db.getReadableDatabase().rawQuery("SELECT task_title, isalarmset FROM tasktable", null);
        while (c.moveToNext()) all.put(c.getString(0), c.getString(1));
        c.close();
        db.close();
        return all;
    }

    private static boolean anyDialogShowing() {
        // getShownDialogs also lists dialogs already dismissed, so each one is checked for
        // isShowing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

    @Test
    public void messageWithAutoUpdateReplacesTheContentFromTheWeb() throws Exception {
        Host.start(new Intent(app, SettingsActivity.class)).findViewById(R.id.auto_web_update).performClick();
        // List 1 holds content before the message, so finding it empty afterwards shows the web
        // import replaced it rather than adding to it.
        assertFalse(Host.contacts(1).isEmpty());
        deliver("new content");
        loginThenFetch("");

        assertTrue(Host.contacts(1).isEmpty());

        assertEquals("{Doctor visit=no, Morning pills=yes}", reminders().toString());
        assertEquals("[Anna]", Host.contacts(104).toString());
        assertEquals(104, new PrefManager(app).getDefaultListLT4());
        Host.awaitMedia();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // a Service has no window for a dialog
    }

    @Test
    public void registerDeviceButtonStoresTheIdOnTheServer() throws Exception {
        Activity screen = Host.start(new Intent(app, TestNotificationActivity.class));
        screen.findViewById(R.id.registerDevice).performClick();
        Host.await(() -> !sp.getString(PushNotificationActivities.PROPERTY_REG_ID, "").isEmpty());

        String id = new PushNotificationActivities(screen).getRegistrationId(app);
        // The server must hold exactly one registration, the id the screen stored locally.
        assertEquals("[" + id + "]", server.registrations().toString());
        assertTrue(ShadowLog.getLogsForTag(TestNotificationActivity.class.getName()).stream()
                .anyMatch(log -> log.msg.equals("In onSuccessRegidStorationOverServer")));
    }

    @Test
    public void messageWithoutAutoUpdateIsNotifiedAndTheNotificationScreenImportsOnYes() throws Exception {
        // a session from an earlier login is at hand
        Host.start(new Intent(app, SettingsActivity.class)).findViewById(R.id.login_web).performClick();
        // The flow starts with a token already present, so loginThenFetch is given that token and
        // must see a different one, proving that Yes triggers a fresh login.
        Host.await(() -> !sp.getString(AppUtils.WEB_ACCESS_TOKEN, "").isEmpty());
        deliver("Fresh lists");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(shadowOf(shown).getContentText().toString().contains("Fresh lists"));

        Activity screen = Host.start(shadowOf(shown.contentIntent).getSavedIntent());
        assertTrue(Host.screen(screen).contains("Fresh lists"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loginThenFetch(sp.getString(AppUtils.WEB_ACCESS_TOKEN, ""));

        assertEquals("[Anna]", Host.contacts(104).toString());
        assertEquals("{Doctor visit=no, Morning pills=yes}", reminders().toString());
        assertFalse(anyDialogShowing());
    }

    // the two paths of a message

    @Test
    public void messageWithoutAutoUpdateKeepsTheContentAndHomeOffersTheUpdate() throws Exception {
        Map<String, String> before = reminders();
        deliver("new content");

        // Without auto update, the service only raises these two flags; the reminders stay
        // untouched until the user accepts on the home screen.
        assertTrue(sp.getBoolean(AppUtility.WEB_UPDATE_CONTENT, false));
        assertTrue(sp.getBoolean(AppUtility.SHOW_WEB_UPDATE_DIALOG, false));
        assertEquals(before, reminders());
        Host.start(new Intent(app, HomeActivity.class));
        assertEquals(app.getString(R.string.update_available_download_and_import),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // the throttle

    @Test
    public void aSecondMessageWithinFiveSecondsIsDroppedAndItsWakeLockReleased() throws Exception {
        deliver("first");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The first delivery set the flag, so clearing it makes the second delivery observable: if
        // that message were handled, the flag would come back.
        sp.edit().putBoolean(AppUtility.WEB_UPDATE_CONTENT, false).commit();

        deliver("second");
        // The clock has not moved since the first message, which keeps the second inside the
        // five-second window, so the flag stays false.
        assertFalse(sp.getBoolean(AppUtility.WEB_UPDATE_CONTENT, false));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    // the stored registration id

    @Test
    public void anIdTheServerRefusesIsNotStored() throws Exception {
        // The domain points at a path on the same server that it does not serve as the
        // registration endpoint, so storing the id fails.
        sp.edit().putString(AppUtility.WEB_DOMAIN, "http://127.0.0.1:" + server.port() + "/elsewhere/").commit();
        Activity screen = Host.start(new Intent(app, TestNotificationActivity.class));
        String tag = TestNotificationActivity.class.getName();
        screen.findViewById(R.id.registerDevice).performClick();
        // The helper waits for any failure log, and the exact callback name is checked afterwards
        // so a different failure shows up as an assertion error.
        Host.await(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith("In onFailure")));

        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals("In onFailureRegidStorationOverServer")));
        assertEquals("", new PushNotificationActivities(screen).getRegistrationId(app));
        assertTrue(server.registrations().isEmpty());
    }

    // an entry with an empty field on the server

    @Test
    public void theServiceImportsAnEntryWithEmptyNotesAndThoseAfterIt() throws Exception {
        // restartWith returns a new server instance, and it is stored back into the field so
        // tearDown stops the one that is running.
        server = Host.restartWith(server, "5.TABLE_CONTACTS_NOTES=");
        Host.start(new Intent(app, SettingsActivity.class)).findViewById(R.id.auto_web_update).performClick();
        deliver("new content");
        loginThenFetch("");

        assertEquals("[Anna]", Host.contacts(104).toString());
        assertEquals("[Neighbour]", Host.contacts(106).toString());
    }

    @Test
    public void theNotificationScreenImportsAnEntryWithEmptyNotesAndThoseAfterIt() throws Exception {
        server = Host.restartWith(server, "5.TABLE_CONTACTS_NOTES=");
        yesOnTheNotification("Fresh lists");
        loginThenFetch("");

        assertEquals("[Anna]", Host.contacts(104).toString());
        assertEquals("[Neighbour]", Host.contacts(106).toString());
    }

    // a login that answers only after the five seconds the import once waited for it

    @Test
    public void theServiceImportsWithALoginThatAnswersLate() throws Exception {
        Host.start(new Intent(app, SettingsActivity.class)).findViewById(R.id.auto_web_update).performClick();
        deliver("new content");
        // Idling the main looper for 5000 ms moves scheduled work five seconds ahead, yet the
        // import must still complete once the login answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000)); // five seconds pass before the login answers
        Host.await(() -> reminders().containsKey("Doctor visit"));

        assertEquals("{Doctor visit=no, Morning pills=yes}", reminders().toString());
    }

    @Test
    public void theNotificationScreenImportsWithALoginThatAnswersLate() throws Exception {
        yesOnTheNotification("Fresh lists");
        Host.idle();
        // Here the system clock itself is advanced after the queue is idled, so the screen's
        // import sees five seconds pass before the login answer is processed.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5000)); // five seconds pass before the login answers
        Host.await(() -> reminders().containsKey("Doctor visit") && !anyDialogShowing());

        assertEquals("[Anna]", Host.contacts(104).toString());
        assertFalse(anyDialogShowing());
    }

    // a fetch that fails leaves the content there was

    @Test
    public void anUpdateWhoseFetchFailsKeepsTheContent() throws Exception {
        // An unknown view name makes the content fetch fail while login still succeeds; list 10's
        // three entries are the existing content that must survive.
        sp.edit().putString(AppUtility.WEB_URL, "nosuchview").commit();
        yesOnTheNotification("Fresh lists");
        Host.await(() -> !sp.getString(AppUtils.WEB_ACCESS_TOKEN, "").isEmpty());
        Host.idle();
        assertEquals(3, Host.contacts(10).size());

        // Removing the token forces a new login, and the throttle is reset because the first
        // delivery in this test has just stamped it.
        sp.edit().remove(AppUtils.WEB_ACCESS_TOKEN).commit();
        GcmIntentService.lastNotificationTimeStamp = 0;
        Host.start(new Intent(app, SettingsActivity.class)).findViewById(R.id.auto_web_update).performClick();
        deliver("new content");
        Host.await(() -> !sp.getString(AppUtils.WEB_ACCESS_TOKEN, "").isEmpty());
        Host.idle();
        assertEquals(3, Host.contacts(10).size());
    }
}
