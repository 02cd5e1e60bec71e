// Stand-in for ExoPlayer (a renderer, not rebuilt): DefaultHttpDataSourceFactory.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;
    private final HttpDataSource.RequestProperties properties = new HttpDataSource.RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent, Object listener) { this.userAgent = userAgent; }

    @Override public HttpDataSource.RequestProperties getDefaultRequestProperties() { return properties; }

    // Default request properties, then User-Agent; a status >= 400 fails.
    @Override public InputStream open(Uri uri) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
        c.setConnectTimeout(8000);
        c.setReadTimeout(8000);
        properties.map.forEach(c::setRequestProperty);
        c.setRequestProperty("User-Agent", userAgent);
        int code = c.getResponseCode();
        // Here only 400 and above fail, while ExoPlayer throws InvalidResponseCodeException for
        // any status outside 200 to 299.
        if (code >= 400) throw new IOException("Response code: " + code);
        return c.getInputStream();
    }
}
