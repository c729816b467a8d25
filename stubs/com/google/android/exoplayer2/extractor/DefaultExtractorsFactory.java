/*
 * Stand-in for ExoPlayer 2's DefaultExtractorsFactory: what would read the media's container
 * formats. The stand-in player reads no media.
 */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
