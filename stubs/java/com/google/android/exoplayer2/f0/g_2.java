// Stand-in for ExoPlayer (a renderer, not rebuilt): VideoListener.
package com.google.android.exoplayer2.f0;

public interface g_2 {
    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    void b();
}
