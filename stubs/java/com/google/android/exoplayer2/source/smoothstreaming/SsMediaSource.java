// Stand-in for ExoPlayer (a renderer, not rebuilt): SsMediaSource (Smooth Streaming) and its Factory.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource {
    public static final class Factory extends ExtractorMediaSource.Factory {
        /**
         * Here a null manifest factory falls back to the chunk factory, and the class extends
         * ExtractorMediaSource.Factory, which ExoPlayer's does not.
         */
        public Factory(DefaultSsChunkSource.Factory chunks, DataSource.Factory manifest) { super(manifest != null ? manifest : chunks.factory); }
    }
}
