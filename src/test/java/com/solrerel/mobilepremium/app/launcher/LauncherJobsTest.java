/*
 * Drives the launcher and its admin settings screens through Robolectric the way a user would:
 * first start, the home buttons, password login and logout, edit mode, import and delete, launcher
 * choice, the user lock and the timeouts. Every test starts from Host.prepare and works on the
 * app's shared preferences in sp. installed and otherApp set up the phone beforehand, tap, type
 * and yes act on a screen, and next, started and answer pass the intents one screen records on to
 * the next screen. The last group runs the CopyOfSettingsActivity090315_* screens against a local
 * HTTP server or a data file written beforehand, then checks the contacts and the reminder that
 * reach the database.
 */
package com.solrerel.mobilepremium.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.Host;
import com.solrerel.mobilepremium.app.taskreminder.db.DBHelper;
import com.solrerel.mobilepremium.app.taskreminder.db.MainTable;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** The launcher's and the admin settings' jobs, run through the app's screens as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {

    /**
     * Each test gets app fresh in setUp. sp is the preference file named
     * AppUtility.APP_PREFERENCES, which the tests write to set state and read to check what the
     * screens saved.
     */
    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        sp = app.getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void idle() {
        // Runs every task already posted to the main looper, so handlers started by a click have
        // finished before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click lets toasts, dialogs and posted work settle before the next
     * assertion.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void yes() {
        // Confirms the dialog shown last, which is how the tests accept a screen's "are you sure"
        // prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Starts the activity the given one started last, as the system would. */
    private static Activity next(Activity from) throws Exception {
        return Host.start(shadowOf(from).getNextStartedActivity());
    }

    private static String started(Activity from) {
        // Consumes the next recorded intent and returns only its class name. It returns null when
        // nothing was started or when the intent has no component, for example an action-only
        // intent.
        Intent i = shadowOf(from).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    private Activity start(Class<? extends Activity> type) throws Exception {
        return Host.start(new Intent(app, type));
    }

    /** The app has been set up already: a password, the admin logged in or not. */
    private void installed(boolean session) {
        sp.edit().putBoolean(AppUtility.APP_FIRST_TIME, false).putString(AppUtility.PASSWORD, "1234")
                .putBoolean(AppUtility.SESSION, session).commit();
    }

    /** Another app on the phone, with a launcher entry. */
    private void otherApp(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Passes the result of the activity `from` started for result back to it. */
    private static void answer(Activity from, Activity screen) {
        // startActivityForResult is recorded both among the activities started for a result and
        // among the plain started ones. Popping the plain copy keeps later next or started calls
        // from finding it. The screen's result code and data are then delivered to from, as on
        // return.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private int contacts(long list) {
        // Counts the stored entries of one list id through a connection it opens and closes
        // itself.
        ContactsTableOperations cto = new ContactsTableOperations(app);
        cto.open();
        int n = cto.getAllContactobjects(list).size();
        cto.close();
        return n;
    }

    // Job 1
    @Test
    public void firstStartSavesThePasswordImportsTheSamplesAndOpensHome() throws Exception {
        // The first launch opens the password screen. Matching entries save the password and the
        // web defaults, then start settings with the sample-data flag.
        Activity first = Host.launch();
        assertTrue(first instanceof FirstTimePasswordActivity);
        type(first, R.id.new_password, "2468");
        type(first, R.id.confirm_password, "2468");
        tap(first, R.id.insert);

        Intent settings = shadowOf(first).getNextStartedActivity();
        assertTrue(settings.getBooleanExtra(SettingsActivity.CONFIRM_SAMPLE_DATA_INSERTION, false));
        assertEquals("2468", sp.getString(AppUtility.PASSWORD, null));
        assertEquals("demo", sp.getString(AppUtility.WEB_USER_NAME, null));
        assertTrue(sp.getString(AppUtility.WEB_DOMAIN, "").startsWith("https://"));
        Activity sample = Host.start(settings);
        // The settings screen, started with that flag, moves on to home and starts nothing more.
        // List 10 then holds three sample contacts, the admin is logged out, and home shows its
        // settings button.
        Activity home = next(sample);
        assertTrue(home instanceof HomeActivity);
        assertNull(shadowOf(sample).getNextStartedActivity());
        assertEquals(3, contacts(10));
        assertFalse(sp.getBoolean(AppUtility.SESSION, true));
        assertTrue(shown(home, R.id.settings));
        // A second launch goes straight to home, because first-time is now off.
        assertEquals(HomeActivity.class.getName(), started(Host.launch()));
    }

    // Job 2
    @Test
    public void homeShowsSixButtonsTheDateAndTimeAndGuidance() throws Exception {
        // With audio assistance on, home starts its guidance player on open, and tapping guidance
        // leaves it playing.
        installed(false);
        sp.edit().putBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, true).commit();
        HomeActivity home = (HomeActivity) next(Host.launch());
        int[] labels = {R.id.imtxt1, R.id.imtxt2, R.id.imtxt3, R.id.imtxt4, R.id.imtxt5, R.id.imtxt6};
        for (int i = 0; i < 6; i++) assertEquals(AppUtility.app_labels[i], text(home, labels[i]));
        Calendar now = Calendar.getInstance();
        // The date has no zero padding and the month is shifted by one because Calendar counts
        // months from 0. On the 5th of March this is "5-3-" followed by the year.
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR),
                text(home, R.id.current_date));
        assertTrue(text(home, R.id.current_hour).startsWith(now.get(Calendar.HOUR_OF_DAY) + ":"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(home.mPlayer).getState());
        tap(home, R.id.guidance);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(home.mPlayer).getState());
    }

    // Job 3
    @Test
    public void tappingAHomeButtonOpensItsSubAppOrTheAssignedApp() throws Exception {
        installed(false);
        otherApp("org.example.radio", "Radio");
        HomeActivity home = (HomeActivity) next(Host.launch());
        // A button's keys are the name followed by the button number, so APP_TYPE + 5 set to
        // EXTERNAL, together with a package, reassigns button 5 to that app. Buttons 2 and 4 keep
        // their own sub-apps.
        sp.edit().putInt(HomeActivity.APP_TYPE + 5, HomeActivity.EXTERNAL)
                .putString(HomeActivity.APP_PACKAGE + 5, "org.example.radio").commit();
        tap(home, R.id.im2);
        assertEquals(com.solrerel.mobilepremium.app.contactlistquiz.FirstActivity.class.getName(), started(home));
        tap(home, R.id.im4);
        assertEquals(com.solrerel.mobilepremium.app.contactlist.FirstActivity.class.getName(), started(home));
        tap(home, R.id.im5);
        assertEquals("org.example.radio", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }

    // Job 4
    @Test
    public void theRightPasswordGivesTheAdminHomeAndLogOutLeavesIt() throws Exception {
        installed(false);
        Activity home = next(Host.launch());
        tap(home, R.id.settings);
        // Peek rather than pop, so answer can still find the result request afterwards.
        Activity auth = Host.start(shadowOf(home).peekNextStartedActivityForResult().intent);
        type(auth, R.id.password, "1234");
        tap(auth, R.id.submit);
        answer(home, auth);
        // The right password turns app mode on. Home then opens its admin version, with the admin
        // settings and logout buttons and without the settings button.
        assertTrue(new PrefManager(app).getAppMode());
        Activity admin = next(home);
        assertTrue(shown(admin, R.id.adminsettings) && shown(admin, R.id.logoutfromhome));
        assertFalse(shown(admin, R.id.settings));

        tap(admin, R.id.logoutfromhome);
        // Logging out clears both the session and app mode, and the home that follows shows the
        // settings button again.
        assertFalse(sp.getBoolean(AppUtility.SESSION, true) || new PrefManager(app).getAppMode());
        assertTrue(shown(next(admin), R.id.settings));
    }

    // Job 5
    @Test
    public void editModeStoresTheChosenAppAndShowsItOnTheButton() throws Exception {
        installed(true);
        otherApp("org.example.radio", "Radio");
        Activity settings = start(SettingsActivity.class);
        // Starting home from here puts it in edit mode, which shows the finish-editing button.
        tap(settings, R.id.home_screen_define);
        Activity home = next(settings);
        assertTrue(shown(home, R.id.finisheditapps));

        tap(home, R.id.im1);
        // In the chooser dialog, item 0 lists the app's own screens and item 1 lists the phone's
        // apps. Each choice comes back as the list screen's result and relabels the tapped button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity internal = Host.start(shadowOf(home).peekNextStartedActivityForResult().intent);
        shadowOf((ListView) internal.findViewById(R.id.appList)).clickFirstItemContainingText("Calls");
        answer(home, internal);
        assertEquals("Calls", text(home, R.id.imtxt1));

        tap(home, R.id.im4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity external = Host.start(shadowOf(home).peekNextStartedActivityForResult().intent);
        shadowOf((ListView) external.findViewById(R.id.appList)).clickFirstItemContainingText("Radio");
        answer(home, external);
        assertEquals("Radio", text(home, R.id.imtxt4));

        // A new home reads the choices back from preferences. For button 1 this includes the
        // chosen row's position in the internal list, 3 for Calls.
        Activity again = start(HomeActivity.class);
        assertEquals("Calls", text(again, R.id.imtxt1));
        assertEquals("Radio", text(again, R.id.imtxt4));
        assertEquals(3, sp.getInt(HomeActivity.APP_ACTIVITY_POSITION + 1, -1));
    }

    // Job 6
    @Test
    public void settingsOpensItsScreensLogsOutAndClosesAfterConfirming() throws Exception {
        installed(true);
        Activity settings = start(SettingsActivity.class);
        assertFalse(shown(settings, R.id.update_web_credentials));
        // buttons and screens are paired by index, and each tap must start exactly the screen at
        // the same index.
        int[] buttons = {R.id.change_password, R.id.set_password_duration, R.id.set_lock_user_enabled,
                R.id.set_audio_guidance_enabled, R.id.update_backTohome_timeout};
        Class<?>[] screens = {PasswordChangeActivity.class, PasswordDurationActivity.class, LockUserSettingsActivity.class,
                AudioGuidanceSettingsActivity.class, HomeBackTimeoutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(settings, buttons[i]);
            assertEquals(screens[i].getName(), started(settings));
        }
        tap(settings, R.id.home_screen_browse);
        assertFalse(shown(next(settings), R.id.finisheditapps));

        settings = start(SettingsActivity.class);
        // Closing needs the dialog's confirmation, and confirming both finishes settings and ends
        // the session.
        tap(settings, R.id.close);
        yes();
        assertTrue(settings.isFinishing());
        assertFalse(sp.getBoolean(AppUtility.SESSION, true));

        sp.edit().putBoolean(AppUtility.SESSION, true).commit();
        settings = start(SettingsActivity.class);
        tap(settings, R.id.logout);
        assertTrue(shown(next(settings), R.id.settings));
        assertFalse(sp.getBoolean(AppUtility.SESSION, true));
    }

    // Job 7
    @Test
    public void importReplacesTheSamplesAndDeleteAllLoadsTheInitialData() throws Exception {
        installed(true);
        Activity settings = start(SettingsActivity.class);
        // Importing deletes the old data and loads the samples into list 6, whose first screen
        // then lists Anna. Adding a fourth entry and importing again leaves three, so an import
        // replaces rather than adds.
        tap(settings, R.id.import_in_db);
        yes();
        assertEquals(app.getString(R.string.old_data_deleted_new_imported), ShadowToast.getTextOfLatestToast());
        assertEquals(3, contacts(6));
        assertTrue(Host.screen(next(start(com.solrerel.mobilepremium.app.contactlist.FirstActivity.class))).contains("Anna"));

        ContactsTableOperations cto = new ContactsTableOperations(app);
        cto.open();
        cto.insertMyInfo(6, "Extra", "", "", 3, "", "", "", "", "", "0");
        cto.close();
        tap(settings, R.id.import_in_db);
        yes();
        assertEquals(3, contacts(6));

        // A saved task proves that delete-all empties the task table. List 6 still holds its three
        // initial contacts afterwards.
        new MainTable(app).save(new ContentValues());
        tap(settings, R.id.delete_in_db);
        yes();
        assertEquals(app.getString(R.string.all_data_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(3, contacts(6));
        assertEquals(0, DatabaseUtils.queryNumEntries(new DBHelper(app).getReadableDatabase(), "tasktable"));
    }

    // Job 8
    @Test
    public void settingsResetsOrChangesTheLauncherAndOpensOtherApps() throws Exception {
        installed(true);
        Activity settings = start(SettingsActivity.class);
        tap(settings, R.id.reset_launcher);
        assertEquals(app.getString(R.string.homesettingsdialog_reset_default_launcher), ShadowToast.getTextOfLatestToast());
        tap(settings, R.id.select_new_launcher);
        // Choosing a new launcher starts a HOME-category intent, so the system offers the
        // installed launchers.
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        tap(settings, R.id.system_settings);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        // While the companion package is missing, the button opens a link whose data ends with its
        // id. Once otherApp installs it, the same button starts the app itself.
        tap(settings, R.id.open_external_resource_1);
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().endsWith("id=com.demoer.mobile"));
        otherApp("com.demoer.mobile", "Companion");
        tap(settings, R.id.open_external_resource_1);
        assertEquals("com.demoer.mobile", shadowOf(settings).getNextStartedActivity().getComponent().getPackageName());
    }

    // Rules: the password must match, and the stored one is asked for.
    @Test
    public void passwordsMustMatchAndTheStoredOneIsAsked() throws Exception {
        Activity first = Host.launch();
        type(first, R.id.new_password, "1234");
        // Mismatched entries only raise a toast: nothing is stored, the screen stays open and
        // nothing is started.
        type(first, R.id.confirm_password, "4321");
        tap(first, R.id.insert);
        assertEquals(app.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing() || sp.contains(AppUtility.PASSWORD));
        assertNull(shadowOf(first).getNextStartedActivity());

        installed(true);
        Activity change = start(PasswordChangeActivity.class);
        // A wrong current password is refused first. A right one with a mismatched confirmation is
        // refused too, so the stored password stays "1234" until both new entries agree.
        type(change, R.id.current_password, "0000");
        tap(change, R.id.change);
        assertEquals(app.getString(R.string.password_is_wrong), ShadowToast.getTextOfLatestToast());
        type(change, R.id.current_password, "1234");
        type(change, R.id.new_password, "9999");
        type(change, R.id.confirm_password, "9998");
        tap(change, R.id.change);
        assertEquals(app.getString(R.string.password_not_confirmed), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", sp.getString(AppUtility.PASSWORD, null));
        type(change, R.id.new_password, "9999");
        type(change, R.id.confirm_password, "9999");
        tap(change, R.id.change);
        assertEquals("9999", sp.getString(AppUtility.PASSWORD, null));

        // After the change, the old password is refused: authentication finishes with
        // RESULT_CANCELED.
        Activity auth = start(AuthenticationActivity.class);
        type(auth, R.id.password, "1234");
        tap(auth, R.id.submit);
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
    }

    // Rules: the password time and the return-home timeouts keep their bounds.
    @Test
    public void timeoutsKeepTheirBounds() throws Exception {
        installed(true);
        Activity duration = start(PasswordDurationActivity.class);
        // The field starts at 10. 5 is refused and the stored value stays 10, while 6 is accepted,
        // so values from 6 up pass.
        assertEquals("10", text(duration, R.id.duration));
        type(duration, R.id.duration, "5");
        tap(duration, R.id.change_duration);
        assertEquals(10, sp.getInt(AppUtility.PASSWORD_DURATION, 10));
        duration = start(PasswordDurationActivity.class);
        type(duration, R.id.duration, "6");
        tap(duration, R.id.change_duration);
        assertEquals(6, sp.getInt(AppUtility.PASSWORD_DURATION, 10));

        Activity back = start(HomeBackTimeoutActivity.class);
        // A warning equal to the timeout, 8 and 8, is refused with a toast and nothing saved.
        // Raising the timeout to 30 with the same warning of 8 is accepted, and both values are
        // shown again on reopening.
        type(back, R.id.update_backTohome_timeout, "8");
        type(back, R.id.update_backTohome_timeout_warning, "8");
        tap(back, R.id.change);
        assertEquals(app.getString(R.string.timeout_return_to_home_unsuccessfully), ShadowToast.getTextOfLatestToast());
        assertFalse(sp.contains(AppUtility.BACK_HOME_TIMEOUT));
        type(back, R.id.update_backTohome_timeout, "30");
        tap(back, R.id.change);
        back = start(HomeBackTimeoutActivity.class);
        assertEquals("30", text(back, R.id.update_backTohome_timeout));
        assertEquals("8", text(back, R.id.update_backTohome_timeout_warning));

        // A one-second password duration makes the authentication screen close itself unanswered.
        // The loop waits in real time, up to 300 sleeps of 100 ms, instead of advancing the
        // looper's clock. Home then starts nothing and the session stays off.
        sp.edit().putBoolean(AppUtility.SESSION, false).putInt(AppUtility.PASSWORD_DURATION, 1).commit();
        Activity home = start(HomeActivity.class);
        tap(home, R.id.settings);
        Activity auth = Host.start(shadowOf(home).peekNextStartedActivityForResult().intent);
        for (int i = 0; i < 300 && !auth.isFinishing(); i++) Thread.sleep(100);
        assertTrue(auth.isFinishing());
        answer(home, auth);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(sp.getBoolean(AppUtility.SESSION, true));
    }

    // Rules: each settings screen saves its key and shows it again.
    @Test
    public void settingsScreensKeepWhatTheySaved() throws Exception {
        installed(true);
        // Saving without a change keeps audio guidance on, and toggling before saving turns it
        // off.
        sp.edit().putBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, true).commit();
        Activity audio = start(AudioGuidanceSettingsActivity.class);
        tap(audio, R.id.change_duration);
        assertTrue(sp.getBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, false));
        audio = start(AudioGuidanceSettingsActivity.class);
        audio.findViewById(R.id.toggleButton_audio_guidance).performClick();
        tap(audio, R.id.change_duration);
        assertFalse(sp.getBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, true));

        // The lock screen reuses the toggle id of the audio screen. Turning it on saves
        // LOCK_USER_ENABLED, and the reopened screen shows it checked.
        Activity lock = start(LockUserSettingsActivity.class);
        lock.findViewById(R.id.toggleButton_audio_guidance).performClick();
        tap(lock, R.id.change_duration);
        assertTrue(sp.getBoolean(AppUtility.LOCK_USER_ENABLED, false));
        assertTrue(((ToggleButton) start(LockUserSettingsActivity.class).findViewById(R.id.toggleButton_audio_guidance)).isChecked());

        Activity web = start(WebLoginCredentialsStoringActivity.class);
        // The web user name is trimmed before it is saved, and it is shown trimmed when the screen
        // reopens.
        type(web, R.id.web_username, " carer ");
        tap(web, R.id.change);
        assertEquals("carer", sp.getString(AppUtility.WEB_USER_NAME, null));
        assertEquals("carer", text(start(WebLoginCredentialsStoringActivity.class), R.id.web_username));
    }

    /** Counts the tasks brought back to the front. */
    @Implements(ActivityManager.class)
    public static class Tasks extends ShadowActivityManager {
        /**
         * Static, so the test reads the count from outside the shadow. It must be set to 0 before
         * use, because it keeps its value across tests in the same class loader.
         */
        static int moved;

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            moved++;
        }
    }

    private static boolean backCloses(Activity a) {
        // A full press, down then up. The result reports whether the activity took it as a request
        // to finish.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return a.isFinishing();
    }

    // Job 9
    @Test
    @Config(shadows = Tasks.class)
    public void userLockSwallowsKeysAndBringsTheTaskBack() throws Exception {
        // With the user lock on, back is swallowed by home and settings. Pausing any of the three
        // screens moves the task to the front, so three pauses give 3.
        installed(false);
        sp.edit().putBoolean(AppUtility.LOCK_USER_ENABLED, true).commit();
        Tasks.moved = 0;
        assertFalse(backCloses(Robolectric.buildActivity(HomeActivity.class).setup().pause().get()));
        assertFalse(backCloses(Robolectric.buildActivity(SettingsActivity.class).setup().pause().get()));
        Robolectric.buildActivity(AuthenticationActivity.class).setup().pause();
        assertEquals(3, Tasks.moved);

        // With the lock off, back closes settings and its pause no longer brings the task back, so
        // the count stays at 3.
        sp.edit().putBoolean(AppUtility.LOCK_USER_ENABLED, false).commit();
        assertTrue(backCloses(Robolectric.buildActivity(SettingsActivity.class).setup().pause().get()));
        assertEquals(3, Tasks.moved);
    }

    // The older copies of the settings screen, started as the manifest's screens are.

    private static <T extends Activity> T copy(Class<T> type) {
        // Built through setup with no intent, the way the manifest's screens are started.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** A web platform on this machine, at WEB_DOMAIN, that answers every request with this JSON. */
    private com.sun.net.httpserver.HttpServer platform(String json) throws Exception {
        // Port 0 lets the system choose a free port, and the context "/" answers every path with
        // status 200 and the given body. WEB_DOMAIN is then pointed at that port with "/api/", so
        // the screens' requests reach it. The caller stops the server.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The length is the UTF-8 byte count, not the character count, so the Content-Length
            // header matches the body.
            byte[] body = json.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        sp.edit().putString(AppUtility.WEB_DOMAIN, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/").commit();
        return server;
    }

    private static boolean progressShown() {
        // Reads the dialog opened last, which on these screens is the progress dialog of a web
        // call.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void settingsCopy0836LogsInWithTheStoredAccountAtTheWebDomain() throws Exception {
        // Runs the PlatformServer with its data folder on a free port. Host.firstStartWith points
        // the app at it, and login must store an access token and a session name starting with
        // "SESS", then close the progress dialog.
        platformserver.PlatformServer server = new platformserver.PlatformServer(new java.io.File("stubs/platformserver/data"), 0);
        server.start();
        try {
            Host.firstStartWith(server);
            tap(copy(CopyOfSettingsActivity090315_0836.class), R.id.login_web);
            Host.await(() -> sp.contains(com.solrerel.mobilepremium.utils.AppUtils.WEB_ACCESS_TOKEN));
            assertTrue(sp.getString(com.solrerel.mobilepremium.utils.AppUtils.WEB_SESSION_NAME, "").startsWith("SESS"));
            assertFalse(progressShown());
        } finally {
            server.stop();
        }
    }

    @Test
    public void settingsCopy0836ClosesItsProgressWhenTheLoginReplyLacksAField() throws Exception {
        // The reply holds only sessid. The progress dialog must still close, so awaiting its
        // closing ends rather than timing out.
        com.sun.net.httpserver.HttpServer server = platform("{\"sessid\":\"1\"}");
        try {
            tap(copy(CopyOfSettingsActivity090315_0836.class), R.id.login_web);
            Host.await(() -> !progressShown());
            assertFalse(progressShown());
        } finally {
            server.stop(0);
        }
    }

    /** A server entry of the list and list type, with empty notes, whose reminder time is 2024-01-15 08:30. */
    private static String entry(int list, int listType, String name) {
        // Each space-separated key=value pair becomes a JSON pair: "A=1 B=" turns into
        // "A":"1","B":"". This works only while no value holds a space or "=". %1$d is the list
        // id, %2$d the list type and %3$s the name, which is also the node title. The reminder
        // time has a space, so it is added after the replace.
        String fields = "node_title=%3$s TABLE_CONTACTS_LID=%1$d TABLE_LISTS_NAME=WebDefault TABLE_CONTACTS_NAME=%3$s"
                + " TABLE_CONTACTS_PHONE=0 TABLE_CONTACTS_PHOTO=files/red_circle.png TABLE_CONTACTS_ORDER=1"
                + " TABLE_CONTACTS_SOUND_NAME=Tone TABLE_CONTACTS_SOUND_FILE_PATH=files/tone_c.wav TABLE_CONTACTS_RECORDING_NAME=Tone"
                + " TABLE_CONTACTS_RECORDING_FILE_PATH=files/tone_c.wav TABLE_CONTACTS_NOTES= Body= ListType=%2$d";
        return String.format("{\"" + fields.replace("=", "\":\"").replace(" ", "\",\"")
                + "\",\"TaskReminderDateTime\":\"2024-01-15 08:30:00\"}", list, listType, name);
    }

    /** The contact and the reminder of the entries came in whole, the reminder at its own time with its recording. */
    private void assertImportedContactAndReminder() throws Exception {
        // List 104 must hold only Anna. The type-1 entry named Pills must appear as a task with
        // the file name, the time in milliseconds as parsed in the default time zone, and separate
        // date and time text.
        assertEquals("[Anna]", Host.contacts(104).toString());
        DBHelper db = new DBHelper(app);
        android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT task_title, file, task_date_time, date, time FROM tasktable", null);
        assertTrue(c.moveToFirst());
        long at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-15 08:30:00").getTime();
        assertEquals("Pills tone_c.wav " + at + " 2024-01-15 08:30:00",
                c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
        c.close();
        db.close();
    }

    @Test
    public void settingsCopy0836ImportsTheFetchedEntriesWithEmptyNotesAndTheirReminderTime() throws Exception {
        // The array holds one contact, list 104 with type 4, and one reminder, list 101 with type
        // 1. Waiting for list 104 to fill tells the background fetch has finished before the rows
        // are checked.
        com.sun.net.httpserver.HttpServer server = platform("[" + entry(104, 4, "Anna") + "," + entry(101, 1, "Pills") + "]");
        try {
            tap(copy(CopyOfSettingsActivity090315_0836.class), R.id.fetch_auth_data_from_web);
            Host.await(() -> !Host.contacts(104).isEmpty());
            assertImportedContactAndReminder();
        } finally {
            server.stop(0);
        }
    }

    /** Writes the server data file as the fetch of the other two copies writes it, then imports it. */
    private void importWrittenServerData(Runnable importer) throws Exception {
        // The file goes to the external storage folder the importer reads. The entries' media
        // paths point into its image, sound and recording subfolders.
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                com.solrerel.mobilepremium.utils.AppUtils.APP_SERVER_DATA_DIR);
        StringBuilder xml = new StringBuilder("<contact_data>");
        for (String[] e : new String[][] {{"104", "4", "Anna"}, {"101", "1", "Pills"}}) {
            xml.append("<contact>");
            String fields = "TABLE_CONTACTS_LID=" + e[0] + " TABLE_LISTS_NAME=WebDefault TABLE_CONTACTS_NAME=" + e[2]
                    + " TABLE_CONTACTS_PHONE=0 TABLE_CONTACTS_PHOTO=" + dir + "/image/red_circle.png TABLE_CONTACTS_ORDER=1"
                    + " TABLE_CONTACTS_SOUND_NAME=Tone TABLE_CONTACTS_SOUND_FILE_PATH=" + dir + "/sound/tone_c.wav"
                    + " TABLE_CONTACTS_RECORDING_NAME=Tone TABLE_CONTACTS_RECORDING_FILE_PATH=" + dir + "/recording/tone_c.wav"
                    + " TABLE_CONTACTS_NOTES= TABLE_CONTACTS_TYPE=0 TABLE_FILE_PATH=tone_c.wav TABLE_TASK_TITLE=" + e[2]
                    + " TABLE_TASK_DESC= TABLE_TASK_REMINDER_OPTION=0 TABLE_TASK_ALARM_STATUS=enabled"
                    + " TABLE_TASK_ALARM_RINGTONE_URI=notSelected TABLE_TASK_IS_ALARM_SET=no Body= ListType=" + e[1];
            // split with a limit of 2 keeps an empty value as "" instead of dropping it, so
            // TABLE_CONTACTS_NOTES= becomes an empty element. Values must not contain spaces,
            // because the pairs are split on spaces.
            for (String f : fields.split(" ")) {
                String[] kv = f.split("=", 2);
                xml.append("<" + kv[0] + ">" + kv[1] + "</" + kv[0] + ">");
            }
            xml.append("<TaskReminderDateTime>2024-01-15 08:30:00</TaskReminderDateTime></contact>");
        }
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "contact_data.xml").toPath(), xml.append("</contact_data>").toString().getBytes("UTF-8"));
        // The importer runs only after the file is written and closed.
        importer.run();
        assertImportedContactAndReminder();
    }

    @Test
    public void settingsCopy1232ImportsEntriesWithEmptyNotesAndTheirReminderTime() throws Exception {
        // Both copies read the same written file, through their import_in_db_web method.
        importWrittenServerData(copy(CopyOfSettingsActivity090315_1232notworking.class)::import_in_db_web);
    }

    @Test
    public void settingsCopy1517ImportsEntriesWithEmptyNotesAndTheirReminderTime() throws Exception {
        importWrittenServerData(copy(CopyOfSettingsActivity090315_1517NOTWORKING.class)::import_in_db_web);
    }

    @Test
    public void settingsCopy1517IsNotDestroyedWhenItStops() throws Exception {
        java.util.List<Activity> destroyed = new java.util.ArrayList<Activity>();
        // Only onActivityDestroyed records anything. Pausing and stopping the screen must leave
        // the list empty.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, android.os.Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
            public void onActivityDestroyed(Activity a) { destroyed.add(a); }
        });
        Robolectric.buildActivity(CopyOfSettingsActivity090315_1517NOTWORKING.class).setup().pause().stop();
        assertTrue(destroyed.isEmpty());
    }

    // Rules: a duration that can't be read as a number is refused with the screen's message.
    @Test
    public void durationsThatAreNoNumberAreRefused() throws Exception {
        installed(true);
        // An empty field on either duration screen shows the same toast and leaves the stored
        // value at its default of 10.
        for (Class<? extends Activity> screen : Arrays.asList(PasswordDurationActivity.class, PasswordDurationActivity1.class)) {
            Activity duration = start(screen);
            type(duration, R.id.duration, "");
            tap(duration, R.id.change_duration);
            assertEquals("Enter duration above 5 sec", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(10, sp.getInt(AppUtility.PASSWORD_DURATION, 10));
        Activity back = start(HomeBackTimeoutActivity.class);
        // A number too large for an int is refused with the failure toast, and the screen stays
        // open for another entry.
        type(back, R.id.update_backTohome_timeout, "99999999999");
        tap(back, R.id.change);
        assertEquals(app.getString(R.string.timeout_return_to_home_unsuccessfully), ShadowToast.getTextOfLatestToast());
        assertFalse(back.isFinishing());
    }

    // Rules: the audio guidance is saved once, as its field says.
    @Test
    public void audioGuidanceIsSavedOnceAsItsFieldSays() throws Exception {
        installed(true);
        sp.edit().putBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, true).commit();
        Activity audio = start(AudioGuidanceSettingsActivity.class);
        // The text "false" typed into the screen's duration field is what gets saved, and saving
        // raises exactly one toast.
        type(audio, R.id.duration, "false");
        tap(audio, R.id.change_duration);
        assertFalse(sp.getBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, true));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // Rules: a button whose app has been removed from the phone opens nothing.
    @Test
    public void aButtonWhoseAppIsGoneOpensNothing() throws Exception {
        installed(false);
        HomeActivity home = (HomeActivity) next(Host.launch());
        // The package assigned to button 5 was never installed, so tapping it must start nothing.
        sp.edit().putInt(HomeActivity.APP_TYPE + 5, HomeActivity.EXTERNAL)
                .putString(HomeActivity.APP_PACKAGE + 5, "org.example.radio").commit();
        tap(home, R.id.im5);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
