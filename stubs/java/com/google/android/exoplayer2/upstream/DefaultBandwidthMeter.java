// Stand-in for ExoPlayer (a renderer, not rebuilt): DefaultBandwidthMeter.
package com.google.android.exoplayer2.upstream;

/**
 * This class measures nothing here, unlike ExoPlayer's.
 */
public final class DefaultBandwidthMeter {}
