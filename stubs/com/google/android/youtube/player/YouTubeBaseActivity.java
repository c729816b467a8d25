/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity: the Activity that screens
 * holding a YouTubePlayerView extend. The stand-in player needs no service binding, so it is a
 * plain Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
