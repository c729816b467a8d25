/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer: a player that keeps the play state (playWhenReady
 * and the playback state) and tells its listeners of each change. It decodes nothing: a prepared
 * source is ready at once and plays until it is stopped.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer() {
    }

    /**
     * Readies the source. The stand-in keeps no play position, so the reset flags change nothing.
     */
    public void prepare(ExtractorMediaSource mediaSource, boolean resetPosition, boolean resetState) {
        setState(playWhenReady, mediaSource == null ? STATE_IDLE : STATE_READY);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        setState(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void stop() {
        setState(playWhenReady, STATE_IDLE);
    }

    @Override
    public void release() {
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void setState(boolean newPlayWhenReady, int newState) {
        if (newPlayWhenReady == playWhenReady && newState == playbackState) {
            return;
        }
        playWhenReady = newPlayWhenReady;
        playbackState = newState;
        for (EventListener listener : new ArrayList<EventListener>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
