// Stand-in for ExoPlayer (a renderer, not rebuilt): DefaultDataSourceFactory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final HttpDataSource.Factory http;

    public DefaultDataSourceFactory(Context context, Object listener, HttpDataSource.Factory http) {
        this.context = context;
        this.http = http;
    }

    // file: or no scheme, content:, else http(s).
    @Override public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) return new FileInputStream(uri.getPath());
        if (scheme.equals("content")) return context.getContentResolver().openInputStream(uri);
        // Here asset:, data: and raw-resource uris reach http, while ExoPlayer's DefaultDataSource
        // reads them itself.
        return http.open(uri);
    }
}
