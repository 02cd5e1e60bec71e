// Stand-in for ExoPlayer (a renderer, not rebuilt): MediaSource: a uri and the data-source factory that opens it.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.e_2;
import java.io.IOException;
import java.io.InputStream;

public final class j {
    private final Uri uri;
    private final e_2.a_2 factory;

    public j(Uri uri, e_2.a_2 factory) {
        this.uri = uri;
        this.factory = factory;
    }

    // Opens the source and reads up to 4 KB to prove it is readable: null if so, else the error.
    public IOException a() {
        try (InputStream in = factory.a(uri)) {
            in.read(new byte[4096]);
            return null;
        } catch (IOException e) {
            return e;
        }
    }
}
