/*
 * Builds the channel grid from the saved server data once, in onCreate. A click is routed by the
 * channel's radio flag to Utils.playRadio or to Utils.playWithChosenPlayer, each with a new
 * AdGate. onResume recreates the activity after a flagged theme change and otherwise refreshes the
 * radio bar. The options menu opens Settings with a fade transition.
 */
package me.hd.streamz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The channel grid with the radio bar. A TV channel goes through the ad gate to the player
 * choice, a radio channel to the radio service.
 */
public class Main extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout uses it.
        AppSettings.applyTheme(this);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        // The list is read only here, so changed server data shows after the activity is
        // recreated.
        List<Channel> channels = AppSettings.getChannels(this);
        GridView gridView = findViewById(R.id.grid_view);
        // Resource id 0 is passed because getView inflates grid2 itself and the adapter's own
        // layout is never used.
        gridView.setAdapter(new ArrayAdapter<Channel>(this, 0, channels) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled view is reused; the title and image are set again on every call, so
                // no earlier channel's content stays.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.grid2, parent, false);
                }
                Channel channel = getItem(position);
                ((TextView) view.findViewById(R.id.title)).setText(channel.getTitle());
                // The logo path is appended to Utils.getServerUrl(0); the icon shows while the
                // image loads and when loading fails.
                Picasso.with(Main.this).load(Utils.getServerUrl(0) + channel.getLogo())
                        .placeholder(R.drawable.icon)
                        .error(R.drawable.icon)
                        .into((ImageView) view.findViewById(R.id.image));
                return view;
            }
        });
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions match the list's indices because the adapter was built from this same
            // list.
            Channel channel = channels.get(position);
            if (channel.isRadio()) {
                Utils.playRadio(this, new AdGate(this), channel, channel.getQuality());
            } else {
                // Quality and type are taken from the channel itself.
                Utils.playWithChosenPlayer(this, new AdGate(this), channel, channel.getQuality(), channel.getType());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings sets the flag when the theme changed; the new theme needs a new activity.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("theme_change", false)) {
            // The flag is removed before recreate; otherwise the new activity would read it and
            // recreate again, endlessly.
            prefs.edit().remove("theme_change").apply();
            recreate();
            // Returns so that the recreated activity is the one that updates the radio bar.
            return;
        }
        Utils.updateRadioBar(this, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, Settings.class));
            // Replaces the default activity transition with the fade animations.
            overridePendingTransition(R.anim.fadein2, R.anim.fadeout2);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
