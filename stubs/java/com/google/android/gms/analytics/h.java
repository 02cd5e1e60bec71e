// Stand-in for Google Analytics' screen view hit builder (com.google.android.gms.analytics).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class h {
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "screenview");
        return hit;
    }
}
