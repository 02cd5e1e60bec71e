// Stand-in for ExoPlayer (a renderer, not rebuilt): Util (content type, local uri).
package com.google.android.exoplayer2.util;

import android.net.Uri;
import java.util.Locale;

public final class w {
    // 0 DASH, 1 Smooth Streaming, 2 HLS, 3 other, from the last path segment.
    public static int a(Uri uri, String overrideExtension) {
        String s = overrideExtension != null ? "." + overrideExtension : uri.getLastPathSegment();
        s = s == null ? "" : s.toLowerCase(Locale.ROOT);
        return s.endsWith(".mpd") ? 0 : s.endsWith(".ism") || s.equals("manifest") ? 1 : s.endsWith(".m3u8") ? 2 : 3;
    }

    // On this device, so no connection is involved.
    public static boolean b(Uri uri) {
        String scheme = uri.getScheme();
        return scheme == null || scheme.equals("file") || scheme.equals("content") || scheme.equals("asset");
    }
}
