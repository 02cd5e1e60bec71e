// Stand-in for ExoPlayer (a renderer, not rebuilt): TrackSelectionArray.
package com.google.android.exoplayer2.e0;

public final class g_2 {}
