/*
 * Error callback that swallows any exception: no state changes and nothing is rethrown.
 */
package app.profile2

internal object IgnoreErrorHandler2 :
    Function1<Exception, Unit> {

    override fun invoke(it: Exception) {
    }
}
