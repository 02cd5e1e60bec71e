/*
 * Wraps a lazily created VideoPlayer in an inflated layout and passes its events on to a
 * PlayerCallback. setSource creates the player on first use and registers this view as its
 * listener, so onPreparing, onReady and onError drive the loading and error views and then the
 * callback. Touches reach a GestureDetector through onTouchEvent: a tap shows the controls, which
 * the shared hideControls runnable hides after three seconds, and a drag reports a height
 * fraction. Every handler calls the callback without a check, so setCallback must come before any
 * click, touch or player event. Attaching starts the one-second tick, and detaching stops it and
 * releases the player.
 */
package com.quarivex.hdplayer;

import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Process;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarivex.hdplayer.player.PlaybackListener;
import com.quarivex.hdplayer.player.VideoPlayer;

import java.util.Calendar;
import java.util.Map;

import me.hd.streamz.R;

/**
 * Plays one source through VideoPlayer and shows its title, loading and error views, controls that
 * hide after a while, and optionally a clock, the data received since start and the brightness
 * level. A tap shows the controls, a vertical drag reports a brightness change to the callback.
 */
public class HDPlayerView extends FrameLayout implements PlaybackListener {

    /** Screen brightness the host took on the first drag; -1 until then. */
    public static float brightness = -1;

    private PlayerCallback callback;
    private VideoPlayer player;
    private TextView title, error, clock, dataUsage, brightLevel;
    private View loading, controls, fullscreenButton;
    /**
     * Toggled by the fullscreen button, which reports the change to the callback; setFullscreen
     * only syncs it with the host's state.
     */
    private boolean fullscreen;
    /**
     * Bytes received by this app's uid when the view was built. tick subtracts it, so the shown
     * usage counts from construction and covers all of the app's traffic, not just this player's.
     */
    private final long startRxBytes = TrafficStats.getUidRxBytes(Process.myUid());

    // Options the engine on this host can't apply; they are only kept.
    private boolean forceLowestBitrate, myHlsParser, fitScreen, drm;
    private String adPlacement, adUnit, lUrl;
    private int adMode;

    /**
     * Hides both the controls and the brightness label, so showPlaybackButtons and setBrightCon
     * share one timer.
     */
    private final Runnable hideControls = () -> {
        controls.setVisibility(GONE);
        brightLevel.setVisibility(GONE);
    };

    // Refreshes the clock and the data usage every second while attached.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Calendar now = Calendar.getInstance();
            // Passes the hour (0 to 23), the minute and the second as three arguments to the
            // dur_format string resource.
            clock.setText(getContext().getString(ResourceIds.dur_format, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
            // Bytes received since construction divided by 1048576; for example, 5242880 bytes
            // gives 5.0.
            dataUsage.setText(getContext().getString(ResourceIds.byte_format, (TrafficStats.getUidRxBytes(Process.myUid()) - startRxBytes) / 1048576f));
            // Reposting itself keeps the loop going on the UI thread until onDetachedFromWindow
            // removes it.
            postDelayed(this, 1000);
        }
    };

    private final GestureDetector gestures;

    public HDPlayerView(Context context) {
        // Delegates with no attributes, so views built in code and inflated views share one setup.
        this(context, null);
    }

    public HDPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this FrameLayout itself, so the findViewById calls below search
        // its children.
        inflate(context, R.layout.hd_player_view, this);
        title = findViewById(R.id.title);
        error = findViewById(R.id.error);
        clock = findViewById(R.id.clock);
        dataUsage = findViewById(R.id.data_usage);
        brightLevel = findViewById(R.id.brightness);
        loading = findViewById(R.id.loading);
        controls = findViewById(R.id.controls);
        fullscreenButton = findViewById(R.id.fullscreen);

        // Clicking the error text only asks the host to retry; the view does not reload by itself.
        error.setOnClickListener(v -> callback.onRetry(this));
        findViewById(R.id.close).setOnClickListener(v -> callback.onClose());
        fullscreenButton.setOnClickListener(v -> {
            // Flips the state first so the callback gets the new value; for example, false becomes
            // true and onFullscreenChanged(true) is sent.
            fullscreen = !fullscreen;
            callback.onFullscreenChanged(fullscreen);
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                showPlaybackButtons();
                callback.onTap(HDPlayerView.this);
                return true;
            }

            // The fraction of the view's height dragged since the finger went down, upward positive.
            @Override
            public boolean onScroll(MotionEvent down, MotionEvent e, float dx, float dy) {
                // Measured from where the gesture began, not from the last step, so each call
                // carries the running total. For example, on a 600-pixel-tall view, a finger that
                // went down at y=400 and is now at y=250 reports (400-250)/600 = 0.25.
                callback.onBrightnessChanged((down.getY() - e.getY()) / getHeight());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The method always returns true, claiming the whole gesture, so the detector also
        // receives the move and up events that follow the down. With false, nothing after the down
        // would arrive, and no tap or scroll would fire.
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the tick loop at once on attach; the clock and usage texts update even while
        // their views are hidden.
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both runnables are removed so that neither touches the views after detachment.
        removeCallbacks(tick);
        removeCallbacks(hideControls);
        // The player is released and dropped, so a later setSource on this view builds a new one.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri uri, String userAgent, Map<String, String> headers, boolean drm, String lUrl) {
        // drm and lUrl are only stored; load receives just the uri, the user agent and the
        // headers.
        this.drm = drm;
        this.lUrl = lUrl;
        // Repeated setSource calls reuse the existing player and load the new source into it.
        if (player == null) {
            player = new VideoPlayer(getContext());
            player.setListener(this);
        }
        player.load(uri, userAgent, headers);
    }

    public void play() {
        // Does nothing before the first setSource or after detachment, since there is no player
        // then.
        if (player != null) player.play();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    @Override
    public void onPreparing(VideoPlayer player) {
        // Also clears any shown error, because setLoading(true) hides it.
        setLoading(true);
    }

    @Override
    public void onReady(VideoPlayer player) {
        setLoading(false);
        // Two callbacks in this order: onReady with no arguments, then onLoaded with this view.
        callback.onReady();
        callback.onLoaded(this);
    }

    @Override
    public void onError(VideoPlayer player, Exception e) {
        // The loading view gives way to the exception's message, which may be null.
        setError(e.getMessage());
        callback.onError(this, e);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** Shows the controls and schedules their hiding. */
    public void showPlaybackButtons() {
        controls.setVisibility(VISIBLE);
        scheduleHideControls();
    }

    public void scheduleHideControls() {
        // Removing first keeps at most one hide pending; each call restarts the full 3000 ms.
        removeCallbacks(hideControls);
        postDelayed(hideControls, 3000);
    }

    public void setLoading(boolean on) {
        loading.setVisibility(on ? VISIBLE : GONE);
        // Turning loading on hides the error; turning it off leaves the error as it is.
        if (on) error.setVisibility(GONE);
    }

    public boolean isLoadingVisible() {
        return loading.getVisibility() == VISIBLE;
    }

    public void setError(String message) {
        loading.setVisibility(GONE);
        error.setText(message);
        error.setVisibility(VISIBLE);
    }

    public boolean isErrorVisible() {
        return error.getVisibility() == VISIBLE;
    }

    /** Shows the brightness level (0 to 100) until the controls hide. */
    public void setBrightCon(float level) {
        // Rounds to the nearest whole number; for example, 42.6 shows as 43%.
        brightLevel.setText(Math.round(level) + "%");
        brightLevel.setVisibility(VISIBLE);
        // Reuses the controls' timer, so a drag also postpones the hiding of controls that are
        // shown.
        scheduleHideControls();
    }

    public void setDisplayClock(boolean show) {
        clock.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDisplayDataUsage(boolean show) {
        dataUsage.setVisibility(show ? VISIBLE : GONE);
    }

    public void setFullscreen(boolean fullscreen) {
        // Unlike the button, this sends no callback, so the host can set the state without hearing
        // it echoed back.
        this.fullscreen = fullscreen;
    }

    /** A floating window has no fullscreen; the close control stays. */
    public void setIsFloating(boolean floating) {
        fullscreenButton.setVisibility(floating ? GONE : VISIBLE);
    }

    public void setForceLowestBitrate(boolean force) {
        forceLowestBitrate = force;
    }

    public void setMyHlsParser(boolean use) {
        myHlsParser = use;
    }

    public void setFitScreen(boolean fit) {
        fitScreen = fit;
    }

    public void setAdConfig(String placement, String unit, int mode) {
        adPlacement = placement;
        adUnit = unit;
        adMode = mode;
    }
}
