/*
 * Robolectric tests of the Main screen built from saved server data. Before each test the data is
 * fetched from the served api/data path and stored, and Main is then created. The tests check the
 * grid contents, the settings menu, the player chooser for a TV channel, and the radio service
 * start for a radio channel.
 */
package me.hd.streamz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Main main;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // The data is stored before Main is built, so the grid reads it when the screen is
        // created.
        try (InputStream in = new URL(TestSupport.serve() + "api/data").openStream()) {
            AppSettings.saveServerData(RuntimeEnvironment.getApplication(), new String(in.readAllBytes(), "UTF-8"));
        }
        main = Robolectric.buildActivity(Main.class).setup().get();
        grid = main.findViewById(R.id.grid_view);
    }

    @Test
    public void listsTheSavedChannelsAndOpensSettings() {
        // The served data lists five channels; the one at index 4 is the radio channel.
        assertEquals(5, grid.getAdapter().getCount());
        TextView title = grid.getAdapter().getView(4, null, grid).findViewById(R.id.title);
        assertEquals("City Radio", title.getText().toString());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tvChannelOffersItsPlayersAndLaunchesTheChosenOne() {
        // Position 1 is a TV channel. Its dialog offers two players, and picking the first starts
        // HDPlayer with that channel and closes the dialog.
        grid.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView players = dialog.findViewById(R.id.grid_view);
        assertEquals(2, players.getAdapter().getCount());
        assertEquals(2, ((PlayerItem) players.getAdapter().getItem(1)).getId());
        players.performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HDPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals("Sports Live", ((Channel) started.getSerializableExtra("data")).getTitle());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void radioChannelStartsTheRadio() {
        // Clicking a radio channel starts RadioService with the channel instead of opening a
        // screen.
        grid.performItemClick(null, 4, 4);
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(RadioService.class.getName(), started.getComponent().getClassName());
        assertEquals("City Radio", ((Channel) started.getSerializableExtra("data")).getTitle());
    }
}
