/*
 * Stand-in for ExoPlayer 2's DefaultTrackSelector, made with the factory of the selections it
 * would make. The stand-in player renders no tracks.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory selectionFactory) {
    }
}
