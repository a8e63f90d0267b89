/*
 * Awaits a deferred value but returns null once delayMillis pass; the deferred itself is not
 * cancelled.
 */
package app.ui.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun <T> nullAfter(source: Deferred<T>, delayMillis: Long): T? {
    return withTimeoutOrNull(delayMillis) {
        source.await()
    }
}
