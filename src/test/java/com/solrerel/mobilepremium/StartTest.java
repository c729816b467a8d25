/*
 * Checks the start of the app under Robolectric once the first-time flag is cleared. The launch
 * screen must hand on to HomeActivity. Then, for each of the six home buttons, the label must
 * match AppUtility.app_labels, and a click must start the matching class in AppUtility.activities.
 * Each started entry screen is started too, and so is the screen it hands on to, if any, so the
 * not-finishing check lands on the screen the user ends up seeing.
 */
package com.solrerel.mobilepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Once set up, the app starts on Home as a phone starts it, and each home button opens its sub-app.
 * The first start is LauncherJobsTest's first job.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void onceSetUpItStartsHomeAndEachButtonOpensItsSubApp() throws Exception {
        // Clearing APP_FIRST_TIME before the launch is what sends the start to Home. commit writes
        // synchronously, so the launch already reads false.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppUtility.APP_PREFERENCES, 0).edit()
                .putBoolean(AppUtility.APP_FIRST_TIME, false).commit();
        Activity first = Host.launch();
        Intent next = shadowOf(first).getNextStartedActivity();
        // If the launch screen started nothing, next is null and the test stops with a
        // NullPointerException rather than this assertion's message.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Host.start(next);

        // The two arrays line up by index with each other and with AppUtility.app_labels and
        // AppUtility.activities. For example, i = 3 is button im4 with label imtxt4 and the fourth
        // entry of both tables.
        int[] buttons = {R.id.im1, R.id.im2, R.id.im3, R.id.im4, R.id.im5, R.id.im6};
        int[] labels = {R.id.imtxt1, R.id.imtxt2, R.id.imtxt3, R.id.imtxt4, R.id.imtxt5, R.id.imtxt6};
        for (int i = 0; i < 6; i++) {
            assertEquals(AppUtility.app_labels[i], ((TextView) home.findViewById(labels[i])).getText().toString());
            home.findViewById(buttons[i]).performClick();
            // The click may only post the start, so the main looper is idled before the started
            // intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(AppUtility.activities[i].getName(), open.getComponent().getClassName());
            Activity entry = Host.start(open);
            Intent screen = shadowOf(entry).getNextStartedActivity();
            // An entry screen that starts nothing is itself the screen being checked.
            Activity shown = screen == null ? entry : Host.start(screen);
            // The class name is the failure message, so a failing run names the sub-app whose
            // screen closed itself.
            assertFalse(shown.getClass().getName(), shown.isFinishing());
        }
    }
}
