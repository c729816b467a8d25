/*
 * Runs the app's web jobs in Robolectric against a local platform server that serves a data
 * folder, and checks what each job leaves behind. Each test sets preference flags or opens a
 * screen with Host, then polls with Host.await until a condition holds. It reads the results back
 * from the preferences, the reminder table, the contact lists and the text of the screens. The
 * server, the preferences and the application context are created in setUp and shared by the
 * helpers. Tests that need other server content restart the server with overrides and keep the
 * returned instance.
 */
package com.solrerel.mobilepremium.app.webapiclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.Host;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.app.launcher.SettingsActivity;
import com.solrerel.mobilepremium.app.taskreminder.app.MainActivity;
import com.solrerel.mobilepremium.app.taskreminder.db.DBHelper;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListTableOperations;
import com.solrerel.mobilepremium.utils.AppUtils;
import com.solrerel.mobilepremium.utils.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import platformserver.PlatformServer;

/** The web platform's jobs, each run against the replacement server started here. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * Replaced by the tests that call Host.restartWith, so tearDown stops whichever server is
     * running last.
     */
    private PlatformServer server;
    private Context app;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        // The second argument is passed as 0 and the server is started before Host.firstStartWith,
        // which is given the running instance.
        server = new PlatformServer(new File("stubs/platformserver/data"), 0);
        server.start();
        // the first start saves the web defaults and imports the samples
        sp = Host.firstStartWith(server);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Host is settled before the server stops, so whatever the test left queued runs while the
        // server still answers.
        Host.settle();
        server.stop();
    }

    /**
     * A session counts as present only when the stored access token is non-empty; the default of
     * "" makes a missing key read as logged out.
     */
    private boolean loggedIn() {
        return !sp.getString(AppUtils.WEB_ACCESS_TOKEN, "").isEmpty();
    }

    /** Logs in, then runs the delayed fetch that the job posted. */
    private void loginThenFetch(long delayMs) throws InterruptedException {
        // The login must be confirmed first. The main looper is then advanced by delayMs, so a
        // runnable posted with that delay runs inside this call and not at some later idle.
        Host.await(this::loggedIn);
        assertTrue(loggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delayMs));
    }

    /** Each reminder's title with its status and time stamp. */
    private Map<String, String[]> reminders() {
        // Keyed by title, so two rows with the same title collapse into the later one. Each value
        // is {status, task_date_time} as stored.
        Map<String, String[]> all = new HashMap<String, String[]>();
        DBHelper db = new DBHelper(app);
        // A fresh DBHelper per call, closed at the end, reads whatever the jobs have committed up
        // to now.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT task_title, status, task_date_time FROM tasktable", null);
        while (c.moveToNext()) all.put(c.getString(0), new String[] {c.getString(1), c.getString(2)});
        c.close();
        db.close();
        return all;
    }

    /**
     * The contact-list screen opens a second activity. That activity, taken from the shadow's next
     * started intent, is the one whose text is returned.
     */
    private String callsScreen() throws Exception {
        Activity calls = Host.start(new Intent(app, com.solrerel.mobilepremium.app.contactlist.FirstActivity.class));
        return Host.screen(Host.start(shadowOf(calls).getNextStartedActivity()));
    }

    /**
     * Opens a new settings screen for each call and clicks the view with the given id, which
     * starts that job.
     */
    private void settingsClick(int button) throws Exception {
        Host.start(new Intent(app, SettingsActivity.class)).findViewById(button).performClick();
    }

    /**
     * The home screen imports on its own when both flags are set. WEB_UPDATE_CONTENT is read with
     * a default of true, so the wait ends only once the job has written false. Afterwards list 104
     * is the default list for type 4, the contact shows on the calls screen, and the reminder
     * shows in the reminder app.
     */
    @Test
    public void homeUpdateWithAutoUpdateFetchesImportsAndDownloadsAtOnce() throws Exception {
        sp.edit().putBoolean(AppUtility.WEB_UPDATE_CONTENT, true).putBoolean(AppUtility.AUTO_UPDATE, true).commit();
        Host.start(new Intent(app, HomeActivity.class));
        loginThenFetch(2000);
        Host.await(() -> !sp.getBoolean(AppUtility.WEB_UPDATE_CONTENT, true));

        assertFalse(sp.getBoolean(AppUtility.WEB_UPDATE_CONTENT, true));
        Host.awaitMedia();
        assertEquals(104, new PrefManager(app).getDefaultListLT4());
        assertTrue(callsScreen().contains("Anna"));
        assertTrue(Host.screen(Host.start(new Intent(app, MainActivity.class))).contains("Morning pills"));
    }

    /**
     * Without auto update the home screen only asks. The reminder table is checked before the
     * click to prove that nothing is imported until the positive button is pressed.
     */
    @Test
    public void homeUpdateWithoutAutoUpdateAsksBeforeImporting() throws Exception {
        sp.edit().putBoolean(AppUtility.WEB_UPDATE_CONTENT, true).putBoolean(AppUtility.SHOW_WEB_UPDATE_DIALOG, true).commit();
        Host.start(new Intent(app, HomeActivity.class));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_available_download_and_import), shadowOf(ask).getMessage().toString());
        assertFalse(reminders().containsKey("Morning pills"));

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loginThenFetch(2000);
        Host.await(() -> !sp.getBoolean(AppUtility.WEB_UPDATE_CONTENT, true));
        assertTrue(reminders().containsKey("Morning pills"));
    }

    /**
     * The login from settings stores a session name that starts with SESS and a non-empty session
     * id next to the access token.
     */
    @Test
    public void settingsLoginStoresTheSession() throws Exception {
        settingsClick(R.id.login_web);
        Host.await(this::loggedIn);
        assertTrue(loggedIn());
        assertTrue(sp.getString(AppUtils.WEB_SESSION_NAME, "").startsWith("SESS"));
        assertFalse(sp.getString(AppUtils.WEB_SESSION_ID, "").isEmpty());
    }

    /**
     * One settings update fills both stores: two reminders, and one contact each in lists 104 and
     * 106, while list 101 receives no contacts.
     */
    @Test
    public void settingsUpdateContentFromWebImportsRoutingByListTypeAndRollingRemindersForward() throws Exception {
        settingsClick(R.id.update_data_from_web);
        loginThenFetch(5000);
        Host.await(() -> reminders().size() == 2);

        // list type 1 becomes reminders, every other type contacts of its list
        Map<String, String[]> reminders = reminders();
        assertEquals(2, reminders.size());
        assertEquals("[Anna]", Host.contacts(104).toString());
        assertEquals("[Neighbour]", Host.contacts(106).toString());
        assertTrue(Host.contacts(101).isEmpty());
        // a daily reminder whose time has passed moves to its next time, a one-time one is disabled
        long next = Long.parseLong(reminders.get("Morning pills")[1]);
        long now = System.currentTimeMillis();
        assertEquals("enabled", reminders.get("Morning pills")[0]);
        // For example, a daily reminder stored for 08:00 yesterday, checked at 10:00 today, moves
        // to 08:00 tomorrow. That is after now and within 86,400,000 ms of it.
        assertTrue(next > now && next <= now + 24 * 3600 * 1000L);
        assertEquals("disabled", reminders.get("Doctor visit")[0]);
        // the entries stay in their lists, which the sub-app shows, and their media are downloaded
        assertTrue(callsScreen().contains("Anna"));
        Host.awaitMedia();
    }

    /**
     * The wait ends on list 103, and the other checks follow it. List 102 is named WebDefault and
     * becomes the default list for type 2, and list 106 gets type 6.
     */
    @Test
    public void settingsFetchWithListInitialisationCreatesTheWebLists() throws Exception {
        settingsClick(R.id.fetch_auth_data_from_web);
        loginThenFetch(5000);
        Host.await(() -> !Host.contacts(103).isEmpty());

        ListTableOperations lists = new ListTableOperations(app);
        lists.open();
        assertEquals("WebDefault", lists.getList(102).getName());
        assertEquals(6, lists.getListType(106));
        lists.close();
        assertEquals(102, new PrefManager(app).getDefaultListLT2());
        assertEquals("[Which colour is this circle?]", Host.contacts(102).toString());
        assertEquals("[Tone C]", Host.contacts(103).toString());
        Host.awaitMedia();
    }

    /**
     * The screen needs the session that the settings login stored. Its entries land in list 2.
     */
    @Test
    public void authDataFetchingScreenImportsTheViewWithTheSession() throws Exception {
        settingsClick(R.id.login_web);
        Host.await(this::loggedIn);
        Host.start(new Intent(app, AuthDataFetchingActivity.class));
        Host.await(() -> Host.contacts(2).contains("Garden"));
        assertTrue(Host.contacts(2).containsAll(Arrays.asList("Anna", "Garden")));
    }

    /**
     * No login is done first. The test waits for any log under the activity's class name as its
     * tag, then requires one of them to carry AuthFailureError, with no token stored.
     */
    @Test
    public void loginScreenIsRefusedForAnUnknownUser() throws Exception {
        Host.start(new Intent(app, LoginDataFetchingActivity.class));
        String tag = LoginDataFetchingActivity.class.getName();
        Host.await(() -> ShadowLog.getLogsForTag(tag).size() > 0);
        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains("AuthFailureError")));
        assertFalse(loggedIn());
    }

    @Test
    public void viewsWithoutASessionAreRefused() throws Exception {
        // The loop variable is captured per iteration by the await lambda. Each screen writes the
        // error's class name into its test_Data view.
        for (Class<? extends Activity> screen : Arrays.asList(FetchDataActivity.class, CopyOfFetchDataActivity.class)) {
            TextView shown = (TextView) Host.start(new Intent(app, screen)).findViewById(R.id.test_Data);
            Host.await(() -> shown.getText().length() > 0);
            assertEquals("com.android.volley.AuthFailureError", shown.getText().toString());
        }
    }

    @Test
    public void authDataFetchingScreenImportsAnEntryWithAnEmptyTitleAndThoseAfterItWithFilesInTheDataFolder() throws Exception {
        // The override empties one entry's title. The entries after it must still be imported, and
        // the photo paths must point into the app's data folder under external storage.
        server = Host.restartWith(server, "5.node_title=");
        settingsClick(R.id.login_web);
        Host.await(this::loggedIn);
        Host.start(new Intent(app, AuthDataFetchingActivity.class));
        Host.await(() -> Host.contacts(2).contains("Garden"));
        assertTrue(Host.contacts(2).containsAll(Arrays.asList("", "Garden")));

        File data = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), AppUtils.APP_SERVER_DATA_DIR);
        ContactsTableOperations contacts = new ContactsTableOperations(app);
        contacts.open();
        for (ContactObject c : contacts.getAllContactobjects(2)) {
            if (c.getName().equals("Garden")) assertEquals(new File(data, "abc.png").getPath(), c.getPhoto());
        }
        contacts.close();
    }

    /**
     * Here the looper is advanced by five seconds without first waiting for the login. The
     * reminders can only arrive if the fetch waits for the login's answer on its own.
     */
    @Test
    public void settingsUpdateFetchesOnlyOnceTheLoginHasAnswered() throws Exception {
        settingsClick(R.id.update_data_from_web);
        // the login answers after the five seconds that the fetch used to wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        Host.await(() -> reminders().size() == 2);
        assertEquals(2, reminders().size());
        assertEquals("[Anna]", Host.contacts(104).toString());
    }

    /**
     * Same as the settings case, but on the home path with its two-second delay, after the update
     * dialog is confirmed.
     */
    @Test
    public void homeUpdateFetchesOnlyOnceTheLoginHasAnswered() throws Exception {
        sp.edit().putBoolean(AppUtility.WEB_UPDATE_CONTENT, true).putBoolean(AppUtility.SHOW_WEB_UPDATE_DIALOG, true).commit();
        Host.start(new Intent(app, HomeActivity.class));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the login answers after the two seconds that the fetch used to wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Host.await(() -> reminders().containsKey("Morning pills"));
        assertTrue(reminders().containsKey("Morning pills"));
    }

    /**
     * WEB_URL names a view the server does not serve, so the fetch fails after a successful login.
     * The wait also requires the progress dialog to be closed. List 10 keeps its three entries
     * from the first start, both after the settings update and after the home update, and the home
     * sync button becomes clickable again.
     */
    @Test
    public void anUpdateWhoseFetchFailsKeepsTheContentAndTheSyncButton() throws Exception {
        sp.edit().putString(AppUtility.WEB_URL, "nosuchview").commit();
        settingsClick(R.id.update_data_from_web);
        Host.await(() -> loggedIn() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, Host.contacts(10).size());

        sp.edit().putBoolean(AppUtility.WEB_UPDATE_CONTENT, true).putBoolean(AppUtility.SHOW_WEB_UPDATE_DIALOG, true).commit();
        Activity home = Host.start(new Intent(app, HomeActivity.class));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Host.await(() -> home.findViewById(R.id.web_update_content).isClickable());
        assertTrue(home.findViewById(R.id.web_update_content).isClickable());
        assertEquals(3, Host.contacts(10).size());
    }

    @Test
    public void entriesWithEmptyNotesOrANoonTimeAreImportedAsGiven() throws Exception {
        // The overrides empty one entry's notes and give a reminder a fixed time. The expected
        // millis are parsed in the default time zone, so the import must produce the same epoch
        // value.
        server = Host.restartWith(server, "1.TABLE_CONTACTS_NOTES=", "2.TaskReminderDateTime=2024-01-15 12:30:00");
        String noon = "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-15 12:30:00").getTime();

        settingsClick(R.id.update_data_from_web);
        loginThenFetch(5000);
        Host.await(() -> reminders().size() == 2);
        assertEquals("[Anna]", Host.contacts(104).toString());
        assertEquals(noon, reminders().get("Doctor visit")[1]);

        // A second import through the home path must not duplicate anything: still two reminders,
        // one contact in list 104 and the same fixed time.
        sp.edit().putBoolean(AppUtility.WEB_UPDATE_CONTENT, true).putBoolean(AppUtility.AUTO_UPDATE, true).commit();
        Host.start(new Intent(app, HomeActivity.class));
        loginThenFetch(2000);
        Host.await(() -> !sp.getBoolean(AppUtility.WEB_UPDATE_CONTENT, true));
        assertEquals(2, reminders().size());
        assertEquals("[Anna]", Host.contacts(104).toString());
        assertEquals(noon, reminders().get("Doctor visit")[1]);
    }
}
