/*
 * Shows the app's settings screen. The activity applies the stored theme and sets up a toolbar
 * whose arrow acts like the back key. It adds a preference fragment only on first creation. The
 * fragment loads its preferences from XML and fills each list summary by running that list's
 * change listener once with the stored value. It recreates the host activity when a different
 * theme is picked, shows or hides the switch tied to the api class, opens that class's popup on
 * click, and shows the package version. The static currentTheme is shared between the activity and
 * the theme listener.
 */
package me.hd.streamz;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import io.lum.sdk.api;

public class Settings extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Compared against the chosen value in themeChangeListener. onCreate fills it from the stored
     * theme, and a change sets it before recreating, so replaying the stored value to build the
     * summary (also from the fragment restored before onCreate fills it) does not count as a
     * change and does not recreate the activity.
     */
    static String currentTheme = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass has handled back, so the fade animations replace the default
        // transition of the closing activity.
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView inflates the layout, otherwise the views
        // are built with the theme from the manifest.
        AppSettings.applyTheme(this);
        setContentView(R.layout.activity_settings);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        currentTheme = AppSettings.getThemeValue(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
            }
        });

        // On a recreate, including the one the theme listener triggers, the fragment manager
        // restores the existing fragment from saved state, so adding another here would stack a
        // second copy in pref_container.
        if (savedInstanceState == null) {
            SettingsFragment sf = new SettingsFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.pref_container, sf);
            fragmentTransaction.commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        SwitchPreferenceCompat luminatiSwitch;

        /**
         * Shows the readable entry of a list preference as its summary: a stored value "0" that
         * sits at index 0 of the entry values shows entries[0], while a value not found gives
         * index -1 and clears the summary. Other preference types show the raw string.
         */
        Preference.OnPreferenceChangeListener playerChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                } else {
                    preference.setSummary(stringValue);
                }
                // Returning true lets the preference store the new value.
                return true;
            }
        };

        /**
         * Uses the same summary logic as playerChangeListener, plus the theme switch below.
         * onCreatePreferences also calls it directly with the stored value.
         */
        Preference.OnPreferenceChangeListener themeChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                } else {
                    preference.setSummary(stringValue);
                }

                // Recreate the activity so a newly chosen theme is applied
                if(!currentTheme.equals(stringValue) && getActivity() != null) {
                    // Records a theme_change flag in the default shared preferences before the
                    // activity is rebuilt.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(
                            "theme_change", true).apply();

                    currentTheme = stringValue;
                    getActivity().recreate();
                }
                return true;
            }
        };


        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            // The preferences must be inflated first, because each findPreference below looks up
            // its key in this XML.
            addPreferencesFromResource(R.xml.app_preferences);

            Preference playerPref = findPreference("key_player");
            playerPref.setOnPreferenceChangeListener(playerChangeListener);
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(playerPref.getContext());
            // Change listeners fire only on user edits, so each one is called here by hand with
            // the stored value ("0" when none is stored) to fill the first summary.
            playerChangeListener.onPreferenceChange(playerPref, prefs.getString(playerPref.getKey(), "0"));


            Preference themePref = findPreference("key_theme");
            themePref.setOnPreferenceChangeListener(themeChangeListener);
            SharedPreferences themePrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(themePref.getContext());
            themeChangeListener.onPreferenceChange(themePref, themePrefs.getString(themePref.getKey(), "0"));

            //luminati switch, lum api
            luminatiSwitch = findPreference("key_luminati");
            // Also called from the selection listener in showPopup, so the switch follows the
            // latest answer.
            updateLuminatiSwitch();
            luminatiSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning true marks the click as handled by this listener.
                    showPopup();
                    return true;
                }
            });


            //app version pref
            Preference versionPref = findPreference("key_version");
            PackageInfo pInfo = null;
            try {
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

                String version = pInfo.versionName;
                int versionCode = pInfo.versionCode;
                // For example, versionName 1.4 and versionCode 14 give the summary "1.4 (14)".
                versionPref.setSummary(version + " (" + versionCode + ")");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // When the package lookup fails, the row is hidden instead of showing an empty
                // summary.
                versionPref.setVisible(false);
            }
        }

        /**
         * Configures the api class with the same terms link, button text and job id range as the
         * splash screen, then opens its popup. The second popup argument is true here, where the
         * splash passes false.
         */
        private void showPopup() {
            api.set_tos_link("https://streaming-app.example/terms/");
            api.set_btn_not_peer_txt(api.BTN_NOT_PEER_TXT.ADS);
            api.set_jobid_range(1, 1000);
            api.set_selection_listener(i -> {
                // The chosen value is saved under key lp before the switch is refreshed.
                // updateLuminatiSwitch reads the selection from the api class, not from this key.
                AppSettings.saveInt(getContext(), "lp", i);
                updateLuminatiSwitch();
            });
            api.init(getContext());
            api.popup(getActivity(), true);
        }

        @SuppressLint("PrivateResource")
        private void updateLuminatiSwitch() {
            // When the feature is disabled, the switch is hidden and its checked state is left as
            // it was.
            if (!AppSettings.isLuminatiEnabled(getContext())) {
                luminatiSwitch.setVisible(false);
            } else {
                // Only a selection value of 1 checks the switch; any other value unchecks it.
                if (api.get_user_selection(getContext()) == 1) {
                    luminatiSwitch.setChecked(true);
                } else {
                    luminatiSwitch.setChecked(false);
                }
            }
        }
    }
}
