// Stand-in for ExoPlayer (a renderer, not rebuilt): Player, a_2 its EventListener.
package com.google.android.exoplayer2;

public interface s {
    interface a_2 {
        void a(a0 timeline, Object manifest, int reason);
        void a(com.google.android.exoplayer2.source.r trackGroups, com.google.android.exoplayer2.e0.g_2 trackSelections);
        void a(boolean isLoading);
        void b(int repeatMode);
        void a(boolean playWhenReady, int playbackState);
        void a(r playbackParameters);
        void a(ExoPlaybackException error);
        void c();
    }
}
