// Stand-in for ExoPlayer (a renderer, not rebuilt): ExoPlaybackException.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public ExoPlaybackException(int type, Exception cause) {
        super(cause);
        this.type = type;
    }

    /**
     * Unlike ExoPlayer, these getters skip its type check and only cast.
     */
    public Exception getRendererException() { return (Exception) getCause(); }
    public IOException getSourceException() { return (IOException) getCause(); }
    public RuntimeException getUnexpectedException() { return (RuntimeException) getCause(); }
}
