// Stand-in for ExoPlayer (a renderer, not rebuilt): ExtractorMediaSource, b_2 its Factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.e_2;

public final class h {
    // Every source opens the same way here: the HLS, DASH and SS factories extend this.
    public static class b_2 {
        private final e_2.a_2 factory;

        public b_2(e_2.a_2 factory) { this.factory = factory; }
        public j a(Uri uri) { return new j(uri, factory); }
    }
}
