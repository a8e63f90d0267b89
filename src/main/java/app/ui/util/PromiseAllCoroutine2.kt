/*
 * Awaits each Deferred in iteration order and returns their results in that order; an exception
 * from any await propagates and ends the wait.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

internal suspend fun PromiseAllCoroutine2(collection: Collection<Deferred<*>>): List<Any?> =
        collection.map { handle ->
            handle.await()
        }
