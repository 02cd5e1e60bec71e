package com.quarivex.hdplayer.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.a0;
import com.google.android.exoplayer2.e0.f_2;
import com.google.android.exoplayer2.f0.g_2;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.h;
import com.google.android.exoplayer2.source.j;
import com.google.android.exoplayer2.source.t.d_2;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.e_2;
import com.google.android.exoplayer2.upstream.i;
import com.google.android.exoplayer2.upstream.k;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.w;
import com.google.android.exoplayer2.z;

import com.quarivex.hdplayer.HdUtils;
import com.quarivex.hdplayer.ResourceIds;

import java.util.Map;

/**
 * Registers itself on the player for both event interfaces it implements. Resume state survives
 * errors so the next prepare can seek back.
 */
public class VideoPlayer implements Playable, g_2, s.a_2 {
    private Context context;
    private PlaybackListener listener;
    private z player;
    private com.google.android.exoplayer2.e0.c_2 trackSelector;
    private e_2.a_2 dataSourceFactory;
    private f_2.a_2 dataFactory;

    private j mediaSource;
    /**
     * Starts at 0, not -1, so the first prepare seeks to window 0, position 0 until
     * resetResumeState has run.
     */
    private int resumeWindow;
    private long resumePosition;
    private Uri mediaUri;


    public VideoPlayer(Context context) {
        this.context = context;
        initPlayer(context);
    }

    // ExoPlayer
    private void initPlayer(Context context) {
        i bandwidthMeter = new i();
        dataFactory = new com.google.android.exoplayer2.e0.a_2.a_3(bandwidthMeter);

        trackSelector = new com.google.android.exoplayer2.e0.c_2(dataFactory);
        player = com.google.android.exoplayer2.g_2.a(context, trackSelector);
        player.a((g_2) this);
        player.a((s.a_2) this);
        player.a(true);
        // Does nothing here, because mediaSource is still null until load runs.
        prepareSource();
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only source errors (type 0) can be caused by falling behind the live window
        if (e.a != 0) {
            return false;
        }
        Throwable cause = e.b();
        // Walks the whole cause chain, so a wrapped BehindLiveWindowException still counts.
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }
    private void resetResumeState() {
        // A window of -1 tells prepareSource to skip the seek, so resumePosition is then ignored.
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
    }
    private void prepareSource() {
        // Nothing to prepare before load has built a source.
        if (mediaSource == null) return;

        if (listener != null) listener.onPreparing(this);
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition) player.a(resumeWindow, resumePosition);
        player.a(mediaSource, !haveResumePosition, true);
        log("prepare()");
    }

    private void saveResumeState() {
        resumeWindow = player.g();
        // Negative positions are clamped, so a saved position is never below 0.
        resumePosition = Math.max(0L, player.h());
    }

    /**
     * Safe to call twice. Afterwards only isPlaying copes with the null player; load and the event
     * callbacks would dereference it.
     */
    public void release() {
        if (player != null) {
            player.a();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Needs dataSourceFactory set first, which load does just before calling this. Types 0 to 3
     * map to DASH, Smooth Streaming, HLS and other, and any other value throws.
     */
    private j buildMediaSource(Uri uri) {
        int type = w.a(uri, null);
        switch (type) {
            case 0:
                log( "Source Type DASH");
                return new com.google.android.exoplayer2.source.dash.c_2.e_2(
                        new com.google.android.exoplayer2.source.dash.f_2.a_2(dataSourceFactory), null).a(uri);
            case 1:
                log( "Source Type Smooth Streaming");
                return new d_2.b_2(
                        new com.google.android.exoplayer2.source.t.a_2.a_3(dataSourceFactory), null).a(uri);
            case 2:
                log( "Source Type HLS");
                return new com.google.android.exoplayer2.source.hls.j.b_2(dataSourceFactory).a(uri);
            case 3:
                log( "Source Type Other");
                return new h.b_2(dataSourceFactory).a(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    // Formats the message; the result is discarded
    private static void log(String log, Object... formatting) {
        // Varargs calls with no extra arguments pass an empty array, not null. A '%' in a
        // concatenated message can make format throw, and that exception is swallowed.
        if (formatting != null) {
            try {
                String.format(log, formatting);
            } catch (Exception ignored) {}
        }
    }

    public void setListener(@NonNull PlaybackListener listener) {
        this.listener = listener;
    }

    public void load(@NonNull Uri mediaUri, String userAgent, @NonNull Map<String, String> httpHeaders) {
        this.mediaUri = mediaUri;
        // A null or empty user agent falls back to one built from "HDPlayer".
        userAgent = TextUtils.isEmpty(userAgent) ? Util.getUserAgent(context, "HDPlayer") : userAgent;
        HttpDataSource.b_2 httpDataSourceFactory = new m(userAgent, null);
        httpDataSourceFactory.b().a(httpHeaders);
        // Must come before buildMediaSource, which reads this field.
        dataSourceFactory = new k(context, null, httpDataSourceFactory);
        mediaSource = buildMediaSource(mediaUri);
        // Resume state is not cleared here, so a position saved after an error on a previous URI
        // is applied to this one.
        prepareSource();
    }

    private void reportError(Exception error) {
        // With no listener set, the error escapes the player's error callback as a
        // RuntimeException.
        if (listener == null) {
            throw new RuntimeException(error);
        }
        listener.onError(this, error);
    }

    @CheckResult
    public boolean isPlaying() {
        return player != null && player.d();
    }

    public void play() {
        if (player != null) player.a(true);
    }

    public void pause() {
        if (player != null) player.a(false);
    }

    @Override public void a(a0 timeline, Object manifest, int reason) {}
    @Override public void a(com.google.android.exoplayer2.source.r trackGroups, com.google.android.exoplayer2.e0.g_2 trackSelections) {}
    @Override public void a(boolean isLoading) {}
    @Override public void b(int repeatMode) {}
    @Override public void a(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // ready
            case 3 -> {
                if (listener != null) listener.onReady(this);
            }
            // ended: rewind and pause
            case 4 -> {
                player.a(0L);
                player.a(false);
            }
        }
    }

    @Override public void a(r playbackParameters) {}
    @Override public void a(ExoPlaybackException e) {
        String errorString = null;
        switch (e.a) {
            // renderer error
            case 1 -> {
                log( "Error: TYPE_RENDERER: " + e.a().getMessage());
                Exception cause = e.a();
                // Other renderer causes leave errorString null, so nothing is reported, though
                // resume state is still saved below.
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitError = (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitError.c == null) {
                        if (decoderInitError.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = "Unable to query device decoders";
                        } else if (decoderInitError.b) {
                            errorString = String.format("This device does not provide a secure decoder for %1$s", decoderInitError.a);
                        } else {
                            errorString = String.format("This device does not provide a decoder for %1$s", decoderInitError.a);
                        }
                    } else {
                        errorString = String.format("Unable to instantiate decoder %1$s", decoderInitError.c);
                    }
                }
            }
            // source error
            case 0 -> {
                log( "Error: TYPE_SOURCE: " + e.b().getMessage());
                // When w.b(mediaUri) holds, connectivity is not checked.
                if (w.b(mediaUri)) {
                    errorString = context.getString(ResourceIds.errors_occurred);
                } else {
                    boolean connected = HdUtils.isConnected(context);
                    if (!connected) {
                        errorString = "No connection";
                    } else {
                        errorString = context.getString(ResourceIds.errors_occurred);
                    }
                }
            }
            // unexpected error
            case 2 -> {
                log( "Error: TYPE_UNEXPECTED: " + e.c().getMessage());
                errorString = context.getString(ResourceIds.errors_occurred);
            }
            default -> {
                log( "Error: TYPE_Other");
                errorString = "Unknown error";
            }
        }
        // The listener hears about the error before any re-prepare below.
        if (errorString != null) {
            log(errorString);
            reportError(new Exception(errorString));
        }
        // Behind the live window, the saved position is useless, so playback is prepared again
        // from the default position. Other errors only save the position for a later prepare;
        // nothing re-prepares here.
        if (isBehindLiveWindow(e)) {
            resetResumeState();
            prepareSource();
            log( "isBehindLiveWindow, resumeWindow: " + resumeWindow + ", resumePosition: " + resumePosition);
        } else {
            saveResumeState();
            log( "resumeWindow: " + resumeWindow + ", resumePosition: " + resumePosition);
        }
    }

    @Override public void c() {}
    @Override public void b() {}
    @Override public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
}
