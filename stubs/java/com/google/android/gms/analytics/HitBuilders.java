// Stand-in for Google Analytics' hit builders (com.google.android.gms.analytics): build the hits
// that the tracker stand-in logs.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("type", "event");
        }

        /**
         * These setters return nothing here, so calls can't be chained as they can in Google
         * Analytics, whose setters return the builder.
         */
        public void setAction(String action) {
            hit.put("action", action);
        }

        public void setCategory(String category) {
            hit.put("category", category);
        }

        public void setLabel(String label) {
            hit.put("label", label);
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }
}
