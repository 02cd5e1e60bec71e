// Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task): the completed
// result of a Remote Config fetch stand-in, which cannot fail.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task {
    /** Calls the listener on the main looper, as the real task does for a complete task. */
    public Task a(Activity activity, OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    /** Whether the task succeeded. */
    public boolean e() {
        return true;
    }
}
