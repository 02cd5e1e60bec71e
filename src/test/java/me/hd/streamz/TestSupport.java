/*
 * Starts one StubServer for the whole JVM and sets the remoteconfig.dpat system property before
 * each remote config fetch, so the app reads that base URL. waitFor polls a condition while
 * advancing the paused main looper, because results that background threads post run only when the
 * test idles it.
 */
package me.hd.streamz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Starts the server stand-in once, points `dpat` at it, and waits on the paused main looper. */
final class TestSupport {
    /**
     * Static, so it stays up across tests in the JVM; port 0 lets the OS choose a free port.
     */
    private static StubServer server;

    /** Returns the server's base URL after a remote config fetch that activates it. */
    static String serve() throws Exception {
        if (server == null) {
            server = new StubServer(0, new File("stubs/server/data")).start();
        }
        return point("http://127.0.0.1:" + server.port() + "/");
    }

    /** Points `dpat` at base (for example a test's own server) and fetches. */
    static String point(String base) {
        System.setProperty("remoteconfig.dpat", base);
        FirebaseRemoteConfig.getInstance().fetch();
        return base;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 15 seconds of wall time; each round runs 250 ms of main-looper time, then
        // sleeps 20 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
    }
}
