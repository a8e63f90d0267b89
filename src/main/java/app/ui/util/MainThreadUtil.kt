/*
 * Runs a block on the main thread: immediately when already there, otherwise posted to the main
 * looper to run later.
 */
package app.ui.util

import android.os.Handler
import android.os.Looper

object MainThreadUtil {

    // Executes the runnable on the main thread.
    fun runOnMain(runnable: () -> Unit) {
        val mainLooper = Looper.getMainLooper()
        if (Looper.myLooper() == mainLooper) {
            runnable()
        } else {
            Handler(mainLooper).post { runnable() }
        }
    }
}
