// Stand-in for ExoPlayer (a renderer, not rebuilt): SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import com.google.android.exoplayer2.source.MediaSource;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SimpleExoPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int window;
    private long position;
    // Bumped by prepare and release: results of an older prepare are dropped.
    private int generation;

    // Nothing is rendered, so video listeners hear nothing.
    public void addVideoListener(com.google.android.exoplayer2.video.VideoListener listener) {}
    public void addListener(Player.EventListener listener) { listeners.add(listener); }
    /**
     * Only stores the flag; ExoPlayer would also send listeners onPlayerStateChanged.
     */
    public void setPlayWhenReady(boolean playWhenReady) { this.playWhenReady = playWhenReady; }
    public boolean getPlayWhenReady() { return playWhenReady; }
    /**
     * Only stores the position; ExoPlayer would also notify listeners of the seek.
     */
    public void seekTo(long position) { this.position = position; }
    public int getCurrentWindowIndex() { return window; }
    public long getCurrentPosition() { return position; }

    public void seekTo(int window, long position) {
        this.window = window;
        this.position = position;
    }

    // Opens the source off the main thread; reports ready or the source error on the main
    // looper. Nothing is decoded, so it stays ready.
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        if (resetPosition) seekTo(0, 0L);
        int g = ++generation;
        new Thread(() -> {
            IOException error = source.checkReadable();
            main.post(() -> {
                if (g != generation) return;
                for (Player.EventListener l : listeners) {
                    // No STATE_BUFFERING step comes first, as it would in ExoPlayer.
                    if (error == null) l.onPlayerStateChanged(playWhenReady, Player.STATE_READY); else l.onPlayerError(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, error));
                }
            });
        }).start();
    }

    public void release() {
        generation++;
        listeners.clear();
    }
}
