// Stand-in for ExoPlayer (a renderer, not rebuilt): TrackSelectionArray.
package com.google.android.exoplayer2.trackselection;

/**
 * This class is empty here, while ExoPlayer's holds the selections.
 */
public final class TrackSelectionArray {}
