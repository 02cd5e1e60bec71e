// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig):
// defaults come from an XML resource; a fetch takes the remote values from the System properties
// "remoteconfig.<key>" and activates them.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        // This method works before initializeApp here, while Firebase's getInstance then throws
        // IllegalStateException.
        return instance;
    }

    /** Sets the defaults from <defaultsMap><entry><key/><value/></entry>...</defaultsMap>. */
    public void setDefaults(int xmlRes) {
        try (XmlResourceParser parser = FirebaseApp.context.getResources().getXml(xmlRes)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable defaults resource " + xmlRes, e);
        }
    }

    public String getString(String key) {
        return active.getOrDefault(key, defaults.getOrDefault(key, ""));
    }

    /** Fetches and activates; the returned task is already complete. */
    public Task<Void> fetch() {
        // Firebase's fetch leaves the values inactive until they are activated; here they apply at
        // once, and a key never leaves the active values.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("remoteconfig.")) {
                active.put(name.substring("remoteconfig.".length()), System.getProperty(name));
            }
        }
        return Tasks.forResult(null);
    }
}
