/*
 * Drives VideoPlayer over the SimpleExoPlayer stub, whose prepare opens the source off the main
 * thread and posts either ready or a source error to the main looper. A PlaybackListener records
 * each callback as a string, so a run reads as a list such as [preparing, ready]. The tests cover
 * each source type, unreachable and missing sources, and the no-network message. They also cover
 * preparing again after a behind-live-window error, resuming at the saved position, and the throw
 * when no listener is set.
 */
package me.hd.streamz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.quarivex.hdplayer.player.PlaybackListener;
import com.quarivex.hdplayer.player.VideoPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String errorsOccurred = context.getString(R.string.errors_occurred);
    /**
     * Cleared at the start of each play call, so each call sees only its own events.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * JUnit makes a new instance per test, so each test gets a fresh player.
     */
    private final VideoPlayer player = new VideoPlayer(context);

    @Before
    public void listen() {
        player.setListener(new PlaybackListener() {
            public void onReady(VideoPlayer player) { events.add("ready"); }
            public void onError(VideoPlayer player, Exception e) { events.add(e.getMessage()); }
            public void onPreparing(VideoPlayer player) { events.add("preparing"); }
        });
    }

    /** Loads the uri and returns the listener's events once two have come. */
    private String play(Object uri) throws Exception {
        events.clear();
        player.load(Uri.parse(uri.toString()), null, Map.of());
        // Two events are enough: preparing comes first, then ready or the error message.
        TestSupport.waitFor(() -> events.size() > 1);
        return events.toString();
    }

    @Test
    public void eachSourceTypePlaysAndUnreachableSourcesAreReported() throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        // smooth.ism is made a directory so the Manifest file inside it has a path ending in
        // .ism/Manifest.
        new File(dir, "smooth.ism").mkdir();
        // Each name selects a different source type by its ending; the files stay empty because
        // nothing is decoded.
        for (String name : new String[]{"dash.mpd", "smooth.ism/Manifest", "live.m3u8", "movie.mp4"}) {
            File file = new File(dir, name);
            file.createNewFile();
            assertEquals("[preparing, ready]", play(file.toURI()));
        }
        assertEquals("[preparing, " + errorsOccurred + "]", play("http://127.0.0.1:1/live.m3u8"));
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network the same failure is reported as No connection instead.
        assertEquals("[preparing, No connection]", play("http://127.0.0.1:1/live.m3u8"));
        // A file that was never created fails like the unreachable URL.
        assertEquals("[preparing, " + errorsOccurred + "]", play(new File(dir, "gone.mp4").toURI()));
    }

    @Test
    public void behindLiveWindowPreparesAgainAndOtherSourceErrorsDoNot() throws Exception {
        // A live HLS source is played first, so there is a prepared source for the errors below to
        // act on.
        play(File.createTempFile("live", ".m3u8").toURI());
        events.clear();
        // A plain IOException only reports the error.
        player.onPlayerError(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, new IOException()));
        assertEquals(List.of(errorsOccurred), events);
        events.clear();
        // BehindLiveWindowException also reports the error, then prepares again, so preparing
        // follows and ready arrives later on the looper.
        player.onPlayerError(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, new BehindLiveWindowException()));
        assertEquals(List.of(errorsOccurred, "preparing"), events);
        TestSupport.waitFor(() -> events.contains("ready"));
    }

    @Test
    public void loadAfterAnErrorResumesAtTheSavedPosition() throws Exception {
        URI movie = File.createTempFile("movie", ".mp4").toURI();
        play(movie);
        // The wrapped engine is reached by reflection through its private field named player, so
        // the test can seek it directly.
        Field field = VideoPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        SimpleExoPlayer engine = (SimpleExoPlayer) field.get(player);
        engine.seekTo(5000L);
        // After seeking to 5000 ms and an error, loading the same movie again must leave the
        // engine at 5000 rather than 0.
        player.onPlayerError(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, new IOException()));
        play(movie);
        assertEquals(5000L, engine.getCurrentPosition());
    }

    @Test
    public void errorWithoutListenerThrowsAndReleaseStopsPlaying() throws Exception {
        // Created without setListener, so onPlayerError has no listener to report to.
        VideoPlayer bare = new VideoPlayer(context);
        bare.load(Uri.fromFile(File.createTempFile("movie", ".mp4")), null, Map.of());
        // The error surfaces as a RuntimeException whose cause carries the errors_occurred text.
        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> bare.onPlayerError(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, new IOException())));
        assertEquals(errorsOccurred, thrown.getCause().getMessage());
        // The error alone does not stop playback; only release does.
        assertTrue(bare.isPlaying());
        bare.release();
        assertFalse(bare.isPlaying());
    }
}
