// Stand-in for ExoPlayer (a renderer, not rebuilt): TrackSelection and its Factory.
package com.google.android.exoplayer2.trackselection;

/**
 * This interface declares no methods, while ExoPlayer's TrackSelection and Factory do.
 */
public interface TrackSelection {
    interface Factory {}
}
