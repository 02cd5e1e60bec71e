/*
 * Plays video full screen in an activity that hosts a player view and receives its callbacks. The
 * launching intent picks the route in onCreate: action "local" plays a given path with optional
 * user-agent and referer headers, and action "stm" reads a serialized channel plus quality and
 * type and hands them to a stream resolver. Retries go back through the same route, chosen by the
 * local flag. Playback pauses and resumes with the activity lifecycle except in multi-window mode.
 * Brightness gestures change the window brightness from a static baseline kept on HDPlayerView.
 */
package me.hd.streamz;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quarivex.hdplayer.HDPlayerView;
import com.quarivex.hdplayer.PlayerCallback;

import java.util.HashMap;
import java.util.Map;


public class HDPlayer extends AppCompatActivity implements PlayerCallback {

    private HDPlayerView playerView;
    /**
     * Read from the "quality" extra on the stm route and passed to the stream resolver; it stays 0
     * on the local route.
     */
    private int quality = 0;
    private int type = 0;
    private Channel channel;
    private String title = "";

    private Tracker tracker;

    /**
     * Sent with the local source; keys are "user-agent" and "referer", so the map is empty when
     * neither extra is given.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * Starts as the library default for "HDPlayer" and is replaced by the "ua" extra when one is
     * present.
     */
    private String userAgent;
    private String path;
    /**
     * Set only on the local route; onRetry uses it to choose between replaying the path and
     * resolving the channel again.
     */
    private boolean local = false;


    @Override
    public void onClose() {
        // Closing from the player goes through the same back handling, so the fade transition is
        // applied here as well.
        onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onTap(HDPlayerView view) {

    }

    @Override
    public void onRetry(HDPlayerView view) {
        Toast.makeText(this, "Retrying", Toast.LENGTH_SHORT).show();
        // A local retry reuses the stored path, user agent and headers, because there is no
        // channel to resolve.
        if (local) {
            playerView.setSource(Uri.parse(this.path), userAgent, headers, false, "");
        } else {
            loadStream();
        }
    }

    @Override
    public void onPlay(HDPlayerView view) {

    }

    @Override
    public void onStopped(HDPlayerView view) {

    }

    @Override
    public void onError(HDPlayerView view, Exception e) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        NetworkSetup.init();
        tracker = ((HDApp) getApplication()).getTracker();
        tracker.setScreenName("HDPlayer");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // On Android P and later the short-edge cutout mode lets the video extend into the display
        // cutout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.vp);

        playerView = findViewById(R.id.player);
        playerView.setCallback(this);
        playerView.setDisplayClock(AppSettings.showClock(getApplicationContext()));
        playerView.setDisplayDataUsage(AppSettings.showDataUsage(getApplicationContext()));
        playerView.setForceLowestBitrate(AppSettings.forceLowestBitrate(getApplicationContext()));
        playerView.setFitScreen(true);
        playerView.setFullscreen(true);
        playerView.setIsFloating(false);

        // Placement, unit and mode are all read from AdGate using the application context.
        playerView.setAdConfig(AdGate.getPlacement(getApplicationContext()), AdGate.getUnit(getApplicationContext()), AdGate.getMode(getApplicationContext()));

        Intent intent = getIntent();

        // The null check comes first, so an intent without an action matches neither route and no
        // source is set.
        if (intent.getAction() != null && intent.getAction().equals("local")) {
            local = true;
            this.userAgent = Util.getUserAgent(this, "HDPlayer");
            if (intent.getStringExtra("ua") != null) {
                headers.put("user-agent", intent.getStringExtra("ua"));
                userAgent = intent.getStringExtra("ua");
            }
            if (intent.getStringExtra("ref") != null) {
                headers.put("referer", intent.getStringExtra("ref"));
            }
            // Path is required; the return after finish keeps setSource from being called with a
            // null path.
            if (intent.getStringExtra("path") != null) {
                this.path = intent.getStringExtra("path");
            } else {
                Toast.makeText(getApplicationContext(), "Unable To Play.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            if (intent.getStringExtra("title") != null) {
                title = intent.getStringExtra("title");
            }
            playerView.showPlaybackButtons();
            playerView.setTitle(title);
            playerView.setSource(Uri.parse(path), userAgent, headers, false, "");
        } else if (intent.getAction() != null && intent.getAction().equals("stm")) {
            // If the "data" extra is missing, channel is null, channel.getTitle() throws, and the
            // catch finishes the activity before loadStream runs.
            try {
                channel = (Channel) getIntent().getSerializableExtra("data");
                quality = getIntent().getIntExtra("quality", 0);
                type = getIntent().getIntExtra("type", 0);
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                eventBuilder.setCategory("Channel");
                eventBuilder.setLabel(channel.getTitle() + "(" + quality + ")");
                eventBuilder.setAction("Playing");
                tracker.send(eventBuilder.build());
                loadStream();
            } catch (NullPointerException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onPlaybackEnded() {

    }

    @Override
    public void onLoaded(HDPlayerView playerView) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // From Android N on, playback keeps running while the activity shares the screen in
        // multi-window mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (! isInMultiWindowMode()) {
                playerView.pause();
            }
        } else {
            playerView.pause();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (! isInMultiWindowMode()) {
                playerView.play();
            }
        } else {
            playerView.play();
        }

        // These checks run on every resume, after playback has been restarted.
        ResumeChecks.warnOnInvalidSignature(this);
        ResumeChecks.finishWithoutDirectConnection(this);

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // Landscape fills the screen, while portrait keeps full width and wraps the height to the
        // video.
        if (isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ViewGroup.LayoutParams params = playerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(params);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ViewGroup.LayoutParams params = playerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            playerView.setLayoutParams(params);
        }
    }

    @Override
    public void onBrightnessChanged(float percent) {
        // A value of -1 marks an unset baseline, which is seeded from the window on the first
        // gesture. A window value at or below 0.01, including the -1 system default, is raised to
        // 0.01.
        if (HDPlayerView.brightness == -1) {
            HDPlayerView.brightness = getWindow().getAttributes().screenBrightness;
            if (HDPlayerView.brightness <= 0.01f) {
                HDPlayerView.brightness = 0.01f;
            }
        }

        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // The gesture percent is added to the fixed baseline, not to the last value. For example,
        // a baseline of 0.5 with percent 0.3 gives 0.8, and with percent 0.7 it gives 1.2, which
        // is clamped to 1.0.
        lpa.screenBrightness = HDPlayerView.brightness + percent;
        if (lpa.screenBrightness >= 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness <= 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);

        // The view receives the clamped brightness scaled to 1 to 100.
        playerView.setBrightCon(lpa.screenBrightness * 100.0f);
    }

    private void loadStream() {
        // Each call builds a new resolver from the current channel, quality and type fields.
        new StreamResolver(this, channel, quality, type, StreamResolver.of(playerView)).loadStream();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the error screen shows, Enter or DPAD center retries and brings back the playback
        // buttons. Any other key only delays hiding the controls. Every event is still passed on
        // to the superclass.
        if (playerView.isErrorVisible()) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    onRetry(playerView);
                    playerView.showPlaybackButtons();
                    break;
            }
        } else {
            playerView.scheduleHideControls();
        }

        return super.dispatchKeyEvent(event);
    }
}
