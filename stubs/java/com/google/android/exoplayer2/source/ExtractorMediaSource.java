// Stand-in for ExoPlayer (a renderer, not rebuilt): ExtractorMediaSource and its Factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {
    // Every source opens the same way here: the HLS, DASH and SS factories extend this.
    public static class Factory {
        private final DataSource.Factory factory;

        public Factory(DataSource.Factory factory) { this.factory = factory; }
        /**
         * Returns a plain MediaSource, not an ExtractorMediaSource as ExoPlayer does.
         */
        public MediaSource createMediaSource(Uri uri) { return new MediaSource(uri, factory); }
    }
}
