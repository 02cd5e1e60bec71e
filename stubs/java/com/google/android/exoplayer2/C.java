// Stand-in for ExoPlayer (a renderer, not rebuilt): C, the time and content-type constants.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = -9223372036854775807L;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
}
