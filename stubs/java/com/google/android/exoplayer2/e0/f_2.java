// Stand-in for ExoPlayer (a renderer, not rebuilt): TrackSelection, a_2 its Factory.
package com.google.android.exoplayer2.e0;

public interface f_2 {
    interface a_2 {}
}
