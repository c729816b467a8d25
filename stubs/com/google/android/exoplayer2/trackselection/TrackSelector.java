/*
 * Stand-in for ExoPlayer 2's TrackSelector: what picks the tracks a player renders. The stand-in
 * player renders none.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
