/*
 * Runs as a foreground service that owns at most one floating HDPlayerView. The view is added to
 * the WindowManager on the first "stm" start and removed on close or destroy. Each start builds a
 * StreamResolver for the channel and feeds its result to the view through StreamResolver.of. As
 * the view's callback, the service acts only on close and retry. The resolver field holds the
 * latest start's resolver, which retry reuses.
 */
package me.hd.streamz;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.quarivex.hdplayer.HDPlayerView;
import com.quarivex.hdplayer.PlayerCallback;

/**
 * The floating player: on "stm" it plays the channel in an overlay window, which stays until its
 * close button is used.
 */
public class HDPlayerService extends Service implements PlayerCallback {

    private HDPlayerView playerView;
    private StreamResolver resolver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "stm".equals(intent.getAction())) {
            Channel channel = (Channel) intent.getSerializableExtra("data");
            // Runs on every "stm" start, before the window work, so the notification shows the
            // newest channel's title.
            startForeground(1, new NotificationCompat.Builder(this, Utils.NOTIFICATION_CHANNEL)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(channel.getTitle())
                    .build());
            // One window at a time: a new channel plays in the window already shown.
            if (playerView == null) {
                playerView = new HDPlayerView(this);
                playerView.setIsFloating(true);
                playerView.setCallback(this);
                // For example, on a 1080-pixel-wide display the window is 720 wide and 720*9/16 =
                // 405 high, a 16:9 box; integer division truncates.
                int width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
                // API 26 and later take TYPE_APPLICATION_OVERLAY for app overlays, older versions
                // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to whatever is below the window.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16,
                        Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                // Anchors the window at the top-left corner of the screen.
                params.gravity = Gravity.TOP | Gravity.START;
                ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(playerView, params);
            }
            // Quality and type come from the intent and are 0 when absent.
            resolver = new StreamResolver(this, channel, intent.getIntExtra("quality", 0), intent.getIntExtra("type", 0), StreamResolver.of(playerView));
            resolver.loadStream();
        }
        return START_NOT_STICKY;
    }

    private void removeWindow() {
        // The null check makes a second call, such as onDestroy after onClose, do nothing.
        if (playerView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(playerView);
            playerView = null;
        }
    }

    @Override
    public void onDestroy() {
        removeWindow();
        super.onDestroy();
    }

    @Override
    public void onClose() {
        removeWindow();
        // stopSelf leads to onDestroy, whose removeWindow then finds nothing left to remove.
        stopSelf();
    }

    @Override
    public void onRetry(HDPlayerView view) {
        // Resolves the stream again for the channel of the latest start.
        resolver.loadStream();
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onTap(HDPlayerView view) {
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
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onPlaybackEnded() {
    }

    @Override
    public void onLoaded(HDPlayerView playerView) {
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
    }

    @Override
    public void onBrightnessChanged(float percent) {
    }
}
