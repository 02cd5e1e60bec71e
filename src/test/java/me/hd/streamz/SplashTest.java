package me.hd.streamz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** Starts Splash and agrees in the consent popup. */
    private Splash agree() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private void assertMainOpens(Splash splash) {
        // Runs up to three seconds of delayed main-looper work before checking that Main was
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunFetchesDataAndOpensMain() throws Exception {
        TestSupport.serve();
        Splash splash = agree();
        TestSupport.waitFor(() -> AppSettings.hasCachedData(splash));
        // lp = 1 records the positive consent answer, where SettingsTest sees 0 for a refusal; the
        // -1 default shows when nothing was stored.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(splash).getInt("lp", -1));
        // The served data lists five channels.
        assertEquals(5, AppSettings.getChannels(splash).size());
        assertMainOpens(splash);
    }

    @Test
    public void savedDataSkipsFetches() {
        // Nothing answers on port 1, so any fetch would fail; Main opening proves the cached data
        // was used instead.
        TestSupport.point("http://127.0.0.1:1/");
        // Even an empty JSON object counts as cached data here.
        AppSettings.saveServerData(RuntimeEnvironment.getApplication(), "{}");
        assertMainOpens(agree());
    }

    @Test
    public void errorDialogTryAgainFetchesAgain() throws Exception {
        TestSupport.point("http://127.0.0.1:1/");
        Splash splash = agree();
        // A failed fetch shows an AlertDialog; the server is started only after it appears, so the
        // retry is the fetch that succeeds.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TestSupport.serve();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> AppSettings.hasCachedData(splash));
        assertMainOpens(splash);
    }

    @Test
    public void resultOkFor10011OpensStore() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.onActivityResult(10011, Activity.RESULT_OK, null);
        // For request code 10011 and RESULT_OK, Splash opens the store listing of the package in
        // this URI and finishes.
        assertEquals("market://details?id=com.google.android.gms",
                shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }
}
