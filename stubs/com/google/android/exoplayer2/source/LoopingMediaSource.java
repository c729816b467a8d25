/*
 * Stand-in for ExoPlayer 2's LoopingMediaSource: a source that plays another one over and over.
 * The code makes one but never prepares a player with it, so it keeps nothing.
 */
package com.google.android.exoplayer2.source;

public class LoopingMediaSource {

    public LoopingMediaSource(ExtractorMediaSource source) {
    }
}
