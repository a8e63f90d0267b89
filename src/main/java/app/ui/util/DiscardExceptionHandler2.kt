/*
 * Second handler with the same effect: drops the exception, returns null.
 */
package app.ui.util

object DiscardExceptionHandler2 : Function1<Exception, Nothing?> {
    override fun invoke(exception: Exception): Nothing? = null
}
