// Stand-in for ExoPlayer (a renderer, not rebuilt): DefaultDashChunkSource and its Factory.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * ExoPlayer's Factory implements DashChunkSource.Factory and builds chunk sources; this one only
 * keeps the data-source factory.
 */
public final class DefaultDashChunkSource {
    public static final class Factory {
        final DataSource.Factory factory;

        public Factory(DataSource.Factory factory) { this.factory = factory; }
    }
}
