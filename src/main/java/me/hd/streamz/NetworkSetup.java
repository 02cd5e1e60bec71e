/*
 * Sets the default CookieHandler only when none exists, so repeated init calls keep the first
 * store and its cookies.
 */
package me.hd.streamz;

import java.net.CookieHandler;
import java.net.CookieManager;

/** Installs one process-wide cookie store, so the cookies a stream page sets reach its stream. */
class NetworkSetup {

    static void init() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
