/*
 * Reuses CacheCleaner.empty on the external cache directory; empty already handles the null case.
 */
package me.hd.streamz;

import android.content.Context;

/** Empties the app's external cache directory (none when external storage is unavailable). */
class FileCleaner {

    static void clear(Context context) {
        CacheCleaner.empty(context.getExternalCacheDir());
    }
}
