/*
 * Stand-in for ExoPlayer 2's ExtractorMediaSource: the media at a URI, as a player is prepared
 * with it. The stand-in player reads nothing from it, so it keeps nothing.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class ExtractorMediaSource {

    /** The code passes no event handler and no event listener (both null). */
    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, Object eventListener) {
    }
}
