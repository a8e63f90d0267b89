/*
 * Turns any exception into a null result for a byte-array callback.
 */
package app.asset

import android.util.Log

class ErrorCallbackAdapter(private val callback: (ByteArray?) -> Unit) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        Log.getStackTraceString(exception)
        callback(null)
    }
}
