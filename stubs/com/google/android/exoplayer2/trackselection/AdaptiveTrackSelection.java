/*
 * Stand-in for ExoPlayer 2's AdaptiveTrackSelection: a track selection that follows the measured
 * bandwidth. Only its Factory is used, to make a DefaultTrackSelector.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection {

    public static class Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
