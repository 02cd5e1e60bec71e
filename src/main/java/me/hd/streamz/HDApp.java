/*
 * Initializes Firebase when the process starts and holds one Tracker for the whole application,
 * reached through getTracker.
 */
package me.hd.streamz;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

public class HDApp extends Application {

    private final Tracker tracker = new Tracker();

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    public Tracker getTracker() {
        return tracker;
    }
}
