// Stand-in for ExoPlayer (a renderer, not rebuilt): DefaultSsChunkSource (Smooth Streaming), a_3 its Factory.
package com.google.android.exoplayer2.source.t;

import com.google.android.exoplayer2.upstream.e_2;

public final class a_2 {
    public static final class a_3 {
        final e_2.a_2 factory;

        public a_3(e_2.a_2 factory) { this.factory = factory; }
    }
}
