// Stand-in for ExoPlayer (a renderer, not rebuilt): PlaybackParameters.
package com.google.android.exoplayer2;

/**
 * Empty here; ExoPlayer's holds speed and pitch.
 */
public final class PlaybackParameters {}
