package app.ui.util

import java.util.concurrent.CancellationException

/**
 * Redirects exceptions which indicate cancellation to specific call back.
 *
 * @constructor
 * Constructs this cancellation exception forwarder.
 *
 * @param action the action taken for upstream
 *      exceptions which indicates cancellation.
 */
class CancellationForwarder(
    private val action: Function1<Exception, Unit>
) : Function1<Exception, Unit> {

    /**
     * Invoke the underlying [action]
     * if [exception] is an instance of [CancellationException].
     *
     * @param exception the original upstream exception.
     */
    override fun invoke(exception: Exception) {
        // Kotlin coroutine cancellation also matches here, because its CancellationException is
        // this class. All other exceptions are dropped silently.
        if (exception is CancellationException) {
            action(exception)
        }
    }
}
