/*
 * Robolectric tests of PlayerLauncher.launch, where the fourth argument picks the player. Player 1
 * opens the HDPlayer screen in TV mode, while in normal mode it starts the floating
 * HDPlayerService, or asks for overlay permission if that is missing. Player 2 resolves the stream
 * first and hands it to an external app, and player 3 reports that its app is missing. The last
 * test runs the floating service directly until its close button stops it.
 */
package me.hd.streamz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import com.quarivex.hdplayer.HDPlayerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PlayerLauncherTest {

    /**
     * The same channel is launched in every case below.
     */
    private final Channel news = new Channel(1, "News HD", "logos/1.png", "[1,1,1]", false, 0, 0);
    private Main main;

    @Before
    public void setUp() throws Exception {
        TestSupport.serve();
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    @Test
    public void builtInPlayerFollowsTvModeAndOverlayGrant() {
        // With key_overlay on, the launcher chooses between the screen and the floating service,
        // depending on TV mode and the overlay grant.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("key_overlay", true).commit();
        shadowOf(main.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        PlayerLauncher.launch(main, news, 0, 1, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HDPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals("stm", started.getAction());

        shadowOf(main.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        // Without the grant, the overlay settings screen opens and no service starts.
        ShadowSettings.setCanDrawOverlays(false);
        PlayerLauncher.launch(main, news, 0, 1, 0);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        PlayerLauncher.launch(main, news, 0, 1, 0);
        started = shadowOf(main).getNextStartedService();
        assertEquals(HDPlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals("stm", started.getAction());
    }

    @Test
    public void externalPlayersGetTheResolvedStreamOrAMessage() throws Exception {
        // The external player starts only after the stream resolves, so the test waits for the
        // started activity.
        PlayerLauncher.launch(main, news, 0, 2, 0);
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertEquals("com.mxtech.videoplayer.ad", intent.getPackage());
        assertEquals("News HD", intent.getStringExtra("title"));
        assertEquals("/media/live.m3u8", intent.getData().getPath());
        // The resolved URI must point at a stream the test server really serves.
        assertEquals(200, ((HttpURLConnection) new URL(intent.getDataString()).openConnection()).getResponseCode());
        // Headers arrive as a flat name,value array, so six entries are three headers and each
        // value follows its name.
        List<String> headers = Arrays.asList(intent.getStringArrayExtra("headers"));
        assertEquals(6, headers.size());
        assertEquals("news", headers.get(headers.indexOf("x-channel") + 1));

        // With checkActivities on, starting an intent that no installed app handles fails. That
        // failure produces the not-installed toast.
        shadowOf(main.getApplication()).checkActivities(true);
        PlayerLauncher.launch(main, news, 0, 3, 0);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("X Player is not installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatingPlayerPlaysInItsWindowUntilClosed() throws Exception {
        Intent intent = new Intent(main, HDPlayerService.class).setAction("stm").putExtra("data", news);
        // The floating player is found among the views the service added to the window manager.
        ServiceController<HDPlayerService> controller = Robolectric.buildService(HDPlayerService.class, intent).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        HDPlayerView view = (HDPlayerView) windows.getViews().stream().filter(v -> v instanceof HDPlayerView).findFirst().get();
        TestSupport.waitFor(() -> !view.isLoadingVisible());
        assertFalse(view.isErrorVisible());

        // Close must remove the view from the window and stop the service itself.
        view.findViewById(R.id.close).performClick();
        assertFalse(windows.getViews().contains(view));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
