// Stand-in for Firebase's start-up (com.google.firebase.FirebaseApp): keeps the application
// context that the Remote Config stand-in reads its defaults with.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static Context context;

    /**
     * Here this method returns nothing, while Firebase's initializeApp returns the FirebaseApp.
     */
    public static void initializeApp(Context context) {
        FirebaseApp.context = context.getApplicationContext();
    }
}
