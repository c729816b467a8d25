/*
 * Drives the Calls sub-app behind home button 4 under Robolectric, through end-user browsing,
 * admin add, edit, delete and reorder, list management, the ContactImageActivity photo picker, the
 * idle timeout and the shared sound player. Each test starts from Host.prepare and a new
 * PrefManager, and seeds lists through seedList where it needs them. It sets the app mode before
 * calling openCalls, because the mode in force when the sub-app opens decides which screen it
 * hands on to; aMissingStoredListIdShowsAndLoadsTheFirstList opens it once in each mode to show
 * this. Stored results are read back in list order by stored(), and screen results by Host.text.
 */
package com.solrerel.mobilepremium.app.contactlist;

import static com.solrerel.mobilepremium.Host.click;
import static com.solrerel.mobilepremium.Host.idle;
import static com.solrerel.mobilepremium.Host.openSubApp;
import static com.solrerel.mobilepremium.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.ContactImageActivity;
import com.solrerel.mobilepremium.Host;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.utils.AppUtility;
import com.solrerel.mobilepremium.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Calls (home button 4): the end user's browser, the admin editor, list management, photo picker, idle timeout. */
@RunWith(RobolectricTestRunner.class)
public class CallsJobsTest {
    /**
     * Both fields are rebuilt before every test by setUp, so no preference or context carries over
     * between tests.
     */
    Application app;
    PrefManager pm;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        pm = new PrefManager(app);
    }

    /** Taps home button 4 and returns the screen the sub-app's FirstActivity hands on to. */
    Activity openCalls() throws Exception {
        return Host.start(openSubApp(R.id.im4));
    }

    /**
     * Builds one ContactObject per entry name and stores them as a new list of
     * FirstActivity.LIST_TYPE called name. It returns the new list's id, which callers store as
     * the default or pass to stored. With no entries it makes an empty list, which
     * eachSharedSoundIsReleasedBeforeANewOneReplacesIt uses.
     */
    long seedList(String name, String... entries) {
        ContactObject[] cos = new ContactObject[entries.length];
        for (int i = 0; i < entries.length; i++) {
            cos[i] = new ContactObject();
            cos[i].setName(entries[i]);
            // The phone number ends in the entry's index, so in seedList("Family", "Ann", "Bob")
            // Ann gets "5550" and Bob gets "5551".
            cos[i].setPhone("555" + i);
        }
        return Host.seedList(FirstActivity.LIST_TYPE, name, cos);
    }

    /** The list's stored entries in their order, as "order:name". */
    String stored(long listId) {
        // A fresh ContactsTableOperations is opened and closed around each read, so every check
        // sees what the app has written by then.
        ContactsTableOperations c = new ContactsTableOperations(app);
        c.open();
        ArrayList<String> out = new ArrayList<>();
        // Each entry is written as its stored order, a colon and its name, so a two-entry list
        // reads "[0:Ann, 1:Bob]".
        for (ContactObject co : c.getAllContactobjects(listId)) out.add(co.getOrder() + ":" + co.getName());
        c.close();
        return out.toString();
    }

    /**
     * Sets the text straight on the view, with no key events, so the screen's own code only sees
     * the value when it reads the field, for example on save.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Fills the blank entry the editor shows and saves it. */
    static void save(Activity admin, String name) {
        // The editor saves whatever the fields hold when update is clicked, so the name is typed
        // first.
        type(admin, R.id.contact_name, name);
        click(admin, R.id.update);
    }

    @Test
    public void endUserBrowsesEntriesAndCallIsOff() throws Exception {
        // An end user sees the list stored as the LT4 default, here Family with Ann first.
        pm.setDefaultListLT4(seedList("Family", "Ann", "Bob"));
        Activity screen = openCalls();
        assertEquals("Family", text(screen, R.id.current_contact_list));
        assertEquals("Ann", text(screen, R.id.contact_name));
        click(screen, R.id.next_contact);
        assertEquals("Bob", text(screen, R.id.contact_name));
        // The screen's order number counts from 1 while the stored order counts from 0, so Bob,
        // stored at order 1, shows "2".
        assertEquals("2", text(screen, R.id.order_number));
        click(screen, R.id.call);
        // Tapping call only shows the disabled-feature toast; the next assertion proves that no
        // dialer or other activity is started.
        assertEquals(app.getString(R.string.this_feature_is_disabled_in_this_version), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void adminAddsEditsDeletesAndMovesBetweenEntries() throws Exception {
        // Admin mode has to be set before openCalls for the sub-app to open the editor.
        pm.setAppMode(true);
        Activity admin = openCalls();
        // The phone is typed only before the first save, so Ann is stored with "5551" and Bob,
        // saved after add_new_contact, gets none.
        type(admin, R.id.contact_phone, "5551");
        save(admin, "Ann");
        click(admin, R.id.add_new_contact);
        save(admin, "Bob");
        click(admin, R.id.previous_contact);
        assertEquals("Ann", text(admin, R.id.contact_name));
        assertEquals("5551", text(admin, R.id.contact_phone));
        // Nothing was seeded, yet the entries saved through the editor are found under the id now
        // stored as the LT4 default.
        long list = pm.getDefaultListLT4();
        // Ann, saved first, holds order 0, and Bob, added after her, holds order 1.
        assertEquals("[0:Ann, 1:Bob]", stored(list));
        // Deleting asks for confirmation. The dialog's positive button confirms it, and idle runs
        // the work the click posts.
        click(admin, R.id.delete_contact);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With Ann gone the editor shows Bob, and his stored order closes up from 1 to 0.
        assertEquals("Bob", text(admin, R.id.contact_name));
        assertEquals("[0:Bob]", stored(list));
    }

    @Test
    public void listManagingCreatesChoosesAndOpensTheCurrentList() throws Exception {
        pm.setAppMode(true);
        Activity admin = openCalls();
        // Tapping the current list's name opens the list manager, which the test builds from the
        // started intent.
        click(admin, R.id.current_contact_list);
        Activity lists = Host.start(shadowOf(admin).getNextStartedActivity());
        newListButton(lists).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first new-list dialog is cancelled, to prove cancel dismisses it; the second is used
        // to save.
        dialog.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        newListButton(lists).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.list_name)).setText("Friends");
        dialog.findViewById(R.id.save).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // After the save there are two lists: the one the editor already had and Friends.
        assertEquals(2, TemporaryData.listContactList.size());
        ((Spinner) lists.findViewById(R.id.choose_current_list)).setSelection(1);
        idle();
        click(lists, R.id.browse_to_edit);
        Activity friends = Host.start(shadowOf(lists).getNextStartedActivity());
        assertEquals("Friends", text(friends, R.id.current_contact_list));
        // Choosing a current list in the manager also stores its id as the LT4 current list in
        // preferences.
        assertEquals(TemporaryData.listContactList.get(1).getId(), pm.getCurrentListLT4());
    }

    /** The list screen's "New list" button, which has no id. */
    static View newListButton(Activity lists) {
        // The button is found by its shown text. If the label changes, out stays empty and get(0)
        // throws IndexOutOfBoundsException.
        ArrayList<View> out = new ArrayList<>();
        lists.getWindow().getDecorView().findViewsWithText(out, "New list", View.FIND_VIEWS_WITH_TEXT);
        return out.get(0);
    }

    @Test
    public void photoComesBackToTheEditorFromCameraAndGallery() throws Exception {
        pm.setAppMode(true);
        Activity admin = openCalls();
        // The image tap starts the picker for a result. The test builds the picker from that
        // intent itself and later hands its result back to the editor by hand.
        click(admin, R.id.img_contact);
        ShadowActivity.IntentForResult pick = shadowOf(admin).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ContactImageActivity.class, pick.intent).setup().get();
        click(picker, R.id.open_camera);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        // The camera intent has to carry EXTRA_OUTPUT, the file the picture goes to, which the
        // next line reads.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A real PNG is written at the camera's target, so that a file exists at that path for the
        // editor to decode.
        writePicture(new File(target.getPath()));
        // Passing the camera intent back lets Robolectric match the result to the request the
        // picker made.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the editor, as Android does when a
        // started-for-result activity finishes.
        shadowOf(admin).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A BitmapDrawable in the image view shows the editor decoded the picture from the
        // returned path.
        assertTrue(((ImageView) admin.findViewById(R.id.img_contact)).getDrawable() instanceof BitmapDrawable);
        save(admin, "Ann");
        // The saved entry keeps the plain file path of the picture, not a Uri string.
        assertEquals(target.getPath(), TemporaryData.listContacts.get(0).getPhoto());

        // the gallery hands back the picture it holds
        picker = Robolectric.buildActivity(ContactImageActivity.class, pick.intent).setup().get();
        click(picker, R.id.open_gallery);
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        File held = new File(app.getFilesDir(), "held.png");
        writePicture(held);
        // The gallery's reply is a file Uri, and the picker hands back its path in FILE_URI.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(held)));
        assertEquals(held.getPath(), shadowOf(picker).getResultIntent().getStringExtra(AppUtility.FILE_URI));
    }

    /**
     * Creates the parent folders first, because the camera's target folder may not exist yet, then
     * writes an 8 by 8 ARGB_8888 bitmap as a PNG at quality 100.
     */
    static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void idleScreenWarnsThenReturnsHome() throws Exception {
        Activity screen = openCalls();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        // By 50 seconds idle the screen has shown the inactivity warning, with " 60" right after
        // the message text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.message_for_inactivity_backTohome_timeout) + " 60"));
        assertFalse(screen.isFinishing());
        long now = SystemClock.uptimeMillis();
        // A touch at the 50-second mark restarts the idle count. The screen is still up 59 seconds
        // later and finishing after the 60th, that is 110 seconds after opening and not 60.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderFollowsInsertMoveAndDelete() throws Exception {
        long list = seedList("Family", "Ann", "Bob", "Cy");
        pm.setDefaultListLT4(list);
        pm.setAppMode(true);
        Activity admin = openCalls();
        // Two taps on next reach Cy at index 2, and change_order_layout_pos opens the reorder
        // controls for her.
        click(admin, R.id.next_contact);
        click(admin, R.id.next_contact);
        click(admin, R.id.change_order_layout_pos);
        // Three left moves from position 2 still leave Cy first, since only two steps are
        // available. A move past the front keeps her at position 0, and update stores the new
        // order.
        click(admin, R.id.move_left);
        click(admin, R.id.move_left);
        click(admin, R.id.move_left);
        click(admin, R.id.update);
        assertEquals("[0:Cy, 1:Ann, 2:Bob]", stored(list));
        // Cy now shows order number "1", the 1-based form of her stored order 0.
        assertEquals("1", text(admin, R.id.order_number));
        // Next moves to Ann at index 1. Deleting and confirming her renumbers the list so that Bob
        // closes up to order 1.
        click(admin, R.id.next_contact);
        click(admin, R.id.delete_contact);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[0:Cy, 1:Bob]", stored(list));
        // Back on Cy, adding a new entry puts Dee right after the current entry, so Bob moves from
        // order 1 to 2.
        click(admin, R.id.previous_contact);
        click(admin, R.id.add_new_contact);
        save(admin, "Dee");
        assertEquals("[0:Cy, 1:Dee, 2:Bob]", stored(list));
    }

    @Test
    public void liteHoldsThreeEntriesAList() throws Exception {
        // Two seeded entries plus Cy, inserted after Ann, fill the list to three. The next add
        // only shows the lite_is_limited toast and stores nothing.
        long list = seedList("Family", "Ann", "Bob");
        pm.setDefaultListLT4(list);
        pm.setAppMode(true);
        Activity admin = openCalls();
        click(admin, R.id.add_new_contact);
        save(admin, "Cy");
        click(admin, R.id.add_new_contact);
        assertEquals(app.getString(R.string.lite_is_limited), ShadowToast.getTextOfLatestToast());
        assertEquals("[0:Ann, 1:Cy, 2:Bob]", stored(list));
    }

    @Test
    public void aMissingStoredListIdShowsAndLoadsTheFirstList() throws Exception {
        // No default list id is stored, yet the end-user screen falls back to the first Calls
        // list, Family, and shows its entry.
        long list = seedList("Family", "Ann");
        Activity screen = openCalls();
        assertEquals("Family", text(screen, R.id.current_contact_list));
        assertEquals("Ann", text(screen, R.id.contact_name));
        pm.setAppMode(true);
        // The admin editor falls back to the same list, and the stored entries are left as they
        // were.
        Activity admin = openCalls();
        assertEquals("Ann", text(admin, R.id.contact_name));
        assertEquals("[0:Ann]", stored(list));
    }

    /** A gallery's provider that gives names but no file path, as a cloud photo app does. */
    public static class CloudPhotos extends Host.OneRowProvider {
        /**
         * Its only column is DISPLAY_NAME, and value gives "beach.jpg" for every Uri it is asked
         * about.
         */
        public CloudPhotos() { super(OpenableColumns.DISPLAY_NAME); }
        @Override protected String value(Uri uri) { return "beach.jpg"; }
    }

    @Test
    public void photoPickerAnswersAfterTheProcessEndsAndForAnyGallery() throws Exception {
        // the camera's file is handed back by the picker started again after its process ended
        ActivityController<ContactImageActivity> picker = Robolectric.buildActivity(ContactImageActivity.class).setup();
        click(picker.get(), R.id.open_camera);
        ShadowActivity.IntentForResult camera = shadowOf(picker.get()).getNextStartedActivityForResult();
        // The picker's state is saved after the camera starts, so the new instance below is built
        // from that Bundle.
        Bundle saved = new Bundle();
        picker.saveInstanceState(saved);
        // Nulling the static fileUri, which a new process would not have, leaves the saved Bundle
        // as the only place the new picker can get the camera path from.
        ReflectionHelpers.setStaticField(ContactImageActivity.class, "fileUri", null);
        Activity again = Robolectric.buildActivity(ContactImageActivity.class).setup(saved).get();
        // The result is delivered with the camera's request code. The picker finishes and hands
        // back the target path it recovered from the saved state.
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertTrue(again.isFinishing());
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(target.getPath(), shadowOf(again).getResultIntent().getStringExtra(AppUtility.FILE_URI));

        // a gallery whose provider has no file path hands back the picture's Uri
        Robolectric.setupContentProvider(CloudPhotos.class, "cloud");
        Activity gallery = Robolectric.buildActivity(ContactImageActivity.class).setup().get();
        click(gallery, R.id.open_gallery);
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://cloud/photo/1")));
        // When the provider gives no file path, the picker hands back the Uri string unchanged.
        assertEquals("content://cloud/photo/1", shadowOf(gallery).getResultIntent().getStringExtra(AppUtility.FILE_URI));

        // with no folder for the picture the camera is not started and the picker stays
        File blocked = new File(app.getFilesDir(), "blocked");
        blocked.createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(new File(blocked, "sdcard").toPath());
        Activity noStorage = Robolectric.buildActivity(ContactImageActivity.class).setup().get();
        click(noStorage, R.id.open_camera);
        assertNull(shadowOf(noStorage).getNextStartedActivityForResult());
        assertFalse(noStorage.isFinishing());
    }

    @Test
    public void eachSharedSoundIsReleasedBeforeANewOneReplacesIt() throws Exception {
        // An empty list is enough, since only the sound players are checked.
        pm.setDefaultListLT4(seedList("Family"));
        Intent calls = openSubApp(R.id.im4);
        // The player in HomeActivity.mPlayerSubApp after the home button tap is the one that
        // starting Calls must release.
        MediaPlayer before = HomeActivity.mPlayerSubApp;
        ArrayList<MediaPlayer> made = new ArrayList<>();
        // The listener is set after openSubApp, so made only counts players created while the
        // Calls screens start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        Host.start(calls);
        // The earlier player ends up in the END state. Of the two players made while starting
        // Calls, the first is also ended once the second replaces it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        assertEquals(2, made.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(0)).getState());
    }
}
