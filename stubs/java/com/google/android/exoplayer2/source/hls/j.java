// Stand-in for ExoPlayer (a renderer, not rebuilt): HlsMediaSource, b_2 its Factory.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.source.h;
import com.google.android.exoplayer2.upstream.e_2;

public final class j {
    public static final class b_2 extends h.b_2 {
        public b_2(e_2.a_2 factory) { super(factory); }
    }
}
