/*
 * Exercises RadioService, RecordService and the player bar in Main under Robolectric. The first
 * test starts a real RadioService on the StubServer data and waits on the main looper until its
 * player reports ready. It then sends a record intent and runs the RecordService that the radio
 * started. Finally it checks that the saved file matches the served mp3 byte for byte. The bar
 * tests instead set which services the ActivityManager lists as running and set
 * RadioService.currentChannel by hand, then check which buttons and stop-menu entries Main offers
 * and which service each one stops.
 */
package me.hd.streamz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.quarivex.hdplayer.player.VideoPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every test: the first test checks that RadioService keeps this same instance as
     * currentChannel, and mainWith assigns it so the bar has a channel to show.
     */
    private final Channel radio = new Channel(5, "City Radio", "logos/5.png", "[1,0,0]", true, 0, 0);

    /** RadioService that tells when its player is ready. */
    static class ReadyRadio extends RadioService {
        /**
         * Polled by waitFor in playsRecordsAndStops; it is the test's only sign that playback has
         * started.
         */
        boolean ready;

        @Override
        public void onReady(VideoPlayer player) {
            ready = true;
        }
    }

    @Test
    public void playsRecordsAndStops() throws Exception {
        // Starts the StubServer once per run and points dpat at it, so the stream the service
        // opens is served from stubs/server/data, whose mp3 the recording is compared with below.
        TestSupport.serve();
        // startCommand(0, 1) delivers the intent with its data extra as start id 1; the record
        // command below goes to the same instance as id 2.
        ServiceController<ReadyRadio> radioService = Robolectric.buildService(ReadyRadio.class,
                new Intent(app, RadioService.class).putExtra("data", radio)).create().startCommand(0, 1);
        assertSame(radio, RadioService.currentChannel);
        TestSupport.waitFor(() -> radioService.get().ready);

        // The record action is expected to make the radio start RecordService, which Robolectric
        // only records, so the next line builds that service from the captured intent.
        radioService.withIntent(new Intent("record")).startCommand(0, 2);
        ServiceController<RecordService> recorder = Robolectric.buildService(RecordService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits until RecordService ends itself with stopSelf; waitFor throws after 15 seconds if
        // it never does.
        TestSupport.waitFor(() -> shadowOf(recorder.get()).isStoppedBySelf());
        recorder.destroy();
        // Only files[0] is read, so this relies on the recording being the sole file in the music
        // dir, named after the channel.
        File[] files = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC).listFiles();
        assertTrue(files[0].getName().startsWith("City Radio "));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/radio.mp3")), Files.readAllBytes(files[0].toPath()));

        // Destroying the service must clear the static currentChannel, which the bar tests
        // otherwise set by hand.
        radioService.destroy();
        assertNull(RadioService.currentChannel);
    }

    /** Main with `radio` playing and these services listed as running. */
    private Main mainWith(Class<?>... running) {
        // Only the component is filled in for each entry; the shadow ActivityManager then reports
        // these as the running services.
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (Class<?> service : running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            services.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(services);
        // Set before setup so the activity starts with a channel playing.
        RadioService.currentChannel = radio;
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Runs two seconds of posted main-looper work so the bar's state settles before the test
        // looks at it.
        idle();
        return main;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String stopped(Main main) {
        // getNextStoppedService consumes the entry, so each call sees the next stop request Main
        // made.
        return shadowOf(main).getNextStoppedService().getComponent().getClassName();
    }

    private ListView stopMenu(Main main) {
        main.findViewById(R.id.btn_rp_stop).performClick();
        // When a recording is running the stop button shows a popup whose content is a ListView of
        // MenuItems; the tests count and click its rows by position.
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void barWithRadioOnlyRecordsAndStops() {
        Main main = mainWith(RadioService.class);
        View bar = main.findViewById(R.id.radio_player2);
        Button record = main.findViewById(R.id.btn_rp_rec);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(record.isEnabled());
        // Recording starts through a service intent with action record, and the button is disabled
        // right after the click.
        record.performClick();
        assertEquals("record", shadowOf(main).getNextStartedService().getAction());
        assertFalse(record.isEnabled());

        // With only the radio running, the stop button stops it directly, with no menu.
        main.findViewById(R.id.btn_rp_stop).performClick();
        assertEquals(RadioService.class.getName(), stopped(main));
        // The bar hides only after the looper runs, so the visibility check must follow idle().
        idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void barWithRecordingOnlyOffersOnlyItsStop() {
        Main main = mainWith(RecordService.class);
        // With a recording already running, the record button starts disabled.
        assertFalse(main.findViewById(R.id.btn_rp_rec).isEnabled());
        ListView menu = stopMenu(main);
        // Only the recording's stop entry is offered, because no radio is listed as running.
        assertEquals(1, menu.getCount());
        assertEquals(R.id.rp_rec_stop, ((MenuItem) menu.getItemAtPosition(0)).getItemId());
        menu.performItemClick(null, 0, 0);
        assertEquals(RecordService.class.getName(), stopped(main));
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.radio_player2).getVisibility());
    }

    @Test
    public void barWithBothStopsTheRadioAndKeepsRecording() {
        Main main = mainWith(RadioService.class, RecordService.class);
        ListView menu = stopMenu(main);
        assertEquals(2, menu.getCount());
        // Position 0 is the radio's entry, as the stopped class shows.
        menu.performItemClick(null, 0, 0);
        assertEquals(RadioService.class.getName(), stopped(main));
        idle();
        // The bar stays visible because RecordService is still listed as running; the set list is
        // not changed by a stop request.
        assertEquals(View.VISIBLE, main.findViewById(R.id.radio_player2).getVisibility());
    }
}
