// Stand-in for ExoPlayer (a renderer, not rebuilt): DataSource and its Factory.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    /**
     * This Factory opens a uri straight to a stream, while ExoPlayer's creates a DataSource.
     */
    interface Factory {
        // Opens the uri's bytes.
        java.io.InputStream open(android.net.Uri uri) throws java.io.IOException;
    }
}
