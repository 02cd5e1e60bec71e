// Stand-in for ExoPlayer (a renderer, not rebuilt): DataSource, a_2 its Factory.
package com.google.android.exoplayer2.upstream;

public interface e_2 {
    interface a_2 {
        // Opens the uri's bytes.
        java.io.InputStream a(android.net.Uri uri) throws java.io.IOException;
    }
}
