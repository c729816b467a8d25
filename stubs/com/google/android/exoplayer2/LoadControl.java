/*
 * Stand-in for ExoPlayer 2's LoadControl: what decides how much media a player buffers. The
 * stand-in player buffers nothing.
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
