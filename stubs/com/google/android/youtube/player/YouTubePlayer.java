/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer: the player a YouTubePlayerView
 * hands to its OnInitializedListener, with the listener types the code implements.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setShowFullscreenButton(boolean show);

    /** Cues the video and starts it. */
    void loadVideo(String videoId, int startMillis);

    /** Cues the video without starting it. */
    void cueVideo(String videoId, int startMillis);

    void play();

    void pause();

    void seekToMillis(int millis);

    boolean isPlaying();

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /** What gives players: the YouTubePlayerView. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        /** The video id names no video (none given, or a link it could not be read from). */
        NOT_PLAYABLE
    }
}
