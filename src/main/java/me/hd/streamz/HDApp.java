package me.hd.streamz;

import android.app.Application;

import com.google.android.gms.analytics.k;
import com.google.firebase.FirebaseApp;

public class HDApp extends Application {

    private final k tracker = new k();

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    public k getTracker() {
        return tracker;
    }
}
