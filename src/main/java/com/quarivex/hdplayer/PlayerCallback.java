/*
 * Lists the events a host receives; HDPlayerView sends onRetry, onClose, onFullscreenChanged,
 * onTap, onBrightnessChanged, onReady, onLoaded and onError.
 */
package com.quarivex.hdplayer;

/**
 * Events from HDPlayerView to the screen that hosts it.
 */
public interface PlayerCallback {
    void onClose();
    void onReady();
    void onTap(HDPlayerView view);
    void onRetry(HDPlayerView view);
    void onPlay(HDPlayerView view);
    void onStopped(HDPlayerView view);
    void onError(HDPlayerView view, Exception e);
    void onVideoSizeChanged(int width, int height);
    void onPlaybackEnded();
    void onLoaded(HDPlayerView view);
    void onFullscreenChanged(boolean isFullscreen);
    /**
     * Receives a fraction of the view height, not a 0 to 100 value; for example, 0.25 for an
     * upward drag of a quarter of the height.
     */
    void onBrightnessChanged(float percent);
}
