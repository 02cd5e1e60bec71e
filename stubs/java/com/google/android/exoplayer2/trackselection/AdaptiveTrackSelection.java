// Stand-in for ExoPlayer (a renderer, not rebuilt): AdaptiveTrackSelection and its Factory.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        /**
         * The bandwidth meter is ignored here, while ExoPlayer uses it to choose bitrates.
         */
        public Factory(com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter) {}
    }
}
