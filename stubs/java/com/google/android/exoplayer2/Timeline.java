// Stand-in for ExoPlayer (a renderer, not rebuilt): Timeline.
package com.google.android.exoplayer2;

/**
 * Empty here, unlike ExoPlayer's abstract Timeline.
 */
public final class Timeline {}
