/*
 * Handles two kinds of start. A channel start sets currentChannel, goes foreground and resolves
 * the stream with this service as the StreamResolver target. setSource then replaces any previous
 * VideoPlayer with a new one that plays the stream. The uri and headers it keeps are what a later
 * "record" start passes to RecordService.
 */
package me.hd.streamz;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.quarivex.hdplayer.player.PlaybackListener;
import com.quarivex.hdplayer.player.VideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a radio channel's stream (audio, no view) and keeps the channel for the radio bar.
 * Action "record" hands the playing stream to RecordService.
 */
public class RadioService extends Service implements PlaybackListener, StreamResolver.Target {

    /**
     * Static so that other code can read the playing channel; null before the first channel start
     * and after onDestroy.
     */
    static Channel currentChannel;

    private VideoPlayer player;
    private Uri uri;
    private Map<String, String> headers;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if ("record".equals(intent.getAction())) {
            // uri stays null from a channel start until its stream resolves, so a record request
            // in that gap is refused.
            if (uri == null) {
                Toast.makeText(this, "Nothing is playing yet.", Toast.LENGTH_LONG).show();
                return START_NOT_STICKY;
            }
            Intent i = new Intent(this, RecordService.class);
            i.putExtra("url", uri.toString());
            // Copied into a HashMap because an intent extra needs a Serializable value, and the
            // Map type alone does not guarantee one.
            i.putExtra("headers", new HashMap<>(headers));
            i.putExtra("title", currentChannel.getTitle());
            startService(i);
            return START_NOT_STICKY;
        }
        // Any non-null intent whose action is not "record" is treated as a channel start.
        currentChannel = (Channel) intent.getSerializableExtra("data");
        startForeground(2, new NotificationCompat.Builder(this, Utils.NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(currentChannel.getTitle())
                .build());
        // Clearing the old uri stops a record request from picking up the previous stream while
        // the new one resolves.
        uri = null;
        new StreamResolver(this, currentChannel, intent.getIntExtra("quality", 0), intent.getIntExtra("type", 0), this).loadStream();
        return START_NOT_STICKY;
    }

    @Override
    public void setSource(Uri uri, String userAgent, Map<String, String> headers, boolean drm, String lUrl) {
        this.uri = uri;
        this.headers = headers;
        // The old player is released before a new one is made, so switching channels does not
        // leave two streams playing.
        if (player != null) {
            player.release();
        }
        player = new VideoPlayer(this);
        player.setListener(this);
        // Loading starts at once; readiness and errors come back through the PlaybackListener
        // methods.
        player.load(uri, userAgent, headers);
    }

    @Override
    public void setError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReady(VideoPlayer player) {
    }

    @Override
    public void onError(VideoPlayer player, Exception exception) {
        Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPreparing(VideoPlayer player) {
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        currentChannel = null;
        super.onDestroy();
    }
}
