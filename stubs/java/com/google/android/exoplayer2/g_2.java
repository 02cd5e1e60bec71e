// Stand-in for ExoPlayer (a renderer, not rebuilt): ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

public final class g_2 {
    public static z a(Context context, com.google.android.exoplayer2.e0.c_2 trackSelector) { return new z(); }
}
