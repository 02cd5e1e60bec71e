/*
 * Reads and writes every setting through the default SharedPreferences. User choices are plain
 * typed keys, while the server data is kept as one JSON string that each reader parses again.
 * getServerData parses that string, and getServerSettings and getChannels pick objects out of it.
 * A missing or unparsable string reads as an empty object, so readers get default values rather
 * than exceptions. Writes use apply, which queues them without waiting.
 */
package me.hd.streamz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's settings (app_preferences) and the app data saved from the server, all in the
 * default shared preferences.
 */
public class AppSettings {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void applyTheme(Activity activity) {
        // Only the value "1" selects the dark theme; any other value, including the default "0",
        // keeps the light one. It has to run before setContentView to affect the inflated views.
        activity.setTheme(getThemeValue(activity).equals("1") ? R.style.AppTheme_Dark : R.style.AppTheme);
    }

    public static String getThemeValue(Context context) {
        return prefs(context).getString("key_theme", "0");
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getPlayerChoice(Context context) {
        // The preference is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(prefs(context).getString("key_player", "0"));
    }

    public static boolean isOverlayModeEnabled(Context context) {
        return prefs(context).getBoolean("key_overlay", false);
    }

    public static boolean showClock(Context context) {
        return prefs(context).getBoolean("key_clock", false);
    }

    public static boolean showDataUsage(Context context) {
        return prefs(context).getBoolean("key_data_usage", false);
    }

    public static boolean forceLowestBitrate(Context context) {
        return prefs(context).getBoolean("key_lowest_bitrate", false);
    }

    public static boolean isLuminatiEnabled(Context context) {
        return getServerSettings(context).optBoolean("luminati");
    }

    public static int getConnectionMode(Context context) {
        return getServerSettings(context).optInt("connection_mode");
    }

    public static void saveServerData(Context context, String json) {
        // Replaces the previous data as a whole, without checking it as JSON; the readers treat
        // bad text as empty.
        prefs(context).edit().putString("server_data", json).apply();
    }

    public static boolean hasCachedData(Context context) {
        // True once any data was saved, even if that data does not parse.
        return prefs(context).contains("server_data");
    }

    /** The channels of the saved app data; quality and type default to 0, radio to false. */
    public static List<Channel> getChannels(Context context) {
        List<Channel> channels = new ArrayList<>();
        // A missing "channels" array gives null, which the loop condition treats as an empty list.
        JSONArray array = getServerData(context).optJSONArray("channels");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            channels.add(new Channel(c.optInt("id"), c.optString("title"), c.optString("logo"),
                    c.optString("player"), c.optBoolean("radio"), c.optInt("quality"), c.optInt("type")));
        }
        return channels;
    }

    /** The "settings" object of the saved app data; empty when there is none. */
    static JSONObject getServerSettings(Context context) {
        // optJSONObject gives null when "settings" is missing or is not an object; a new empty
        // object is returned instead, so callers can use opt methods without a check.
        JSONObject settings = getServerData(context).optJSONObject("settings");
        return settings != null ? settings : new JSONObject();
    }

    /** Saved data that does not parse reads as empty. */
    private static JSONObject getServerData(Context context) {
        try {
            // The "{}" default makes a missing key parse to an empty object without reaching the
            // catch.
            return new JSONObject(prefs(context).getString("server_data", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
