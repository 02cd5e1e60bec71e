/*
 * Runs a continuation through setOnFinished and start, and reads the ad values from the saved
 * server settings object.
 */
package me.hd.streamz;

import android.app.Activity;
import android.content.Context;

/**
 * Shows an ad before playback where the app data asks for one. No ad network exists here, so the
 * gate goes straight on to its continuation.
 */
public class AdGate {

    private Runnable onFinished;

    public AdGate(Activity activity) {
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    public void start() {
        // setOnFinished must be called first; start runs the continuation at once, on the caller's
        // thread.
        onFinished.run();
    }

    public static String getPlacement(Context context) {
        // A missing key reads as the opt method's default value instead of throwing.
        return AppSettings.getServerSettings(context).optString("ad_placement");
    }

    public static String getUnit(Context context) {
        return AppSettings.getServerSettings(context).optString("ad_unit");
    }

    public static int getMode(Context context) {
        return AppSettings.getServerSettings(context).optInt("ad_mode");
    }
}
