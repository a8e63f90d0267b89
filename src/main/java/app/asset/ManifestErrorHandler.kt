/*
 * Fails the deferred with the error, so code awaiting it rethrows that exception.
 */
package app.asset

import kotlinx.coroutines.CompletableDeferred

internal class ManifestErrorHandler(
    private val result: CompletableDeferred<Boolean>
) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        result.completeExceptionally(error)
    }
}
