// Stand-in for ExoPlayer (a renderer, not rebuilt): Util (user agent, content type, local uri).
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import com.google.android.exoplayer2.C;
import java.util.Locale;

public final class Util {
    public static String getUserAgent(Context context, String name) {
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}
        return name + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    // 0 DASH, 1 Smooth Streaming, 2 HLS, 3 other, from the last path segment.
    public static int inferContentType(Uri uri, String overrideExtension) {
        String s = overrideExtension != null ? "." + overrideExtension : uri.getLastPathSegment();
        s = s == null ? "" : s.toLowerCase(Locale.ROOT);
        return s.endsWith(".mpd") ? C.TYPE_DASH : s.endsWith(".ism") || s.equals("manifest") ? C.TYPE_SS : s.endsWith(".m3u8") ? C.TYPE_HLS : C.TYPE_OTHER;
    }

    // On this device, so no connection is involved.
    public static boolean isLocalFileUri(Uri uri) {
        String scheme = uri.getScheme();
        // Here content: and asset: count as local, while ExoPlayer's isLocalFileUri accepts only
        // an empty scheme or file.
        return scheme == null || scheme.equals("file") || scheme.equals("content") || scheme.equals("asset");
    }
}
