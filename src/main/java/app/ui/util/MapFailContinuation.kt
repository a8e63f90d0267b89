/*
 * Awaits a deferred value and returns onFailure's result instead if awaiting throws any Exception.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

internal suspend fun <T> mapFail(source: Deferred<T>, onFailure: (Exception) -> T): T {
    return try {
        source.await()
    } catch (e: Exception) {
        onFailure(e)
    }
}
