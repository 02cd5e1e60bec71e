/*
 * Dispatches on the player id. Id 1 goes to Utils.launchPlayer; any other id resolves the stream
 * with a StreamResolver whose target builds a VIEW intent for the chosen package. A resolution
 * error and a missing app both end in a long toast.
 */
package me.hd.streamz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Player ids: 1 the built-in player, 2 MX Player, 3 X Player. The external players get the
 * resolved stream by intent, with the headers as MX Player takes them (name, value, name, ...).
 */
class PlayerLauncher {

    static void launch(Activity activity, Channel channel, int quality, int playerId, int type) {
        if (playerId == 1) {
            Utils.launchPlayer(activity, channel, quality, type);
            return;
        }
        // Any id other than 2 counts as X Player, so an unknown id also targets that package.
        String name = playerId == 2 ? "MX Player" : "X Player";
        String packageName = playerId == 2 ? "com.mxtech.videoplayer.ad" : "video.player.videoplayer";
        new StreamResolver(activity, channel, quality, type, new StreamResolver.Target() {
            @Override
            public void setSource(Uri uri, String userAgent, Map<String, String> headers, boolean drm, String lUrl) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                // Setting the package limits the intent to that one app, so a missing app raises
                // ActivityNotFoundException instead of opening a chooser.
                intent.setPackage(packageName);
                intent.putExtra("title", channel.getTitle());
                List<String> pairs = new ArrayList<>();
                // For example, headers {Referer: a, Accept: b} become [Referer, a, Accept, b], in
                // the map's iteration order.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    pairs.add(header.getKey());
                    pairs.add(header.getValue());
                }
                intent.putExtra("headers", pairs.toArray(new String[0]));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, name + " is not installed.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void setError(String error) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }).loadStream();
    }
}
