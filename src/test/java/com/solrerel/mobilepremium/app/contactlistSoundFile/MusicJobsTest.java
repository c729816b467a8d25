/*
 * Robolectric tests that drive the music sub-app through its screens: the admin editor, the
 * end-user player, the list manager, the media picker and the YouTube id parser. The helpers reach
 * the music screen the way a user would, by tapping a home button and following each activity that
 * gets started. They answer pickers by starting the requested screen and feeding its result back
 * to the caller. They check the outcome by reading rows back from the database for the default
 * list. `seed` writes a list and its entries straight to the tables before a screen opens, so a
 * test can start from known entries.
 */
package com.solrerel.mobilepremium.app.contactlistSoundFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.Global;
import com.solrerel.mobilepremium.Host;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListTableOperations;
import com.solrerel.mobilepremium.utils.PrefManager;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    /**
     * A watch URL with an extra `t` parameter: the parser test expects `abc123` from it, while the
     * editor stores the whole string as the entry's path.
     */
    static final String LINK = "https://www.youtube.com/watch?v=abc123&t=5";
    Application app;

    @Before
    public void setUp() throws Exception {
        // Reassigned before every test, so each test works against the application object that
        // `Host.prepare()` returns.
        app = Host.prepare();
    }

    /**
     * Runs the tasks queued on the main looper, so work posted by a click has finished before the
     * next assertion reads the screen.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Admin (logged in) or end user: taps home button 3 and returns the screen FirstActivity hands on to. */
    Activity openMusic(boolean admin) throws Exception {
        // `commit` writes synchronously, so the session flag and the app mode are both in place
        // before `HomeActivity` and the screens after it are created.
        app.getSharedPreferences(AppUtility.APP_PREFERENCES, 0).edit().putBoolean(AppUtility.SESSION, admin).commit();
        new PrefManager(app).setAppMode(admin);
        Activity home = Host.start(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.im3).performClick();
        idle();
        // The home tap starts one activity, and that activity starts the music screen itself; both
        // are taken from the shadow's queue of started intents and created through `Host.start`.
        Activity first = Host.start(shadowOf(home).getNextStartedActivity());
        return Host.start(shadowOf(first).getNextStartedActivity());
    }

    void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails the test on a control that is hidden or disabled, instead of firing a listener
        // that a user could not reach.
        assertTrue(v.isEnabled() && v.isShown());
        v.performClick();
        idle();
    }

    String text(Activity a, int id) {
        // Trimmed, so labels padded with spaces still compare equal to values such as "/3" or
        // "Play".
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Opens the screen the caller started for a result, lets it run, and hands its result back. */
    void answer(Activity caller, Act act) throws Exception {
        // Takes the intent the caller started for a result, so `act` runs on the same screen the
        // caller would have opened.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        Activity picker = Host.start(asked.intent);
        act.on(picker);
        // The picker must have finished, which means it has set the result code and intent that
        // are passed back on the next line.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to the caller as if the framework had returned it, then
        // idles so the caller's result handling completes.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    interface Act {
        void on(Activity picker) throws Exception;
    }

    /** The picker's button that opens the system chooser, answered with the given content. */
    Act choose(int button, String uri) {
        // Taps the picker button, takes the chooser intent the picker started, and answers it with
        // `RESULT_OK` and the given URI as data.
        return picker -> {
            click(picker, button);
            Intent get = shadowOf(picker).getNextStartedActivity();
            shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        };
    }

    Act link(String url) {
        // Fills the link field and taps add, so the picker itself decides whether to accept the
        // URL.
        return picker -> {
            type(picker, R.id.youtube_link, url);
            click(picker, R.id.add_youtube_link);
        };
    }

    ArrayList<String> stored() {
        ContactsTableOperations c = new ContactsTableOperations(app);
        c.open();
        ArrayList<String> out = new ArrayList<>();
        for (ContactObject co : c.getAllContactobjects(new PrefManager(app).getDefaultListLT3()))
            out.add(co.getOrder() + ":" + co.getName() + ":" + co.getType() + ":" + co.getSoundFilePath());
        c.close();
        return out;
    }

    /**
     * Entries come in triples of name, type and path; the order is i / 3, so the third triple (i =
     * 6) gets order 2.
     */
    void seed(String... entries) {
        ListTableOperations l = new ListTableOperations(app);
        l.open();
        l.insertLists("Songs", FirstActivity.LIST_TYPE);
        // Uses the first list of `LIST_TYPE` as the id for the new entries and sets that same list
        // as the default the screens open.
        long id = l.getAllLists(FirstActivity.LIST_TYPE).get(0).getId();
        l.close();
        new PrefManager(app).setDefaultListLT3(id);
        ContactsTableOperations c = new ContactsTableOperations(app);
        c.open();
        for (int i = 0; i < entries.length; i += 3) {
            ContactObject co = new ContactObject();
            co.setLId(id);
            co.setName(entries[i]);
            // Types follow the picker's `isAudio` values: 0 for audio, 1 for a video file, 2 for a
            // YouTube link.
            co.setType(Integer.parseInt(entries[i + 1]));
            co.setSoundFilePath(entries[i + 2]);
            co.setOrder(i / 3);
            c.insertContact(co);
        }
        c.close();
    }

    @Test
    public void adminEditsEntriesAndChoosesTheirMedia() throws Exception {
        AdminModeActivity admin = (AdminModeActivity) openMusic(true);
        // With nothing seeded, the editor shows a list named "My list".
        assertEquals("My list", text(admin, R.id.current_contact_list));
        type(admin, R.id.contact_name, "Mum");
        type(admin, R.id.contact_phone, "555");
        type(admin, R.id.sound_name, "Lullaby");
        click(admin, R.id.img_contact);
        answer(admin, choose(R.id.open_gallery, "file:///sdcard/mum.jpg"));
        click(admin, R.id.sound_file_path);
        answer(admin, choose(R.id.open_audio, "file:///sdcard/lullaby.mp3"));
        click(admin, R.id.update);
        // The sound is stored as the full URI string, while the photo on the current object keeps
        // only the path, without the scheme.
        assertEquals("[0:Mum:0:file:///sdcard/lullaby.mp3]", stored().toString());
        assertEquals("/sdcard/mum.jpg", admin.currentContactObject.getPhoto());

        click(admin, R.id.add_new_contact);
        type(admin, R.id.contact_name, "Film");
        click(admin, R.id.sound_file_path);
        answer(admin, choose(R.id.open_video, "file:///sdcard/film.mp4"));
        click(admin, R.id.update);
        click(admin, R.id.add_new_contact);
        type(admin, R.id.contact_name, "Clip");
        click(admin, R.id.sound_file_path);
        answer(admin, link(LINK));
        click(admin, R.id.update);
        click(admin, R.id.add_new_contact);
        // The fourth add is refused with the `lite_is_limited` toast, and the next assertion shows
        // that only the three saved entries exist.
        assertEquals(app.getString(R.string.lite_is_limited), ShadowToast.getTextOfLatestToast());
        assertEquals("[0:Mum:0:file:///sdcard/lullaby.mp3, 1:Film:1:file:///sdcard/film.mp4, 2:Clip:2:" + LINK + "]",
                stored().toString());

        // Move "Clip" to the front, then step through and delete "Film".
        click(admin, R.id.change_order_layout_pos);
        // Two left moves take "Clip" from index 2 to 0. After the update the order is Clip, Mum,
        // Film, so next, next and previous land on "Mum", and one more next lands on "Film".
        click(admin, R.id.move_left);
        click(admin, R.id.move_left);
        click(admin, R.id.update);
        assertEquals("Clip", text(admin, R.id.contact_name));
        click(admin, R.id.next_contact);
        click(admin, R.id.next_contact);
        click(admin, R.id.previous_contact);
        assertEquals("Mum", text(admin, R.id.contact_name));
        click(admin, R.id.next_contact);
        click(admin, R.id.delete_contact);
        // The delete only takes effect after the confirmation dialog's positive button is pressed;
        // the remaining rows are then renumbered 0 and 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[0:Clip:2:" + LINK + ", 1:Mum:0:file:///sdcard/lullaby.mp3]", stored().toString());

        click(admin, R.id.current_contact_list);
        // Tapping the list name starts `ListManagingActivity`.
        assertEquals(ListManagingActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminPreviewPlaysEachEntryByItsType() throws Exception {
        // One entry of each type, in the order audio, video file, YouTube link, so each next tap
        // moves to the next kind.
        seed("Song", "0", "file:///sdcard/a.mp3", "Film", "1", "file:///sdcard/f.mp4", "Clip", "2", LINK);
        AdminModeActivity admin = (AdminModeActivity) openMusic(true);
        // An audio entry only toggles the button label between Stop and Play.
        click(admin, R.id.playNstop);
        assertEquals("Stop", text(admin, R.id.playNstop));
        click(admin, R.id.playNstop);
        assertEquals("Play", text(admin, R.id.playNstop));

        click(admin, R.id.next_contact);
        click(admin, R.id.playNstop);
        // A video file plays in `videoView`, which must be visible.
        assertTrue(admin.findViewById(R.id.videoView).isShown());
        assertTrue(admin.isPlaying());
        assertEquals("Stop", text(admin, R.id.playNstop));
        click(admin, R.id.playNstop);
        assertFalse(admin.isPlaying());

        click(admin, R.id.next_contact);
        click(admin, R.id.playNstop);
        assertTrue(admin.findViewById(R.id.youtube_player_view).isShown());
        assertEquals("Stop", text(admin, R.id.playNstop));
        // For a YouTube entry a long press stops playback and puts the label back to Play.
        admin.findViewById(R.id.playNstop).performLongClick();
        idle();
        assertFalse(admin.isYoutubePlaying);
        assertEquals("Play", text(admin, R.id.playNstop));
    }

    @Test
    public void endUserPlaysTheDefaultListOneEntryAtATime() throws Exception {
        seed("Song", "0", "file:///sdcard/a.mp3", "Film", "1", "file:///sdcard/f.mp4", "Clip", "2", LINK);
        AnonymousModeActivity user = (AnonymousModeActivity) openMusic(false);
        assertEquals("Song", text(user, R.id.contact_name));
        // The size label shows the entry count after a slash.
        assertEquals("/3", text(user, R.id.list_size));
        click(user, R.id.playNstop);
        assertEquals("Stop", text(user, R.id.playNstop));
        click(user, R.id.next_contact);
        // Moving to another entry stops the current playback, so the label reads Play again.
        assertEquals("Play", text(user, R.id.playNstop));
        click(user, R.id.playNstop);
        assertTrue(user.findViewById(R.id.videoView).isShown());
        click(user, R.id.next_contact);
        click(user, R.id.playNstop);
        assertTrue(user.findViewById(R.id.youtube_player_view).isShown());
        assertTrue(user.youTubePlayer.isPlaying());
        click(user, R.id.previous_contact);
        // Leaving a playing YouTube entry stops that player.
        assertFalse(user.youTubePlayer.isPlaying());
        assertEquals("Film", text(user, R.id.contact_name));
        // Advancing the main looper clock 60 seconds with nothing tapped finishes the screen.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(user.isFinishing());

        // A fresh end-user screen, to check that the exit button finishes it.
        user = (AnonymousModeActivity) openMusic(false);
        click(user, R.id.exit_button);
        assertTrue(user.isFinishing());
    }

    @Test
    public void listManagerCreatesAListChoosesItAndOpensIt() throws Exception {
        AdminModeActivity admin = (AdminModeActivity) openMusic(true);
        click(admin, R.id.current_contact_list);
        // The list manager is created from the intent that the editor started.
        ListManagingActivity lists = (ListManagingActivity) Host.start(shadowOf(admin).getNextStartedActivity());
        ((ViewGroup) lists.findViewById(R.id.browse_to_edit).getParent()).getChildAt(3).performClick();
        // The new-list dialog opens from the fourth child (index 3) of the layout that holds
        // `browse_to_edit`.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.list_name)).setText("Party");
        dialog.findViewById(R.id.save).performClick();
        ((Spinner) lists.findViewById(R.id.choose_default_list)).setSelection(1);
        ((Spinner) lists.findViewById(R.id.choose_current_list)).setSelection(1);
        idle();
        click(lists, R.id.browse_to_edit);
        admin = (AdminModeActivity) Host.start(shadowOf(lists).getNextStartedActivity());
        // The editor opened from the manager shows the chosen current list.
        assertEquals("Party", text(admin, R.id.current_contact_list));

        // Party is now both default and current: the manager shows it in both and opens it again.
        click(admin, R.id.current_contact_list);
        lists = (ListManagingActivity) Host.start(shadowOf(admin).getNextStartedActivity());
        idle();
        // On reopening, the manager preselects "Party" as the current list.
        assertEquals("Party", ((Spinner) lists.findViewById(R.id.choose_current_list)).getSelectedItem());
        click(lists, R.id.browse_to_edit);
        assertEquals("Party", text(Host.start(shadowOf(lists).getNextStartedActivity()), R.id.current_contact_list));
        // The end-user screen also opens "Party", because it is now the default list.
        assertEquals("Party", text(openMusic(false), R.id.current_contact_list));
    }

    @Test
    public void pickerReturnsTheKindAndPathOfTheChosenMedia() throws Exception {
        // The picker is started directly, so its result can be read without a caller.
        Activity picker = Host.start(new Intent(app, com.solrerel.mobilepremium.AudioVideoActivity.class));
        click(picker, R.id.open_audio);
        Intent get = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("audio/*", get.getType());
        // A cancelled chooser leaves the picker open.
        shadowOf(picker).receiveResult(get, Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.mp3")));
        // Audio comes back as kind 0 under the `audio_path` key.
        assertResult(picker, 0, "audio_path", "file:///sdcard/a.mp3");

        picker = Host.start(new Intent(app, com.solrerel.mobilepremium.AudioVideoActivity.class));
        choose(R.id.open_video, "file:///sdcard/f.mp4").on(picker);
        assertResult(picker, 1, "video_path", "file:///sdcard/f.mp4");

        picker = Host.start(new Intent(app, com.solrerel.mobilepremium.AudioVideoActivity.class));
        // A URL that isn't a YouTube link is refused with a toast, and the picker stays open.
        link("https://example.org/song").on(picker);
        assertFalse(picker.isFinishing());
        assertEquals("Not a YouTube link", ShadowToast.getTextOfLatestToast());
        // Spaces around the link are dropped: the result holds `LINK` exactly, as kind 2 under
        // `video_path`.
        link(" " + LINK + " ").on(picker);
        assertResult(picker, 2, "video_path", LINK);

        picker = Host.start(new Intent(app, com.solrerel.mobilepremium.AudioVideoActivity.class));
        // The picker's cancel button finishes it with `RESULT_CANCELED`.
        click(picker, R.id.cancel_audio_video);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    void assertResult(Activity picker, int kind, String key, String path) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The default of -1 makes a missing `isAudio` extra fail against every kind from 0 to 2.
        assertEquals(kind, shadowOf(picker).getResultIntent().getIntExtra("isAudio", -1));
        assertEquals(path, shadowOf(picker).getResultIntent().getStringExtra(key));
    }

    @Test
    public void youtubeLinkFormsGiveTheVideoId() {
        // Covers watch, mobile, short, embed, /v/ and /e/ paths, a `v` parameter after another
        // one, the gdata feed path and percent-encoded forms. Query parameters, timestamps and
        // fragments after the id must not become part of it.
        for (String url : new String[] {LINK, "https://m.youtube.com/watch?v=abc123", "https://youtu.be/abc123?t=5",
                "https://www.youtube.com/embed/abc123", "https://www.youtube.com/v/abc123", "https://www.youtube.com/e/abc123",
                "https://www.youtube.com/watch?feature=player_embedded&v=abc123", "https://gdata.youtube.com/feeds/api/videos/abc123",
                "https://www.youtube.com/watch?v%3Dabc123", "https%3A%2F%2Fwww.youtube.com%2Fembed%2Fabc123",
                "https%3A%2F%2Fyoutu.be%2Fabc123", "https%3A%2F%2Fwww.youtube.com%2Fv%2Fabc123#t"}) {
            // The URL is the assertion message, so a failure names the form that broke.
            assertEquals(url, "abc123", AdminModeActivity.getVideoIdFromYoutubeUrl(url));
        }
        // A bare YouTube address, or a URL from another site, gives null.
        assertNull(AdminModeActivity.getVideoIdFromYoutubeUrl("https://www.youtube.com/"));
        assertNull(AdminModeActivity.getVideoIdFromYoutubeUrl("https://example.org/song.mp3"));
    }

    @Test
    public void playerStateOnStopPauseAndCancel() throws Exception {
        seed("Song", "0", "file:///sdcard/a.mp3", "Film", "1", "file:///sdcard/f.mp4");
        AdminModeActivity admin = (AdminModeActivity) openMusic(true);
        Button play = admin.findViewById(R.id.playNstop);
        // Audio has no pause: a long press is not taken, the song plays on and a tap stops it.
        click(admin, R.id.playNstop);
        // On audio a long press returns false, so it was not handled and playback goes on.
        assertFalse(play.performLongClick());
        assertTrue(admin.isSoundPlaying);
        assertEquals("Stop", text(admin, R.id.playNstop));
        click(admin, R.id.playNstop);
        assertFalse(admin.isSoundPlaying);

        // A video: a long press pauses and shows the thumbnail; the next tap plays on.
        click(admin, R.id.next_contact);
        click(admin, R.id.playNstop);
        // On a video file a long press returns true, pauses playback and shows the thumbnail.
        assertTrue(play.performLongClick());
        assertFalse(admin.isPlaying());
        assertTrue(admin.findViewById(R.id.video_thumb).isShown());
        assertEquals("Play", text(admin, R.id.playNstop));
        click(admin, R.id.playNstop);
        assertTrue(admin.isPlaying());

        // Cancel while the video plays drops the edit and stops the player, which plays again later.
        type(admin, R.id.contact_name, "Renamed");
        // Cancel puts back the saved name and stops the player, and a later tap plays again.
        click(admin, R.id.cancel);
        assertEquals("Film", text(admin, R.id.contact_name));
        assertFalse(admin.isPlaying());
        assertEquals("Play", text(admin, R.id.playNstop));
        click(admin, R.id.playNstop);
        assertTrue(admin.isPlaying());
        assertEquals("Stop", text(admin, R.id.playNstop));
    }

    @Test
    public void deletingTheOnlyEntryLeavesABlankEntryWithoutItsMedia() throws Exception {
        seed("Film", "1", "file:///sdcard/f.mp4");
        AdminModeActivity admin = (AdminModeActivity) openMusic(true);
        click(admin, R.id.delete_contact);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The row is kept with an empty name and path and type 0, rather than leaving the list
        // empty.
        assertEquals("[0::0:]", stored().toString());
        assertTrue(admin.findViewById(R.id.img_contact).isShown());
        // With no media on the blank entry, the play button is disabled.
        assertFalse(admin.findViewById(R.id.playNstop).isEnabled());
        type(admin, R.id.contact_name, "New");
        click(admin, R.id.update);
        assertEquals("[0:New:0:]", stored().toString());
    }

    @Test
    public void rotationKeepsTheEntryKindAndReleasesTheOldPlayer() throws Exception {
        // The YouTube entry comes first, so the screen is recreated while a YouTube entry is
        // showing.
        seed("Clip", "2", LINK, "Film", "1", "file:///sdcard/f.mp4");
        app.getSharedPreferences(AppUtility.APP_PREFERENCES, 0).edit().putBoolean(AppUtility.SESSION, true).commit();
        new PrefManager(app).setAppMode(true);
        // Built through an `ActivityController`, so that `recreate` can run the full lifecycle of
        // a configuration change.
        ActivityController<AdminModeActivity> admin = Robolectric.buildActivity(AdminModeActivity.class, Host.openSubApp(R.id.im3)).setup();
        admin.recreate();
        // After the recreate, a long press is still handled, and playing afterwards uses the
        // YouTube player, so the entry's kind survived.
        assertTrue(admin.get().findViewById(R.id.playNstop).performLongClick());
        click(admin.get(), R.id.playNstop);
        assertTrue(admin.get().isYoutubePlaying);
        assertTrue(admin.get().findViewById(R.id.youtube_player_view).isShown());

        click(admin.get(), R.id.cancel);
        click(admin.get(), R.id.next_contact);
        // The private player field is read before the second recreate, to check afterwards that
        // the old instance was left in `STATE_IDLE`.
        SimpleExoPlayer old = ReflectionHelpers.getField(admin.get(), "simpleExoPlayer");
        click(admin.get(), R.id.playNstop);
        assertTrue(admin.get().findViewById(R.id.playNstop).performLongClick());
        admin.recreate();
        assertEquals(Player.STATE_IDLE, old.getPlaybackState());
        click(admin.get(), R.id.playNstop);
        // The recreated screen plays the video with its own player.
        assertTrue(admin.get().isPlaying());
    }

    @Test
    public void extractorModePlaysOnlyWhatTheExtractionGives() throws Exception {
        seed("Film", "1", "file:///sdcard/f.mp4", "Clip", "2", LINK);
        // A static flag that persists across tests, so it is reset in `finally` even when an
        // assertion fails.
        Global.YTExtractor = true;
        try {
            AdminModeActivity admin = (AdminModeActivity) openMusic(true);
            click(admin, R.id.next_contact);
            click(admin, R.id.playNstop);
            // With extraction on, tapping play on the YouTube entry does not start playback here.
            assertFalse(admin.isPlaying());
        } finally {
            Global.YTExtractor = false;
        }
    }

    /** What a provider answers for a picked file: no data column at all, or the column and no row. */
    static BaseCursor providerCursor(boolean hasColumn) {
        // Neither cursor yields a path. Without the column, the index is -1 and the throwing
        // lookup throws. With the column, `moveToFirst` is false and `getString` throws.
        return new BaseCursor() {
            @Override public int getColumnIndex(String name) { return hasColumn ? 0 : -1; }
            @Override public int getColumnIndexOrThrow(String name) {
                if (!hasColumn) throw new IllegalArgumentException("column '" + name + "' does not exist");
                return 0;
            }
            @Override public boolean moveToFirst() { return false; }
            @Override public String getString(int column) { throw new CursorIndexOutOfBoundsException(-1, 0); }
            @Override public void close() { }
        };
    }

    @Test
    public void forceCloseEditorBlanksADeletedOnlyEntryAndTakesPickedAudioByItsUri() throws Exception {
        seed("Song", "0", "file:///sdcard/a.mp3");
        app.getSharedPreferences(AppUtility.APP_PREFERENCES, 0).edit().putBoolean(AppUtility.SESSION, true).commit();
        new PrefManager(app).setAppMode(true);
        Intent open = Host.openSubApp(R.id.im3).setClass(app, AdminModeActivityForceClose.class);
        AdminModeActivityForceClose admin = Robolectric.buildActivity(AdminModeActivityForceClose.class, open).setup().get();
        // The force-close editor also blanks the only entry when it is deleted, and the update
        // then saves just the new name.
        click(admin, R.id.delete_contact);
        type(admin, R.id.contact_name, "New");
        click(admin, R.id.update);
        assertEquals("[0:New:0:]", stored().toString());

        Uri picked = Uri.parse("content://picker/audio/7");
        for (boolean hasColumn : new boolean[] {false, true}) {
            // Each cursor is registered for the picked URI before that pass's sound pick.
            shadowOf(admin.getContentResolver()).setCursor(picked, providerCursor(hasColumn));
            click(admin, R.id.sound_file_path);
            // This editor starts the chooser itself from `sound_file_path`, so the answer goes
            // straight to it without a picker screen in between.
            shadowOf(admin).receiveResult(shadowOf(admin).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals("/audio/7", admin.updated_file_path_sound);
        }
    }
}
