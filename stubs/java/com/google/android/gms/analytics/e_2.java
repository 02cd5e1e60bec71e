// Stand-in for Google Analytics' event hit builder (com.google.android.gms.analytics): builds the
// hit that the tracker stand-in logs.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class e_2 {
    private final Map<String, String> hit = new HashMap<>();

    public e_2() {
        hit.put("type", "event");
    }

    public void a(String action) {
        hit.put("action", action);
    }

    public void b(String category) {
        hit.put("category", category);
    }

    public void c(String label) {
        hit.put("label", label);
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
