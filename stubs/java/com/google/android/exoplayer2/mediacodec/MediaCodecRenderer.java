// Stand-in for ExoPlayer (a renderer, not rebuilt): MediaCodecRenderer.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        // a mime type, b secure decoder wanted, c decoder name
        public String a;
        public boolean b;
        public String c;
    }
}
