/*
 * Error handler that discards every exception, doing nothing.
 */
package app.profile2

internal object IgnoreErrorHandler : (Exception) -> Unit {
    override fun invoke(error: Exception) {}
}
