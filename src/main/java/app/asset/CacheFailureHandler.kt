/*
 * Handles a failed fetch by clearing the verifier's lastFetched, then reporting false to the
 * callback.
 */
package app.asset

import android.util.Log

internal class CacheFailureHandler(
    private val owner: ManifestVerifier,
    private val callback: (Boolean) -> Unit
) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        Log.getStackTraceString(error)
        owner.lastFetched = null
        callback(false)
    }
}
