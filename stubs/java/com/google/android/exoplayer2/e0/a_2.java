// Stand-in for ExoPlayer (a renderer, not rebuilt): AdaptiveTrackSelection, a_3 its Factory.
package com.google.android.exoplayer2.e0;

public final class a_2 {
    public static final class a_3 implements f_2.a_2 {
        public a_3(com.google.android.exoplayer2.upstream.i bandwidthMeter) {}
    }
}
