/*
 * Callback contract through which VideoPlayer reports preparation, readiness and errors.
 */
package com.quarivex.hdplayer.player;

public interface PlaybackListener {
    void onReady(VideoPlayer player);
    void onError(VideoPlayer player, Exception exception);
    void onPreparing(VideoPlayer player);
}
