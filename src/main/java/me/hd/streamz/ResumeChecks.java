/*
 * Runs two checks when a player screen resumes. A failed signature check only shows a long toast,
 * while a failed connection check shows a toast and then closes the screen.
 */
package me.hd.streamz;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/** Checks run each time a player screen resumes. */
class ResumeChecks {

    /** A failed signature check is reported; the app goes on. */
    static void warnOnInvalidSignature(Context context) {
        if (!Utils.isSignatureValid(context)) {
            Toast.makeText(context, "The app signature could not be verified.", Toast.LENGTH_LONG).show();
        }
    }

    /** Without a direct connection (see Utils.isDirectConnection) the screen closes. */
    static void finishWithoutDirectConnection(Activity activity) {
        if (!Utils.isDirectConnection(activity)) {
            Toast.makeText(activity, "No direct connection. Check the network and turn off any VPN.", Toast.LENGTH_LONG).show();
            // finish only schedules the close. The caller's code after this call still runs.
            activity.finish();
        }
    }
}
