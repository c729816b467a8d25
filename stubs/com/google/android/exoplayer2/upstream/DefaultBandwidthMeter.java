/*
 * Stand-in for ExoPlayer 2's DefaultBandwidthMeter: what measures how fast media arrives. The
 * stand-in player loads no media.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
