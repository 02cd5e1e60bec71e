// Stand-in for ExoPlayer (a renderer, not rebuilt): DefaultDashChunkSource, a_2 its Factory.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.e_2;

public final class f_2 {
    public static final class a_2 {
        final e_2.a_2 factory;

        public a_2(e_2.a_2 factory) { this.factory = factory; }
    }
}
