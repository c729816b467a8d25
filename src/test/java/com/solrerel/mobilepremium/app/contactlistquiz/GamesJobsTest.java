/*
 * Runs the Games sub-app, reached from home button 2, the way a user would, and checks what each
 * action leaves in the contact table. Every question is stored as a ContactObject whose phone
 * field holds the answer string: three label and click-count pairs followed by the 1-based number
 * of the right option, with "##" standing for an empty label. seedList writes such strings and
 * points the default list at them, openGames opens the quiz or the admin editor depending on app
 * mode, and stored reads the strings back so the counts can be compared after each tap. The sound
 * checks go through HomeActivity.mPlayerSubApp, the one player the sub-apps share.
 */
package com.solrerel.mobilepremium.app.contactlistquiz;

import static com.solrerel.mobilepremium.Host.click;
import static com.solrerel.mobilepremium.Host.idle;
import static com.solrerel.mobilepremium.Host.openSubApp;
import static com.solrerel.mobilepremium.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** Games (home button 2): the end user's quiz, the admin's question editor, the report, list choice. */
@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest {
    Application app;
    PrefManager pm;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh application from Host.prepare, and pm reads and writes the
        // preferences the screens consult. Setting app mode or the default list before openGames
        // therefore decides which screen and which list appear.
        app = Host.prepare();
        pm = new PrefManager(app);
    }

    Activity openGames() throws Exception {
        // The intent comes from the home screen's button im2, so the sub-app starts with whatever
        // extras the launcher adds.
        return Host.start(openSubApp(R.id.im2));
    }

    /**
     * Question i gets the name "Q" + (i + 1), so the screen's contact_name can be compared with
     * "Q1", "Q2". Its answer string goes into the phone field, for example
     * "Red:0:Blue:0:Green:0:2", where Blue is the right option.
     */
    long seedList(String name, String... questions) {
        ContactObject[] cos = new ContactObject[questions.length];
        for (int i = 0; i < questions.length; i++) {
            cos[i] = new ContactObject();
            cos[i].setName("Q" + (i + 1));
            cos[i].setPhone(questions[i]);
        }
        return Host.seedList(FirstActivity.LIST_TYPE, name, cos);
    }

    /** The stored answer strings of a list, in order. */
    String stored(long listId) {
        // Opens its own table connection and closes it again, so every call sees what the screens
        // have committed up to that moment. The result is in List.toString form, such as "[a, b]".
        ContactsTableOperations c = new ContactsTableOperations(app);
        c.open();
        ArrayList<String> out = new ArrayList<>();
        for (ContactObject co : c.getAllContactobjects(listId)) out.add(co.getPhone());
        c.close();
        return out.toString();
    }

    static int playing() {
        // Fails unless the shared player is running, then returns the raw resource it was created
        // from, so a test can tell the right sound from the wrong one.
        assertTrue(HomeActivity.mPlayerSubApp.isPlaying());
        return shadowOf(HomeActivity.mPlayerSubApp).getSourceResId();
    }

    @Test
    public void endUserAnswersHearsTheSoundAndCountsAreStored() throws Exception {
        // Tapping Red on Q1 plays the wrong sound, raises Red's count to 1 and keeps Q1 on screen.
        // Tapping Blue then plays the right sound, raises Blue's count to 1 and moves on to Q2,
        // while Q2's string stays unchanged.
        long list = seedList("Colours", "Red:0:Blue:0:Green:0:2", "Red:0:Blue:0:Green:0:1");
        pm.setDefaultListLT2(list);
        Activity quiz = openGames();
        assertEquals("Blue", text(quiz, R.id.op2));
        click(quiz, R.id.op1);
        assertEquals(R.raw.soundwrong, playing());
        assertEquals("Q1", text(quiz, R.id.contact_name));
        click(quiz, R.id.op2);
        assertEquals(R.raw.soundcorrect, playing());
        assertEquals("Q2", text(quiz, R.id.contact_name));
        assertEquals("[Red:1:Blue:1:Green:0:2, Red:0:Blue:0:Green:0:1]", stored(list));
    }

    @Test
    public void adminEditsAQuestionAndTheReportShowsAndResetsCounts() throws Exception {
        // With app mode on, Games opens the editor. Tapping an option there marks it as the right
        // one, and update saves the question.
        pm.setAppMode(true);
        Activity admin = openGames();
        ((TextView) admin.findViewById(R.id.contact_name)).setText("Which is red?");
        ((TextView) admin.findViewById(R.id.op1_label)).setText("Red");
        ((TextView) admin.findViewById(R.id.op2_label)).setText("Blue");
        click(admin, R.id.op1);
        click(admin, R.id.update);
        long list = pm.getDefaultListLT2();
        // The third label was left empty, so it is saved as "##", and the trailing 1 records that
        // op1 is right.
        assertEquals("[Red:0:Blue:0:##:0:1]", stored(list));

        pm.setAppMode(false);
        Activity quiz = openGames();
        // One wrong tap and then one right tap give the report one click of each kind. Resetting
        // sets both counts back to 0 in the stored string as well.
        click(quiz, R.id.op2);
        click(quiz, R.id.op1);
        pm.setAppMode(true);
        admin = openGames();
        click(admin, R.id.quiz_report);
        Activity report = Host.start(shadowOf(admin).getNextStartedActivity());
        assertEquals("1", text(report, R.id.right_answer_clicks));
        assertEquals("1", text(report, R.id.wrong_answer_clicks));
        click(report, R.id.reset_click_counters);
        assertEquals("0", text(report, R.id.right_answer_clicks));
        assertEquals("[Red:0:Blue:0:##:0:1]", stored(list));
    }

    @Test
    public void theAnswerStringKeepsEachLabelWhenAnotherIsEmpty() throws Exception {
        // The first label is "##", so op1 shows as empty while Blue and Green keep their places.
        // Tapping Green while option 2 is right is a wrong click, so only Green's count rises.
        long list = seedList("Colours", "##:0:Blue:0:Green:0:2", "Red:0:Blue:0:Green:0:1");
        pm.setDefaultListLT2(list);
        Activity quiz = openGames();
        assertEquals("", text(quiz, R.id.op1));
        assertEquals("Blue", text(quiz, R.id.op2));
        assertEquals("Green", text(quiz, R.id.op3));
        click(quiz, R.id.op3);
        assertEquals("[##:0:Blue:0:Green:1:2, Red:0:Blue:0:Green:0:1]", stored(list));
        pm.setAppMode(true);
        Activity admin = openGames();
        assertEquals("Green", text(admin, R.id.op3_label));
        // The report is opened on Q2, whose counts are all zero, yet it shows Q1's wrong click, so
        // it counts over the whole list. The reset then puts Q1's Green count back to 0 and leaves
        // its "##" label in place.
        click(admin, R.id.next_contact);
        assertEquals("Q2", text(admin, R.id.contact_name));
        click(admin, R.id.quiz_report);
        Activity report = Host.start(shadowOf(admin).getNextStartedActivity());
        assertEquals("1", text(report, R.id.wrong_answer_clicks));
        click(report, R.id.reset_click_counters);
        assertEquals("[##:0:Blue:0:Green:0:2, Red:0:Blue:0:Green:0:1]", stored(list));
    }

    @Test
    public void oneListBothDefaultAndCurrentStaysChosenInBothSpinners() throws Exception {
        // Shapes is seeded second and made the default. The list chooser must select it at
        // position 1 in both spinners, and browsing to the editor must load its first question.
        seedList("Colours", "Red:0:Blue:0:Green:0:1");
        long shapes = seedList("Shapes", "Box:0:Ball:0:Cone:0:3");
        pm.setDefaultListLT2(shapes);
        pm.setAppMode(true);
        Activity admin = openGames();
        assertEquals("Shapes", text(admin, R.id.current_contact_list));
        click(admin, R.id.current_contact_list);
        Activity lists = Host.start(shadowOf(admin).getNextStartedActivity());
        // Lets the chooser finish setting up its spinners before their selection is read.
        idle();
        assertEquals(1, ((Spinner) lists.findViewById(R.id.choose_default_list)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) lists.findViewById(R.id.choose_current_list)).getSelectedItemPosition());
        click(lists, R.id.browse_to_edit);
        Activity edit = Host.start(shadowOf(lists).getNextStartedActivity());
        assertEquals("Shapes", text(edit, R.id.current_contact_list));
        assertEquals("Q1", text(edit, R.id.contact_name));
        assertEquals("Cone", text(edit, R.id.op3_label));
    }

    @Test
    public void aColonInALabelKeepsTheAnswerFields() throws Exception {
        // The first label holds a colon inside its text. The stored string must still split into
        // its fields, so op2 stays the right option for the end user.
        pm.setAppMode(true);
        Activity admin = openGames();
        ((TextView) admin.findViewById(R.id.contact_name)).setText("When?");
        ((TextView) admin.findViewById(R.id.op1_label)).setText("At 10:30");
        ((TextView) admin.findViewById(R.id.op2_label)).setText("At 11");
        click(admin, R.id.op2);
        click(admin, R.id.update);
        pm.setAppMode(false);
        Activity quiz = openGames();
        assertEquals("At 11", text(quiz, R.id.op2));
        click(quiz, R.id.op2);
        assertEquals(R.raw.soundcorrect, playing());
    }

    @Test
    public void eachNewSoundReleasesTheSharedOneBeforeIt() throws Exception {
        // The shared player is started before the sub-app launches, and it must have reached END
        // by the time the quiz is up. Likewise, the wrong-answer player must be released when the
        // next tap creates the right-answer one.
        pm.setDefaultListLT2(seedList("Colours", "Red:0:Blue:0:Green:0:2", "Red:0:Blue:0:Green:0:1"));
        Intent games = openSubApp(R.id.im2);
        MediaPlayer before = HomeActivity.mPlayerSubApp;
        before.start();
        Activity quiz = Host.start(games);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        click(quiz, R.id.op1);
        MediaPlayer wrong = HomeActivity.mPlayerSubApp;
        // Advances the main looper by a second before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(quiz, R.id.op2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(wrong).getState());
    }

    @Test
    public void leavingTheEditorStopsItsPlayback() throws Exception {
        // The question carries a recording path so the editor has something to play.
        // Host.playThenCloseReleasesThePlayer then checks that closing the editor releases its
        // player.
        ContactObject q = new ContactObject();
        q.setName("Q1");
        q.setPhone("Red:0:Blue:0:Green:0:1");
        q.setRecordingFilePath("/sdcard/q1.amr");
        pm.setDefaultListLT2(Host.seedList(FirstActivity.LIST_TYPE, "Colours", q));
        pm.setAppMode(true);
        ActivityController<AdminModeActivity> editor = Robolectric.buildActivity(AdminModeActivity.class, openSubApp(R.id.im2)).setup();
        Host.playThenCloseReleasesThePlayer(editor);

        // Mounted external storage lets the record button start the MediaRecorder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        editor = Robolectric.buildActivity(AdminModeActivity.class, openSubApp(R.id.im2)).setup();
        click(editor.get(), R.id.record_start_stop);
        // The recorder is read from the private field "recorder" of recordingOperations so its
        // state can be checked before and after the editor is paused, stopped and destroyed.
        MediaRecorder recorder = ReflectionHelpers.getField(editor.get().recordingOperations, "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        editor.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }
}
