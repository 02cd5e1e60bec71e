// Stand-in for ExoPlayer (a renderer, not rebuilt): HlsMediaSource and its Factory.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource {
    /**
     * This Factory extends ExtractorMediaSource.Factory, which ExoPlayer's HlsMediaSource.Factory
     * does not.
     */
    public static final class Factory extends ExtractorMediaSource.Factory {
        public Factory(DataSource.Factory factory) { super(factory); }
    }
}
