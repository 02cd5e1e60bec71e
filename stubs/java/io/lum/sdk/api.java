// Stand-in for the consent SDK (io.lum.sdk.api): asks the user once whether to agree to the
// terms (1) or take the not-peer answer (0), remembers the answer and reports it to the
// selection listener.
package io.lum.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class api {
    public enum BTN_NOT_PEER_TXT { ADS }

    public interface selection_listener {
        void on_selection(int choice);
    }

    private static String tos_link;
    private static BTN_NOT_PEER_TXT not_peer_txt;
    private static selection_listener listener;

    public static void set_tos_link(String link) {
        tos_link = link;
    }

    public static void set_btn_not_peer_txt(BTN_NOT_PEER_TXT txt) {
        not_peer_txt = txt;
    }

    /** The real SDK schedules background jobs in this id range; none run here. */
    public static void set_jobid_range(int first, int last) {
    }

    public static void set_selection_listener(selection_listener l) {
        listener = l;
    }

    /** The real SDK starts its service here; this stand-in has nothing to start. */
    public static void init(Context context) {
    }

    /** Asks, or with ask_again false and an answer stored, reports the stored answer at once. */
    public static void popup(Activity activity, boolean ask_again) {
        int stored = get_user_selection(activity);
        if (!ask_again && stored != -1) {
            listener.on_selection(stored);
            return;
        }
        DialogInterface.OnClickListener answer = (dialog, which) -> {
            int choice = which == DialogInterface.BUTTON_POSITIVE ? 1 : 0;
            prefs(activity).edit().putInt("selection", choice).apply();
            listener.on_selection(choice);
        };
        new AlertDialog.Builder(activity)
                .setMessage("Let the app use some of this device's idle resources to keep it free?\n"
                        + "Terms: " + tos_link)
                .setPositiveButton("I agree", answer)
                .setNegativeButton("I prefer " + not_peer_txt.name().toLowerCase(), answer)
                .setCancelable(false)
                .show();
    }

    /** The stored answer, or -1 before the first answer. */
    public static int get_user_selection(Context context) {
        return prefs(context).getInt("selection", -1);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lum_sdk", Context.MODE_PRIVATE);
    }
}
