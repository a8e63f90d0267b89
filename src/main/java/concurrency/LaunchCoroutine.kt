/*
 * Starts a block in GlobalScope, outside any lifecycle, and returns its Job.
 */
package concurrency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun launchCoroutine(block: suspend CoroutineScope.() -> Unit) = GlobalScope.launch(block = block)
