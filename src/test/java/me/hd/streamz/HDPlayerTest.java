/*
 * Robolectric tests that start HDPlayer with stm, local or no action and check what its player
 * view shows. The stm tests serve channel data from TestSupport or from a local HTTP server and
 * expect either a title with loading cleared or a specific error message. They also cover a retry
 * started from the Enter key, a local file with and without a path, brightness limits and the
 * fullscreen toggle.
 */
package me.hd.streamz;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarivex.hdplayer.HDPlayerView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HDPlayerTest {

    /**
     * A null action gives the plain player screen used by the brightness test.
     */
    private static Intent intent(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), HDPlayer.class).setAction(action);
    }

    /**
     * setup runs the activity through create, start, resume and visible, so stream loading has
     * already started when the view is returned.
     */
    private static HDPlayerView start(Intent intent) {
        return Robolectric.buildActivity(HDPlayer.class, intent).setup().get().findViewById(R.id.player);
    }

    /**
     * The title is always "Channel " plus the id, which assertPlays compares against; the other
     * constructor arguments stay fixed.
     */
    private static HDPlayerView stm(int id) {
        return start(intent("stm").putExtra("data", new Channel(id, "Channel " + id, "", "[1,1,1]", false, 0, 0)));
    }

    /** The title shows that the source was set; loading then goes off only when ready or failed. */
    private static void assertPlays(HDPlayerView view, String title) throws Exception {
        // Loading clears on success and on failure alike, so the error check below is what tells
        // them apart.
        TestSupport.waitFor(() -> !view.isLoadingVisible());
        assertFalse(view.isErrorVisible());
        assertEquals(title, ((TextView) view.findViewById(R.id.title)).getText().toString());
    }

    private static void assertError(HDPlayerView view, int message) throws Exception {
        TestSupport.waitFor(view::isErrorVisible);
        assertEquals(view.getContext().getString(message), ((TextView) view.findViewById(R.id.error)).getText().toString());
    }

    @Test
    public void stmPlaysPlainHdWmsAndSelfChannels() throws Exception {
        TestSupport.serve();
        // The server started by serve decides which of these ids plays plainly and which plays
        // through hd, wms or self.
        for (int id : new int[]{4, 1, 2, 3}) {
            assertPlays(stm(id), "Channel " + id);
        }
    }

    @Test
    public void streamErrorsShowTheErrorViewAndEnterRetries() throws Exception {
        // Single quotes keep the template readable, and the handler swaps them for double quotes.
        // link is inserted unquoted, so "null" becomes a JSON null.
        String data = "{'status':'ok','data':{'mhp':false,'method':'%s','token':'W10=','link':%s,"
                + "'ua':'','ref':'','ip':'','drm':false,'lUrl':'','h':'e30='}}";
        // Indexed by channel id: malformed JSON, a missing link, an hd token without its two parts.
        String[] bodies = {"{", String.format(data, "direct", "null"), String.format(data, "hd", "'http://h/'")};
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // The fourth character of the query is taken as the channel id digit, so the ids used
            // here must stay below 10.
            byte[] body = bodies[x.getRequestURI().getQuery().charAt(3) - '0'].replace('\'', '"').getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        TestSupport.point("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        for (int id = 0; id < bodies.length; id++) {
            assertError(stm(id), R.string.no_data_found_tap);
        }
        server.stop(0);
        // Loopback port 1 normally has no listener, so the lookup fails and the connection message
        // appears instead of the no-data one.
        TestSupport.point("http://127.0.0.1:1/");
        assertError(stm(4), R.string.conn_error_tap);

        TestSupport.serve();
        // serve has no usable stream for id 99. Enter on the error view retries, shows the
        // Retrying toast and turns loading back on until the same error returns.
        HDPlayerView view = stm(99);
        assertError(view, R.string.no_data_found_tap);
        ((HDPlayer) view.getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Retrying", ShadowToast.getTextOfLatestToast());
        assertTrue(view.isLoadingVisible());
        assertError(view, R.string.no_data_found_tap);
    }

    @Test
    public void localPlaysItsPathAndFinishesWithoutOne() throws Exception {
        // A local intent without a path finishes the screen at once and shows the Unable To Play
        // toast.
        assertTrue(((HDPlayer) start(intent("local")).getContext()).isFinishing());
        assertTrue(ShadowToast.showedToast("Unable To Play."));

        // Any existing file works as the path, and the title extra becomes the shown title.
        String path = File.createTempFile("movie", ".mp4").getPath();
        assertPlays(start(intent("local").putExtra("path", path).putExtra("title", "Movie")), "Movie");
    }

    @Test
    public void brightnessIsClampedAndFullscreenSetsOrientation() {
        HDPlayer player = (HDPlayer) start(intent(null)).getContext();
        WindowManager.LayoutParams window = player.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The static brightness is shared by all views, so it is reset before each sequence whose
        // result depends on it.
        HDPlayerView.brightness = -1;
        player.onBrightnessChanged(0f);
        assertEquals(0.01f, window.screenBrightness, 1e-6);
        HDPlayerView.brightness = -1;
        window.screenBrightness = 0.5f;
        player.onBrightnessChanged(0.3f);
        // The expected values keep the window brightness between 0.01 and 1.
        assertEquals(0.8f, window.screenBrightness, 1e-6);
        player.onBrightnessChanged(0.7f);
        assertEquals(1f, window.screenBrightness, 1e-6);
        player.onBrightnessChanged(-0.6f);
        assertEquals(0.01f, window.screenBrightness, 1e-6);

        // Each click toggles: first to portrait with wrap-content height, then to sensor landscape
        // with full height.
        player.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, player.findViewById(R.id.player).getLayoutParams().height);
        player.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.findViewById(R.id.player).getLayoutParams().height);
    }
}
