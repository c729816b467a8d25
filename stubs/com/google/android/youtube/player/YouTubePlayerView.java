/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView: the view a YouTube video is
 * shown in. There is no YouTube service here, so initialize() hands over a player that renders
 * nothing and keeps the state the code asks for: the cued video, playing or paused.
 * Like the real service it answers later on the main thread, and so do the player's events.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPlayer player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (player == null) {
            player = new ViewPlayer();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private class ViewPlayer implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private PlaybackEventListener playbackEventListener;
        private PlayerStateChangeListener stateChangeListener;

        @Override
        public void setShowFullscreenButton(boolean show) {
            // No controls are drawn.
        }

        @Override
        public void loadVideo(String id, int startMillis) {
            if (cue(id)) {
                play();
            }
        }

        @Override
        public void cueVideo(String id, int startMillis) {
            cue(id);
        }

        private boolean cue(final String id) {
            playing = false;
            if (id == null || id.trim().length() == 0) {
                videoId = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateChangeListener != null) {
                            stateChangeListener.onError(ErrorReason.NOT_PLAYABLE);
                        }
                    }
                });
                return false;
            }
            videoId = id;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateChangeListener != null) {
                        stateChangeListener.onLoaded(id);
                    }
                }
            });
            return true;
        }

        @Override
        public void play() {
            if (videoId == null || playing) {
                return;
            }
            playing = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateChangeListener != null) {
                        stateChangeListener.onVideoStarted();
                    }
                    if (playbackEventListener != null) {
                        playbackEventListener.onPlaying();
                    }
                }
            });
        }

        @Override
        public void pause() {
            if (!playing) {
                return;
            }
            playing = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackEventListener != null) {
                        playbackEventListener.onPaused();
                    }
                }
            });
        }

        @Override
        public void seekToMillis(final int millis) {
            if (videoId == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackEventListener != null) {
                        playbackEventListener.onSeekTo(millis);
                    }
                }
            });
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackEventListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateChangeListener = listener;
        }
    }
}
