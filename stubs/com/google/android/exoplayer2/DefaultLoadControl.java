/*
 * Stand-in for ExoPlayer 2's DefaultLoadControl: the usual buffering rules, which the stand-in
 * player does not need.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
