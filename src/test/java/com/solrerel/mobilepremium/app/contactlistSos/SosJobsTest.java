/*
 * Drives the SOS sub-app behind home button 6, and its LocationService, under Robolectric. Screens
 * are opened with show, which keeps one ActivityController in front and pauses and stops it before
 * building the next, so countdowns and sounds meet the lifecycle order they meet on a phone.
 * Location fixes are seeded into the shadow LocationManager before runLocationService builds the
 * service and maps its binder for bindService. The protocol tests talk to the service directly
 * through Messengers and collect every MSG_GET_VALUE reply in replies. sosContacts writes contacts
 * straight to the database, and stored reads them back in list order.
 */
package com.solrerel.mobilepremium.app.contactlistSos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.ContactImageActivity;
import com.solrerel.mobilepremium.Host;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListTableOperations;
import com.solrerel.mobilepremium.serviceSos.LocationGetLocationActivity;
import com.solrerel.mobilepremium.serviceSos.LocationService;
import com.solrerel.mobilepremium.serviceSos.LocationServiceClient;
import com.solrerel.mobilepremium.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The SOS sub-app and its location service as their users run them, from home button 6. */
@RunWith(RobolectricTestRunner.class)
public class SosJobsTest {
    /**
     * These are the Bundle keys of the service's replies. A TSTAMP of 0 is what the tests read as
     * the service's default, meaning it holds no fresh, accurate fix.
     */
    private static final String LAT = "com.solrerel.mobilepremium.serviceSos.LATITUDE";
    private static final String TSTAMP = "com.solrerel.mobilepremium.serviceSos.TSTAMP";
    private Application app;
    /**
     * Set by sosContacts and read by stored, so stored only works after sosContacts has run in the
     * same test.
     */
    private long lid;
    /**
     * The controller of the screen last opened by show. It is paused and stopped before the next
     * screen opens, and recreate is called on it to rotate.
     */
    private ActivityController<? extends Activity> front;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(String provider, double lat, double lon, float accuracy, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        return fix;
    }

    /** The phone's last known fix of a provider, taken now. */
    private void lastFix(String provider, double lat, double lon, float accuracy) {
        // Stamped with the current time, so the fix counts as fresh;
        // serviceGivesTheMostAccurateFreshFixOrElseItsDefault shows a ten-minute-old fix does not.
        shadowOf(locationManager()).setLastKnownLocation(provider, fix(provider, lat, lon, accuracy, System.currentTimeMillis()));
    }

    /** Runs LocationService and hands its binder to whoever binds it, as Android does. */
    private LocationService runLocationService() {
        // Only create runs. The mapping makes any bindService for LocationService get this
        // instance's binder, and each call replaces the mapping with a new service.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), service.onBind(null));
        return service;
    }

    /** The admin's default SOS list and its contacts, one "name/phone/notes" each. */
    private void sosContacts(String... contacts) {
        ListTableOperations lto = new ListTableOperations(app);
        lto.open();
        // Inserts a list named "Default" of the SOS type. On the fresh database from setUp, the
        // first SOS list read back is that one.
        lto.insertLists("Default", FirstActivity.LIST_TYPE);
        lid = lto.getAllLists(FirstActivity.LIST_TYPE).get(0).getId();
        lto.close();
        new PrefManager(app).setDefaultListLT6(lid);
        ContactsTableOperations cto = new ContactsTableOperations(app);
        cto.open();
        for (int i = 0; i < contacts.length; i++) {
            // Each string must have three "/"-separated fields, or f[2] throws, and the notes
            // cannot themselves contain "/".
            String[] f = contacts[i].split("/");
            ContactObject co = new ContactObject();
            co.setLId(lid);
            co.setName(f[0]);
            co.setPhone(f[1]);
            co.setNotes(f[2]);
            // Stored order follows argument order, so the first contact is shown first.
            co.setOrder(i);
            cto.insertContact(co);
        }
        cto.close();
    }

    private ContactObject stored(int index) {
        ContactsTableOperations cto = new ContactsTableOperations(app);
        cto.open();
        // Reads by position in list order, for example stored(1) is the second contact, and throws
        // if there are fewer.
        ContactObject co = cto.getAllContactobjects(lid).get(index);
        cto.close();
        return co;
    }

    /** Shows a screen as Android does: the one in front of it is paused first. */
    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws Exception {
        // Pausing and stopping the previous screen first gives it the callbacks it gets on a phone
        // when another screen covers it.
        if (front != null) front.pause().stop();
        // setup runs the new screen through create, start and resume, and idle then runs what
        // those posted.
        front = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        idle();
        return front.get();
    }

    /** Taps home button 6 and follows the screens it opens to the SOS screen. */
    private Activity openSos() throws Exception {
        Activity home = show(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.im6).performClick();
        idle();
        // The home button opens FirstActivity, which in turn starts the admin or user SOS screen,
        // the one returned here.
        Activity first = show(started(home, FirstActivity.class));
        return show(shadowOf(first).getNextStartedActivity());
    }

    private AnonymousModeActivity userSos() throws Exception {
        // The fix, the service and the contacts all exist before the screen opens, so its
        // countdown message can use the notes and the position.
        lastFix(LocationManager.GPS_PROVIDER, 51.5, -0.12, 20);
        runLocationService();
        sosContacts("Anna/555123/I fell at home");
        return (AnonymousModeActivity) openSos();
    }

    private AdminModeActivity adminSos() throws Exception {
        // Both SESSION and admin app mode are set before opening, which leads FirstActivity to
        // hand on to AdminModeActivity.
        app.getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(AppUtility.SESSION, true).commit();
        new PrefManager(app).setAppMode(true);
        sosContacts("Anna/555123/I fell at home", "Ben/555999/Call Ben");
        return (AdminModeActivity) openSos();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity a, Class<?> type) {
        // If nothing was started, next is null and the next line throws NullPointerException.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    // ---- jobs

    @Test
    public void userSosCountsDownAndBuildsTheMessageWithTheServicePosition() throws Exception {
        AnonymousModeActivity sos = userSos();
        assertTrue(Host.screen(sos).contains("I fell at home"));

        // After the 15-second countdown the message is built from the contact's notes and the
        // service's fix, with coordinates printed to six decimals: 51.5 becomes 51.500000 and
        // -0.12 becomes -0.120000.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals("SOS! I fell at home https://maps.google.com/maps?q=51.500000,-0.120000", sos.smsMessage);
        assertEquals(app.getString(R.string.emergency_sms_not_sent), text(sos, R.id.textView1));
        // the return-to-home timeout leaves the countdown its 15 seconds
        assertFalse(sos.isFinishing());
    }

    @Test
    public void adminEditsMovesAndUpdatesTheSosContact() throws Exception {
        AdminModeActivity admin = adminSos();
        assertEquals("Anna", text(admin, R.id.contact_name));

        ((EditText) admin.findViewById(R.id.contact_notes)).setText("Help, I fell");
        // The image tap starts ContactImageActivity for a result. The reply's key comes from
        // utils.AppUtility, not from the launcher AppUtility this file imports.
        admin.findViewById(R.id.img_contact).performClick();
        shadowOf(admin).receiveResult(started(admin, ContactImageActivity.class), Activity.RESULT_OK,
                new Intent().putExtra(com.solrerel.mobilepremium.utils.AppUtility.FILE_URI, "file:///android_asset/images/red_circle.png"));
        // update saves both the typed notes and the returned photo to the first stored contact.
        admin.findViewById(R.id.update).performClick();
        assertEquals("Help, I fell", stored(0).getNotes());
        assertEquals("file:///android_asset/images/red_circle.png", stored(0).getPhoto());

        admin.findViewById(R.id.next_contact).performClick();
        assertEquals("Ben", text(admin, R.id.contact_name));
        ((EditText) admin.findViewById(R.id.contact_name)).setText("Bert");
        // cancel throws away the typed "Bert" and shows the stored name again.
        admin.findViewById(R.id.cancel).performClick();
        assertEquals("Ben", text(admin, R.id.contact_name));
        admin.findViewById(R.id.previous_contact).performClick();
        assertEquals("Help, I fell", text(admin, R.id.contact_notes));
    }

    @Test
    public void adminListButtonManagesTheSosLists() throws Exception {
        AdminModeActivity admin = adminSos();
        admin.findViewById(R.id.current_contact_list).performClick();
        ListManagingActivity lists = (ListManagingActivity) show(started(admin, ListManagingActivity.class));
        // Called directly with a null view, the way the new-list button's handler would be.
        lists.createNewList(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.list_name)).setText("Family");
        dialog.findViewById(R.id.save).performClick();
        Spinner current = (Spinner) lists.findViewById(R.id.choose_current_list);
        // Index 1 in both spinners is Family, the list made after Default, so Family becomes both
        // current and default.
        current.setSelection(1);
        ((Spinner) lists.findViewById(R.id.choose_default_list)).setSelection(1);
        idle();
        lists.findViewById(R.id.browse_to_edit).performClick();
        AdminModeActivity family = (AdminModeActivity) show(started(lists, AdminModeActivity.class));
        assertEquals("Family", text(family, R.id.current_contact_list));
        // The new list has no contacts, so the editor shows a blank name.
        assertEquals("", text(family, R.id.contact_name));
        // Family is now both default and current: the manager shows it in both spinners.
        family.findViewById(R.id.current_contact_list).performClick();
        ListManagingActivity again = (ListManagingActivity) show(started(family, ListManagingActivity.class));
        // Reopening the manager must put the current-list spinner back on Family at position 1.
        assertEquals(1, ((Spinner) again.findViewById(R.id.choose_current_list)).getSelectedItemPosition());
    }

    @Test
    public void adminLocationToolsShowTheServicePosition() throws Exception {
        lastFix(LocationManager.GPS_PROVIDER, 51.5, -0.12, 20);
        runLocationService();
        AdminModeActivity admin = adminSos();

        admin.findViewById(R.id.query_service).performClick();
        // The client screen binds the service. Idling lets the binding and the reply complete
        // before the text is read.
        Activity client = show(started(admin, LocationServiceClient.class));
        idle();
        // The reply shows latitude and longitude to six decimals and the accuracy as a float,
        // 20.0.
        assertTrue(text(client, R.id.mCallback).startsWith("Location: Lat:51.500000 Lon:-0.120000 Accur.:20.0"));

        admin.findViewById(R.id.check_location).performClick();
        Activity position = show(started(admin, LocationGetLocationActivity.class));
        idle();
        // The position screen builds its map link from the same service fix.
        assertEquals("https://maps.google.com/maps?q=51.500000,-0.120000", text(position, R.id.location_map_link));
    }

    /** A client of the service's protocol: what it receives. */
    private final List<Bundle> replies = new ArrayList<>();
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            assertEquals(LocationService.MSG_GET_VALUE, msg.what);
            // The data is copied because the Looper recycles a Message after handleMessage
            // returns.
            replies.add(new Bundle(msg.getData()));
        }
    });

    private void send(LocationService service, int what) throws Exception {
        Message msg = Message.obtain(null, what);
        msg.replyTo = client;
        // A new Messenger over the service binder per send. replyTo is what the service answers
        // to, and idle delivers both the request and any reply.
        new Messenger(service.onBind(null)).send(msg);
        idle();
    }

    private LocationService connect(LocationService service) throws Exception {
        send(service, LocationService.MSG_REGISTER_CLIENT);
        return service;
    }

    private Bundle ask(LocationService service) throws Exception {
        // Returns the newest reply. If the service did not answer, that is an earlier reply, or
        // get(-1) throws when there is none.
        send(service, LocationService.MSG_GET_VALUE);
        return replies.get(replies.size() - 1);
    }

    @Test
    public void serviceRegistersGivesTheFixPushesUpdatesAndUnregisters() throws Exception {
        lastFix(LocationManager.GPS_PROVIDER, 51.5, -0.12, 20);
        LocationService service = connect(runLocationService());
        // Registering sends no reply, so this answer to GET_VALUE is the first entry.
        assertEquals(51.5, ask(service).getDouble(LAT), 0);

        // The simulated update is pushed to the registered client unasked, making the second
        // reply.
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.85, 2.35, 5, System.currentTimeMillis()));
        idle();
        assertEquals(2, replies.size());
        assertEquals(48.85, replies.get(1).getDouble(LAT), 0);

        send(service, LocationService.MSG_UNREGISTER_CLIENT);
        // Once unregistered, a GET_VALUE gets no answer, so the count stays at 2.
        send(service, LocationService.MSG_GET_VALUE);
        assertEquals(2, replies.size());
    }

    // ---- rules

    @Test
    public void firstRunAsksForTheLocationPermission() throws Exception {
        // With both location permissions denied, opening Home starts Dexter's permission screen,
        // which must ask for fine location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity home = show(new Intent(app, HomeActivity.class));
        DexterActivity ask = (DexterActivity) show(started(home, DexterActivity.class));
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // the user taps Allow, which ends the request
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(app).grantPermissions(asked);
        // Passes grant results to Dexter as the system would after Allow, so the request
        // completes.
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode, asked, granted);
        idle();
    }

    @Test
    public void serviceGivesTheMostAccurateFreshFixOrElseItsDefault() throws Exception {
        // A smaller accuracy value is better: the network fix at 10 wins over GPS at 30, so the
        // latitude is 51.6.
        lastFix(LocationManager.GPS_PROVIDER, 51.5, -0.12, 30);
        lastFix(LocationManager.NETWORK_PROVIDER, 51.6, -0.13, 10);
        assertEquals(51.6, ask(connect(runLocationService())).getDouble(LAT), 0);

        // With both fixes at accuracy 600 neither is used, and the service gives its default with
        // TSTAMP 0.
        lastFix(LocationManager.NETWORK_PROVIDER, 51.6, -0.13, 600);
        lastFix(LocationManager.GPS_PROVIDER, 51.5, -0.12, 600);
        assertEquals(0, ask(connect(runLocationService())).getLong(TSTAMP));

        // GPS at accuracy 10 but ten minutes old is passed over as stale, and the network fix is
        // still at 600, so the default remains.
        long tenMinutesAgo = System.currentTimeMillis() - 10 * 60 * 1000;
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 51.5, -0.12, 10, tenMinutesAgo));
        assertEquals(0, ask(connect(runLocationService())).getLong(TSTAMP));
    }

    @Test
    public void serviceKeepsAnUpdateOnlyIfItIsAtLeastAsAccurate() throws Exception {
        lastFix(LocationManager.GPS_PROVIDER, 51.5, -0.12, 20);
        LocationService service = connect(runLocationService());
        // An update at accuracy 50 is worse than the held 20, so the held 51.5 stays.
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 40.0, 3.0, 50, System.currentTimeMillis()));
        assertEquals(51.5, ask(service).getDouble(LAT), 0);
        // An update at equal accuracy 20 replaces the fix even though it comes from another
        // provider.
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 40.0, 3.0, 20, System.currentTimeMillis()));
        assertEquals(40.0, ask(service).getDouble(LAT), 0);
    }

    @Test
    public void cancelExitAndBackStopTheCountdown() throws Exception {
        // With audio assistance on, cancelling plays the SOS player, shows the aborted toast and
        // closes the screen.
        app.getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, true).commit();
        AnonymousModeActivity sos = userSos();
        sos.findViewById(R.id.cancelSos).performClick();
        assertTrue(sos.mPlayerSos.isPlaying());
        assertEquals(app.getString(R.string.sending_sms_aborted), ShadowToast.getTextOfLatestToast());
        assertTrue(sos.isFinishing());

        // The exit button and a full Back key press, down then up, each close their own screen in
        // the same way.
        AnonymousModeActivity exit = (AnonymousModeActivity) openSos();
        exit.findViewById(R.id.exit_button).performClick();
        assertTrue(exit.isFinishing());

        AnonymousModeActivity back = (AnonymousModeActivity) openSos();
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        // After the whole countdown has passed, none of the three closed screens has built a
        // message.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertNull(sos.smsMessage);
        assertNull(exit.smsMessage);
        assertNull(back.smsMessage);
    }

    @Test
    public void screenReturnsHomeAfterTheDefaultTimeout() throws Exception {
        AnonymousModeActivity sos = userSos();
        // The default timeout resource is parsed as whole seconds. The screen is still up one
        // second before it and finishing once it has passed.
        ShadowLooper.idleMainLooper(Integer.parseInt(app.getString(R.string.default_timeout_return_to_home)) - 1, TimeUnit.SECONDS);
        assertFalse(sos.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(sos.isFinishing());
    }

    @Test
    public void adminAddsAndDeletesSosContacts() throws Exception {
        AdminModeActivity admin = adminSos();
        // The new contact is inserted after Anna at index 1, which pushes Ben down.
        assertTrue(admin.findViewById(R.id.add_new_contact).isShown());
        admin.findViewById(R.id.add_new_contact).performClick();
        ((EditText) admin.findViewById(R.id.contact_name)).setText("Carl");
        admin.findViewById(R.id.update).performClick();
        assertEquals("Carl", stored(1).getName());
        assertTrue(admin.findViewById(R.id.delete_contact).isShown());
        // Delete removes the current contact, Carl, straight away, with no dialog to confirm, so
        // Ben is back at index 1.
        admin.findViewById(R.id.delete_contact).performClick();
        assertEquals("Ben", stored(1).getName());
    }

    @Test
    public void serviceSendsEachUpdateToEveryClient() throws Exception {
        lastFix(LocationManager.GPS_PROVIDER, 51.5, -0.12, 20);
        // The same Messenger is registered twice. One update then yields two replies, one for each
        // registration.
        LocationService service = connect(connect(runLocationService()));
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.85, 2.35, 5, System.currentTimeMillis()));
        idle();
        assertEquals(2, replies.size());
        assertEquals(48.85, replies.get(1).getDouble(LAT), 0);
    }

    @Test
    public void sosStopsTheOldPromptAndARotationKeepsOneCountdown() throws Exception {
        app.getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, true).commit();
        sosContacts("Anna/555123/I fell at home");
        Activity home = show(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.im6).performClick();
        idle();
        Activity first = show(started(home, FirstActivity.class));
        // A player made and started by hand takes the place of the home button's sound in
        // HomeActivity.mPlayerSubApp.
        MediaPlayer previous = MediaPlayer.create(app, R.raw.soundsubapp6);
        previous.start();
        HomeActivity.mPlayerSubApp = previous;
        AnonymousModeActivity sos = (AnonymousModeActivity) show(shadowOf(first).getNextStartedActivity());
        // Opening SOS stops that earlier player and starts its own, now held in mPlayerSubApp.
        assertFalse(previous.isPlaying());
        assertTrue(HomeActivity.mPlayerSubApp.isPlaying());

        // recreate stands for a rotation. After 15 seconds only the new instance has built a
        // message, so the first one's countdown did not also run.
        AnonymousModeActivity rotated = (AnonymousModeActivity) front.recreate().get();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertNull(sos.smsMessage);
        assertTrue(rotated.smsMessage.startsWith("SOS! I fell at home"));
    }
}
