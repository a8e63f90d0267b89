/*
 * Behaves like ShowErrorAction: passes the exception to showError on a_2.l's non-null result.
 */
package app.register.email

import io.sentry.android.ndk.a_2

internal object ShowErrorAction2 : Function2<RegisterEnterPinFragment, Exception, Unit> {
    override operator fun invoke(fragment: RegisterEnterPinFragment, error: Exception) {
        a_2.l(fragment)?.showError(error, null)
    }
}
