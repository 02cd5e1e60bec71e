// Stand-in for ExoPlayer (a renderer, not rebuilt): MediaCodecRenderer.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        /**
         * Unset and non-final here, unlike ExoPlayer's constructor-set fields.
         */
        public String mimeType;
        public boolean secureDecoderRequired;
        public String decoderName;
    }
}
