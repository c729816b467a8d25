package com.solrerel.mobilepremium.app.contactlistrecord;

import static com.solrerel.mobilepremium.Host.click;
import static com.solrerel.mobilepremium.Host.idle;
import static com.solrerel.mobilepremium.Host.openSubApp;
import static com.solrerel.mobilepremium.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.Host;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Photos (home button 5): the end user's photos with their recording or video, the admin editor, list choice. */
@RunWith(RobolectricTestRunner.class)
public class PhotosJobsTest {
    /**
     * app is rebuilt in setUp for each test, and pm writes the default list and the app mode that
     * openPhotos' screen reads when it starts.
     */
    Application app;
    PrefManager pm;

    /** The phone's media store as the camera app leaves it: row N is the file /sdcard/DCIM/N.mp4. */
    public static class PhoneMedia extends Host.OneRowProvider {
        public PhoneMedia() { super(MediaStore.MediaColumns.DATA); }
        @Override protected String value(Uri uri) { return "/sdcard/DCIM/" + uri.getLastPathSegment() + ".mp4"; }
    }

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        pm = new PrefManager(app);
        // Registered under the authority "media", so the editor's lookup of a captured content URI
        // reaches PhoneMedia.
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        // Without a resolvable activity, the video capture intent would have nowhere to go. This
        // entry lets the record button start it for a result.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "phone.camera";
        camera.activityInfo.name = "phone.camera.Video";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
    }

    Intent openPhotos() throws Exception {
        return openSubApp(R.id.im5);
    }

    long seedList(String name, ContactObject... entries) {
        return Host.seedList(FirstActivity.LIST_TYPE, name, entries);
    }

    /**
     * Every entry gets the same phone, "5550", and a recording name of name + " song", which the
     * play button shows, for example "Stop Beach song".
     */
    static ContactObject entry(String name, String recording, int type) {
        ContactObject co = new ContactObject();
        co.setName(name);
        co.setPhone("5550");
        co.setRecordingName(name + " song");
        co.setRecordingFilePath(recording);
        co.setType(type);
        return co;
    }

    /** The list's stored entries in order, as "name:type:recording". */
    String stored(long listId) {
        ContactsTableOperations c = new ContactsTableOperations(app);
        c.open();
        ArrayList<String> out = new ArrayList<>();
        // An entry of type 1 with a video path reads back as "Park:1:/sdcard/park.mp4".
        for (ContactObject co : c.getAllContactobjects(listId)) out.add(co.getName() + ":" + co.getType() + ":" + co.getRecordingFilePath());
        c.close();
        return out.toString();
    }

    @Test
    public void endUserSeesEachPhotoAndPlaysItsRecordingOrVideo() throws Exception {
        // Writes an 8x8 PNG, so the screen has a real file to decode and the image view ends up
        // holding a BitmapDrawable.
        File photo = new File(app.getFilesDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContactObject beach = entry("Beach", "/sdcard/beach.amr", 0);
        beach.setPhoto(photo.getPath());
        pm.setDefaultListLT5(seedList("Trips", beach, entry("Park", "/sdcard/park.mp4", 1)));
        Activity screen = Host.start(openPhotos());
        assertTrue(((ImageView) screen.findViewById(R.id.img_contact)).getDrawable() instanceof BitmapDrawable);
        // The button's text toggles between "Stop" and the play string, followed by the recording
        // name. The next entry is a video, so its frame becomes visible and the video view starts
        // the file.
        click(screen, R.id.playNstop);
        assertEquals("Stop Beach song", text(screen, R.id.playNstop));
        click(screen, R.id.playNstop);
        assertEquals(app.getString(R.string.play) + " Beach song", text(screen, R.id.playNstop));
        click(screen, R.id.next_contact);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_videoview).getVisibility());
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView));
        assertEquals("/sdcard/park.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void adminCapturesAVideoForAnEntry() throws Exception {
        pm.setAppMode(true);
        Activity admin = Host.start(openPhotos());
        ((TextView) admin.findViewById(R.id.contact_name)).setText("Park");
        click(admin, R.id.record_start_stop);
        // Only the ACTION_VIDEO_CAPTURE intent is checked. Its result carries the content URI with
        // id 7, which PhoneMedia resolves to /sdcard/DCIM/7.mp4, and update saves the entry as
        // type 1.
        Intent capture = shadowOf(admin).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        shadowOf(admin).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        click(admin, R.id.update);
        assertEquals("[Park:1:/sdcard/DCIM/7.mp4]", stored(pm.getDefaultListLT5()));

        // a camera that answers with the file itself, which no provider resolves
        click(admin, R.id.record_start_stop);
        capture = shadowOf(admin).getNextStartedActivityForResult().intent;
        // For a file URI, its path is stored as it is, replacing the earlier path on the same
        // entry.
        shadowOf(admin).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/8.mp4"))));
        click(admin, R.id.update);
        assertEquals("[Park:1:/sdcard/DCIM/8.mp4]", stored(pm.getDefaultListLT5()));
    }

    @Test
    public void aVideoEntryStaysAVideoAfterTheEditorIsRecreated() throws Exception {
        // After recreate, the editor must still show the video frame and hide the image for a type
        // 1 entry. Saving a new name must keep the type and the path.
        long list = seedList("Trips", entry("Park", "/sdcard/park.mp4", 1));
        pm.setDefaultListLT5(list);
        pm.setAppMode(true);
        ActivityController<AdminModeActivity> editor = Robolectric.buildActivity(AdminModeActivity.class, openPhotos()).setup();
        editor.recreate();
        Activity admin = editor.get();
        assertEquals(View.VISIBLE, admin.findViewById(R.id.frame_videoview).getVisibility());
        assertEquals(View.GONE, admin.findViewById(R.id.img_contact).getVisibility());
        ((TextView) admin.findViewById(R.id.contact_name)).setText("City park");
        click(admin, R.id.update);
        assertEquals("[City park:1:/sdcard/park.mp4]", stored(list));
    }

    @Test
    public void callLeavesTheRecordingAlone() throws Exception {
        pm.setDefaultListLT5(seedList("Trips", entry("Beach", "/sdcard/beach.amr", 0)));
        Activity screen = Host.start(openPhotos());
        // The call goes out as ACTION_CALL to the entry's phone. The play button must still show
        // the play string, so no recording was started or stopped.
        click(screen, R.id.call);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550", call.getDataString());
        assertEquals(app.getString(R.string.play) + " Beach song", text(screen, R.id.playNstop));
    }

    @Test
    public void oneListBothDefaultAndCurrentStaysChosenInBothSpinners() throws Exception {
        // Home is seeded second and made the default, so the chooser selects position 1, and
        // browsing to the editor loads Home's first entry, Garden.
        seedList("Trips", entry("Beach", "", 0));
        long home = seedList("Home", entry("Garden", "", 0));
        pm.setDefaultListLT5(home);
        pm.setAppMode(true);
        Activity admin = Host.start(openPhotos());
        click(admin, R.id.current_contact_list);
        Activity lists = Host.start(shadowOf(admin).getNextStartedActivity());
        idle();
        assertEquals(1, ((Spinner) lists.findViewById(R.id.choose_current_list)).getSelectedItemPosition());
        click(lists, R.id.browse_to_edit);
        Activity edit = Host.start(shadowOf(lists).getNextStartedActivity());
        assertEquals("Garden", text(edit, R.id.contact_name));
    }

    @Test
    public void theSharedSoundAndTheEditorsPlaybackAreReleased() throws Exception {
        pm.setDefaultListLT5(seedList("Trips", entry("Beach", "/sdcard/beach.amr", 0)));
        Intent photos = openPhotos();
        // The shared player is taken before the sub-app starts, and it must be in END once Photos
        // is up. The editor part then checks that its own playback is released when it closes.
        MediaPlayer before = HomeActivity.mPlayerSubApp;
        Host.start(photos);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());

        pm.setAppMode(true);
        ActivityController<AdminModeActivity> editor = Robolectric.buildActivity(AdminModeActivity.class, openPhotos()).setup();
        Host.playThenCloseReleasesThePlayer(editor);
    }

    /**
     * A single ACTION_DOWN at (1, 1) counts as user activity for the idle timeout.
     */
    static void touch(Activity a) {
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * Moves the main looper's clock forward, so timers posted by the screen fire without real
     * waiting.
     */
    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aPlayingRecordingHoldsTheIdleTimeoutTillItStops() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300000, 0));
        pm.setDefaultListLT5(seedList("Trips", entry("Beach", "/sdcard/beach.amr", 0)));
        Activity screen = Host.start(openPhotos());
        touch(screen);
        click(screen, R.id.playNstop);
        wait(10);
        touch(screen);
        wait(61);
        assertFalse(screen.isFinishing());
        touch(screen);
        click(screen, R.id.playNstop);
        wait(30);
        touch(screen);
        wait(31);
        assertFalse(screen.isFinishing());
        wait(30);
        assertTrue(screen.isFinishing());
    }
}
