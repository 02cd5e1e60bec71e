// Stand-in for ExoPlayer (a renderer, not rebuilt): DashMediaSource, e_2 its Factory.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.source.h;
import com.google.android.exoplayer2.upstream.e_2.a_2;

public final class c_2 {
    public static final class e_2 extends h.b_2 {
        public e_2(f_2.a_2 chunks, a_2 manifest) { super(manifest != null ? manifest : chunks.factory); }
    }
}
