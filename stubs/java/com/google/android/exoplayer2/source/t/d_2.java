// Stand-in for ExoPlayer (a renderer, not rebuilt): SsMediaSource (Smooth Streaming), b_2 its Factory.
package com.google.android.exoplayer2.source.t;

import com.google.android.exoplayer2.source.h;
import com.google.android.exoplayer2.upstream.e_2;

public final class d_2 {
    public static final class b_2 extends h.b_2 {
        public b_2(a_2.a_3 chunks, e_2.a_2 manifest) { super(manifest != null ? manifest : chunks.factory); }
    }
}
