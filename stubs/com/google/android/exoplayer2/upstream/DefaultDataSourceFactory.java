/*
 * Stand-in for ExoPlayer 2's DefaultDataSourceFactory: what would open the media's bytes (files,
 * content and http, the latter with the given user agent). The stand-in player reads no media.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {

    public DefaultDataSourceFactory(Context context, String userAgent,
            DefaultBandwidthMeter bandwidthMeter) {
    }
}
