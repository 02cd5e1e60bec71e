/*
 * Recursively deletes a directory's contents, children before their parents, and leaves the
 * directory itself in place.
 */
package me.hd.streamz;

import android.content.Context;

import java.io.File;

/** Empties the app's cache directory. */
class CacheCleaner {

    static void clear(Context context) {
        empty(context.getCacheDir());
    }

    /** Deletes everything inside dir; a null dir or a plain file has nothing inside. */
    static void empty(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                // Recursing first empties a subdirectory, because File.delete removes a directory
                // only when it is empty; a failed delete is ignored.
                empty(file);
                file.delete();
            }
        }
    }
}
