// Stand-in for ExoPlayer (a renderer, not rebuilt): ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    /**
     * Both arguments are ignored, unlike ExoPlayer.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector) { return new SimpleExoPlayer(); }
}
