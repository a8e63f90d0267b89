/*
 * Suspends the calling coroutine for the given milliseconds without blocking its thread.
 */
package app.ui.util

import kotlinx.coroutines.delay

suspend fun ofDelay(milliseconds: Long) {
    delay(milliseconds)
}
