// Stand-in for ExoPlayer (a renderer, not rebuilt): DashMediaSource and its Factory.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource {
    public static final class Factory extends ExtractorMediaSource.Factory {
        /**
         * Here a null manifest factory falls back to the chunk factory, and the class extends
         * ExtractorMediaSource.Factory, which ExoPlayer's does not.
         */
        public Factory(DefaultDashChunkSource.Factory chunks, DataSource.Factory manifest) { super(manifest != null ? manifest : chunks.factory); }
    }
}
