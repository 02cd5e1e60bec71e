/*
 * Wraps an ExoPlayer SimpleExoPlayer to play one media URI at a time and forwards its state to a
 * single PlaybackListener. The constructor builds the player with adaptive track selection and
 * auto-play, but nothing plays until load builds a data source with the given user agent and
 * headers, picks a media source from the URI's inferred content type, and prepares it. The player
 * calls back into this same object: readiness goes to the listener, reaching the end rewinds and
 * pauses, and errors become a message for the listener plus a saved or reset resume point. Call
 * setListener before load so onPreparing and error reports reach it.
 */
package com.quarivex.hdplayer.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import com.quarivex.hdplayer.HdUtils;
import com.quarivex.hdplayer.ResourceIds;

import java.util.Map;

public class VideoPlayer implements Playable, VideoListener, Player.EventListener {
    /**
     * Used for the default user agent, the data source factory, string lookup and the connectivity
     * check.
     */
    private Context context;
    /**
     * Null until setListener. onPreparing and onReady are skipped while it is null, but
     * reportError throws instead.
     */
    private PlaybackListener listener;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Null until load, which must assign it before buildMediaSource reads it.
     */
    private DataSource.Factory dataSourceFactory;
    private TrackSelection.Factory trackSelectionFactory;

    /**
     * Null until load. While it is null, prepareSource returns at once, so the call from
     * initPlayer does nothing.
     */
    private MediaSource mediaSource;
    /**
     * A value of -1 means no resume point, but the field starts at Java's default 0. The first
     * load therefore takes the resume branch and seeks to window 0, position 0.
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
        // The bandwidth meter feeds AdaptiveTrackSelection, which picks track quality from
        // measured throughput.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        // This object is registered for both video and player events, so its overrides below are
        // the player's callbacks.
        player.addVideoListener(this);
        player.addListener(this);
        // Playback starts by itself as soon as a later prepare makes the player ready.
        player.setPlayWhenReady(true);
        prepareSource();
    }

    /**
     * Walks the whole cause chain of the source exception, because the BehindLiveWindowException
     * may be wrapped.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only source errors (type 0) can be caused by falling behind the live window
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }
    /**
     * Clears the resume point so the next prepareSource lets the player choose its default start,
     * which is the live edge for live streams.
     */
    private void resetResumeState() {
        resumeWindow = -1;
        resumePosition = C.TIME_UNSET;
    }
    /**
     * Notifies onPreparing before any work. With a resume point it seeks first and passes
     * resetPosition false so prepare keeps that seek, and resetState true drops the previous
     * source's state.
     */
    private void prepareSource() {
        if (mediaSource == null) return;

        if (listener != null) listener.onPreparing(this);
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition) player.seekTo(resumeWindow, resumePosition);
        player.prepare(mediaSource, !haveResumePosition, true);
        log("prepare()");
    }

    /**
     * A negative current position is clamped to 0, so a later seek never gets a negative time.
     */
    private void saveResumeState() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = Math.max(0L, player.getCurrentPosition());
    }

    /**
     * The null check makes repeated calls harmless, and play, pause and isPlaying turn into no-ops
     * afterwards.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        // With a null extension the type is inferred from the URI path. For example, a path ending
        // in .mpd maps to DASH, .m3u8 to HLS, .ism to Smooth Streaming, and .mp4 falls through to
        // TYPE_OTHER.
        int type = Util.inferContentType(uri, null);
        switch (type) {
            case C.TYPE_DASH:
                log( "Source Type DASH");
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory), null).createMediaSource(uri);
            case C.TYPE_SS:
                log( "Source Type Smooth Streaming");
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory), null).createMediaSource(uri);
            case C.TYPE_HLS:
                log( "Source Type HLS");
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                log( "Source Type Other");
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                // This exception propagates out of load without preparing anything.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    // Formats the message; the result is discarded
    private static void log(String log, Object... formatting) {
        if (formatting != null) {
            try {
                String.format(log, formatting);
            } catch (Exception ignored) {}
        }
    }

    public void setListener(@NonNull PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Each call replaces the data source factory and media source and prepares again. A resume
     * point saved by an earlier error still applies to the new URI.
     */
    public void load(@NonNull Uri mediaUri, String userAgent, @NonNull Map<String, String> httpHeaders) {
        this.mediaUri = mediaUri;
        // TextUtils.isEmpty covers both null and "", and either case falls back to a library-built
        // agent string.
        userAgent = TextUtils.isEmpty(userAgent) ? Util.getUserAgent(context, "HDPlayer") : userAgent;
        HttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null);
        // Every header in the map is sent as a default request property on each HTTP request.
        httpDataSourceFactory.getDefaultRequestProperties().set(httpHeaders);
        // DefaultDataSourceFactory uses the HTTP factory for network URIs and its own sources for
        // local schemes such as file and content.
        dataSourceFactory = new DefaultDataSourceFactory(context, null, httpDataSourceFactory);
        mediaSource = buildMediaSource(mediaUri);
        prepareSource();
    }

    /**
     * Without a listener the error is wrapped and thrown. From onPlayerError this skips the
     * resume-point handling that follows.
     */
    private void reportError(Exception error) {
        if (listener == null) {
            throw new RuntimeException(error);
        }
        listener.onError(this, error);
    }

    @CheckResult
    public boolean isPlaying() {
        // This reports the intent to play, not actual playback: it is true while buffering once
        // play was requested.
        return player != null && player.getPlayWhenReady();
    }

    public void play() {
        if (player != null) player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}
    @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
    @Override public void onLoadingChanged(boolean isLoading) {}
    @Override public void onRepeatModeChanged(int repeatMode) {}
    /**
     * Idle and buffering states are ignored. onReady fires each time the state becomes READY, for
     * example again after a rebuffer.
     */
    @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // ready
            case Player.STATE_READY -> {
                if (listener != null) listener.onReady(this);
            }
            // ended: rewind and pause
            case Player.STATE_ENDED -> {
                // Seeking to 0 before clearing playWhenReady leaves the player paused at the
                // start, ready to replay.
                player.seekTo(0L);
                player.setPlayWhenReady(false);
            }
        }
    }

    @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
    /**
     * Maps the error type to a message and reports it. It then either resets and re-prepares
     * (behind live window) or saves the position for the next prepare. The arrow cases do not fall
     * through.
     */
    @Override public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        switch (e.type) {
            // renderer error
            case ExoPlaybackException.TYPE_RENDERER -> {
                log( "Error: TYPE_RENDERER: " + e.getRendererException().getMessage());
                Exception cause = e.getRendererException();
                // Renderer errors other than decoder initialization leave errorString null, so
                // nothing is reported, though the resume point is still saved.
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitError = (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null decoder name means no usable decoder was found, so the message is
                    // chosen by whether the query failed or a secure decoder was required.
                    if (decoderInitError.decoderName == null) {
                        if (decoderInitError.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = "Unable to query device decoders";
                        } else if (decoderInitError.secureDecoderRequired) {
                            errorString = String.format("This device does not provide a secure decoder for %1$s", decoderInitError.mimeType);
                        } else {
                            errorString = String.format("This device does not provide a decoder for %1$s", decoderInitError.mimeType);
                        }
                    } else {
                        errorString = String.format("Unable to instantiate decoder %1$s", decoderInitError.decoderName);
                    }
                }
            }
            // source error
            case ExoPlaybackException.TYPE_SOURCE -> {
                log( "Error: TYPE_SOURCE: " + e.getSourceException().getMessage());
                // When Util.isLocalFileUri(mediaUri) holds, connectivity is not checked.
                if (Util.isLocalFileUri(mediaUri)) {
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
            case ExoPlaybackException.TYPE_UNEXPECTED -> {
                log( "Error: TYPE_UNEXPECTED: " + e.getUnexpectedException().getMessage());
                errorString = context.getString(ResourceIds.errors_occurred);
            }
            // Any other error type gets a fixed text rather than a string resource.
            default -> {
                log( "Error: TYPE_Other");
                errorString = "Unknown error";
            }
        }
        if (errorString != null) {
            log(errorString);
            reportError(new Exception(errorString));
        }
        // A stream that fell behind the live window is re-prepared at once from the default
        // position. Any other error only records where to resume on the next load.
        if (isBehindLiveWindow(e)) {
            resetResumeState();
            prepareSource();
            log( "isBehindLiveWindow, resumeWindow: " + resumeWindow + ", resumePosition: " + resumePosition);
        } else {
            saveResumeState();
            log( "resumeWindow: " + resumeWindow + ", resumePosition: " + resumePosition);
        }
    }

    @Override public void onSeekProcessed() {}
    @Override public void onRenderedFirstFrame() {}
    @Override public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
}
