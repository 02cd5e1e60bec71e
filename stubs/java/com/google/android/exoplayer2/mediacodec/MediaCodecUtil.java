// Stand-in for ExoPlayer (a renderer, not rebuilt): MediaCodecUtil.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {}
}
