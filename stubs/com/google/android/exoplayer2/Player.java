/*
 * Stand-in for ExoPlayer 2's Player: the playback states, the listener of state changes and the
 * play controls the code uses.
 */
package com.google.android.exoplayer2;

public interface Player {

    /** Nothing is prepared, or the player was stopped. */
    int STATE_IDLE = 1;
    /** The media is prepared and plays as soon as playWhenReady is set. */
    int STATE_READY = 3;
    /** The media has been played to its end. */
    int STATE_ENDED = 4;

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void stop();

    void release();

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    /** An EventListener that does nothing, for listeners that override only what they need. */
    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
