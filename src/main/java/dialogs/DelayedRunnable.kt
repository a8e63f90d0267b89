/*
 * Adapts a Kotlin lambda to Runnable so it can be posted to a View; the lambda's result is
 * discarded.
 */
package dialogs

class DelayedRunnable(private val action: () -> Any?): Runnable {
    override fun run() {
        action()
    }
}
