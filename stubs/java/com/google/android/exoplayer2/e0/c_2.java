// Stand-in for ExoPlayer (a renderer, not rebuilt): DefaultTrackSelector.
package com.google.android.exoplayer2.e0;

public final class c_2 {
    public c_2(f_2.a_2 trackSelectionFactory) {}
}
