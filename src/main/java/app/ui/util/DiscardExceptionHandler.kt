/*
 * Exception handler that ignores the exception it gets and returns null.
 */
package app.ui.util

object DiscardExceptionHandler : Function1<Exception, Nothing?> {
    override fun invoke(exception: Exception): Nothing? = null
}
