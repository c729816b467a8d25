package com.solrerel.mobilepremium;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does and prints what its screen shows, and the screen it hands on to.
 * Not part of the test command: run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity first = Host.launch();
        System.out.println(Host.screen(first));
        Intent next = shadowOf(first).getNextStartedActivity();
        if (next != null && next.getComponent() != null) System.out.println(Host.screen(Host.start(next)));
    }
}
