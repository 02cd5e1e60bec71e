// Stand-in for ExoPlayer (a renderer, not rebuilt): Util.getUserAgent.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {
    public static String getUserAgent(Context context, String name) {
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}
        return name + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
