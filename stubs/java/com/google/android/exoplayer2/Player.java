// Stand-in for ExoPlayer (a renderer, not rebuilt): Player and its EventListener.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Unlike ExoPlayer, it has no onPositionDiscontinuity or onShuffleModeEnabledChanged.
     */
    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest, int reason);
        void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections);
        void onLoadingChanged(boolean isLoading);
        void onRepeatModeChanged(int repeatMode);
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
        void onPlayerError(ExoPlaybackException error);
        void onSeekProcessed();
    }
}
