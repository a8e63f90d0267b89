/*
 * Exception handler that reports every exception as unhandled by returning false.
 */
package app.ui.util

internal object AlwaysFalseExceptionHandler : (Exception) -> Boolean {
    override fun invoke(exception: Exception) = false
}
