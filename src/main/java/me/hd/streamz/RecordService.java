/*
 * Handles one recording at a time. onStartCommand opens the output file on the calling thread,
 * sets running, goes foreground and starts a worker thread that copies the HTTP response into the
 * file in 8 KB chunks. The running flag is shared with onDestroy: clearing it ends the copy loop
 * at its next check, and onDestroy also closes the file. The worker calls stopSelf however the
 * copy ends, so a finished stream also leads to onDestroy and the file close.
 */
package me.hd.streamz;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Records a stream: copies it into a file in the app's music folder until it is stopped or the
 * stream ends, showing the size so far in its notification.
 */
public class RecordService extends Service {

    /**
     * Volatile because the worker thread reads it while onDestroy clears it on the main thread.
     */
    private volatile boolean running;
    private FileOutputStream out;
    private String title;
    /**
     * Bytes written so far; the worker adds to it and notification reads it.
     */
    private long size;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start during a recording is ignored, so only one file is written at a time.
        if (intent == null || running) {
            return START_NOT_STICKY;
        }
        String url = intent.getStringExtra("url");
        Map<String, String> headers = (Map<String, String>) intent.getSerializableExtra("headers");
        title = intent.getStringExtra("title");
        // The extension comes from the URL; for example, a URL ending in stream.mp3 gives mp3, and
        // a URL with none gives no suffix.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Slashes and backslashes in the title become underscores so that the title cannot add
        // path segments. The timestamp keeps names distinct and uses hyphens in the time part.
        String name = title.replaceAll("[/\\\\]", "_") + " "
                + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date())
                + (extension.isEmpty() ? "" : "." + extension);
        try {
            // The file goes in the app's own external music folder.
            out = new FileOutputStream(new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), name));
        } catch (IOException e) {
            e.printStackTrace();
            // Without a file there is nothing to record, so the service stops before going
            // foreground.
            stopSelf();
            return START_NOT_STICKY;
        }
        // Set before the thread starts so that the loop's first check passes.
        running = true;
        startForeground(3, notification());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    long shown = 0;
                    int n;
                    // The flag is checked before each read, so a read that is blocked on the
                    // network still waits. Once onDestroy has closed out, the next write throws
                    // and lands in the catch.
                    while (running && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        size += n;
                        // The size in the notification is refreshed at most once a second.
                        if (System.currentTimeMillis() - shown > 1000) {
                            shown = System.currentTimeMillis();
                            NotificationManagerCompat.from(this).notify(3, notification());
                        }
                    }
                }
            } catch (IOException e) {
                // a failed or stopped copy keeps what it wrote so far
                e.printStackTrace();
            }
            // Reached after the end of the stream, a stop or an error, so every path ends the
            // service.
            stopSelf();
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Builds a new notification from title and the current size; posting it under id 3, the id
     * given to startForeground, replaces the one shown.
     */
    private Notification notification() {
        return new NotificationCompat.Builder(this, Utils.NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Recording " + title)
                .setContentText(Utils.formatFileSize(this, size))
                .build();
    }

    @Override
    public void onDestroy() {
        // Clearing the flag lets the worker leave its loop.
        running = false;
        // out is null when opening the file failed or no recording was started.
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
