// Stand-in for ExoPlayer (a renderer, not rebuilt): SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import com.google.android.exoplayer2.source.j;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class z {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<s.a_2> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int window;
    private long position;
    // Bumped by prepare and release: results of an older prepare are dropped.
    private int generation;

    // Nothing is rendered, so video listeners hear nothing.
    public void a(com.google.android.exoplayer2.f0.g_2 listener) {}
    public void a(s.a_2 listener) { listeners.add(listener); }
    public void a(boolean playWhenReady) { this.playWhenReady = playWhenReady; }
    public boolean d() { return playWhenReady; }
    public void a(long position) { this.position = position; }
    public int g() { return window; }
    public long h() { return position; }

    public void a(int window, long position) {
        this.window = window;
        this.position = position;
    }

    // Opens the source off the main thread; reports ready (3) or the source error on the main
    // looper. Nothing is decoded, so it stays ready.
    public void a(j source, boolean resetPosition, boolean resetState) {
        if (resetPosition) a(0, 0L);
        int g = ++generation;
        new Thread(() -> {
            IOException error = source.a();
            main.post(() -> {
                if (g != generation) return;
                for (s.a_2 l : listeners) {
                    if (error == null) l.a(playWhenReady, 3); else l.a(new ExoPlaybackException(0, error));
                }
            });
        }).start();
    }

    public void a() {
        generation++;
        listeners.clear();
    }
}
