// Stand-in for ExoPlayer (a renderer, not rebuilt): DefaultSsChunkSource (Smooth Streaming) and its Factory.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * ExoPlayer's Factory implements SsChunkSource.Factory and builds chunk sources; this one only
 * keeps the data-source factory.
 */
public final class DefaultSsChunkSource {
    public static final class Factory {
        final DataSource.Factory factory;

        public Factory(DataSource.Factory factory) { this.factory = factory; }
    }
}
