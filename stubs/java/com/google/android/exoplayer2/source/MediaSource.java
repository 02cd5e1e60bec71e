// Stand-in for ExoPlayer (a renderer, not rebuilt): MediaSource: a uri and the data-source factory that opens it.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DataSource;
import java.io.IOException;
import java.io.InputStream;

/**
 * ExoPlayer's MediaSource is an interface with no checkReadable; here it is a class that only
 * keeps a uri and a factory.
 */
public final class MediaSource {
    private final Uri uri;
    private final DataSource.Factory factory;

    public MediaSource(Uri uri, DataSource.Factory factory) {
        this.uri = uri;
        this.factory = factory;
    }

    // Opens the source and reads up to 4 KB to prove it is readable: null if so, else the error.
    public IOException checkReadable() {
        try (InputStream in = factory.open(uri)) {
            in.read(new byte[4096]);
            return null;
        } catch (IOException e) {
            return e;
        }
    }
}
