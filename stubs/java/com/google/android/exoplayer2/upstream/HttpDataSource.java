// Stand-in for ExoPlayer (a renderer, not rebuilt): HttpDataSource, b_2 its Factory.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public interface HttpDataSource {
    interface b_2 extends e_2.a_2 {
        RequestProperties b();
    }

    final class RequestProperties {
        final Map<String, String> map = new HashMap<>();

        public void a(Map<String, String> properties) { map.putAll(properties); }
    }
}
