// Stand-in for ExoPlayer (a renderer, not rebuilt): TrackGroupArray.
package com.google.android.exoplayer2.source;

/**
 * This class is empty here, while ExoPlayer's TrackGroupArray holds track groups and offers length
 * and get.
 */
public final class TrackGroupArray {}
