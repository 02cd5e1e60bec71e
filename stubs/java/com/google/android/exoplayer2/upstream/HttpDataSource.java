// Stand-in for ExoPlayer (a renderer, not rebuilt): HttpDataSource and its Factory.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

/**
 * This interface declares nothing, while ExoPlayer's extends DataSource.
 */
public interface HttpDataSource {
    interface Factory extends DataSource.Factory {
        RequestProperties getDefaultRequestProperties();
    }

    final class RequestProperties {
        final Map<String, String> map = new HashMap<>();

        public void set(Map<String, String> properties) { map.putAll(properties); }
    }
}
