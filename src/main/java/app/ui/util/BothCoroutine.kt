/*
 * Awaits first then second, returning both results as a Pair.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

internal class BothCoroutine(private val first: Deferred<*>, private val second: Deferred<*>) {
    suspend operator fun invoke() = Pair(first.await(), second.await())
}
