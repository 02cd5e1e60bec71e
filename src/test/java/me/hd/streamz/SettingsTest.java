/*
 * Checks the Settings screen through the PreferenceFragmentCompat held in its pref_container. One
 * test shows stored choices and the app version appearing as summaries. Another shows that picking
 * a theme flags the change and recreates the activity. The last shows that the consent switch asks
 * in a dialog and stores the answer. All tests share the default SharedPreferences of the
 * Robolectric application.
 */
package me.hd.streamz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static PreferenceFragmentCompat fragment(Settings settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.pref_container);
    }

    @Test
    public void summariesShowStoredChoicesAndVersion() {
        // Values are stored before the activity is built; the summaries asserted below are the
        // labels the fragment shows for these stored values.
        prefs.edit().putString("key_player", "2").putString("key_theme", "1").apply();
        PreferenceFragmentCompat f = fragment(Robolectric.buildActivity(Settings.class).setup().get());
        assertEquals("MX Player", f.findPreference("key_player").getSummary());
        assertEquals("Dark", f.findPreference("key_theme").getSummary());
        assertEquals("1.0 (1)", f.findPreference("key_version").getSummary());
    }

    @Test
    public void themeChangeRecreates() {
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Settings settings = controller.get();
        // callChangeListener runs only the listener and does not persist the value; idling the
        // looper then lets the recreation finish before the instance check.
        fragment(settings).findPreference("key_theme").callChangeListener("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("theme_change", false));
        assertNotSame(settings, controller.get());
    }

    @Test
    public void consentSwitchAsksAndStoresAnswer() {
        // Server data is saved before the activity is built, so the fragment sees this setting
        // turned on.
        AppSettings.saveServerData(RuntimeEnvironment.getApplication(), "{\"settings\":{\"luminati\":true}}");
        SwitchPreferenceCompat consent = fragment(Robolectric.buildActivity(Settings.class).setup().get())
                .findPreference("key_luminati");
        consent.performClick();
        // Pressing the negative button declines the consent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The -1 default tells a missing key apart from the stored 0 that a refusal writes.
        assertEquals(0, prefs.getInt("lp", -1));
        assertFalse(consent.isChecked());
    }
}
