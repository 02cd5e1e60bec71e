/*
 * Hands the whole start-up step to NetworkSetup.init and keeps no state.
 */
package me.hd.streamz;

/** The process-wide start-up step, run when the app is launched. */
class StartupTask {

    static void run() {
        NetworkSetup.init();
    }
}
