/*
 * Stand-in for ExoPlayer 2's ExoPlayerFactory: makes the stand-in SimpleExoPlayer. It decodes
 * nothing, so it needs neither the track selector nor the load control it is given.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
            LoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
