// Stand-in for ExoPlayer (a renderer, not rebuilt): ExoPlaybackException; type a: 0 source, 1 renderer, 2 unexpected.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public final int a;

    public ExoPlaybackException(int type, Exception cause) {
        super(cause);
        a = type;
    }

    public Exception a() { return (Exception) getCause(); }
    public IOException b() { return (IOException) getCause(); }
    public RuntimeException c() { return (RuntimeException) getCause(); }
}
