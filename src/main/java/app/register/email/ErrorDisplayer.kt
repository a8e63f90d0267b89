/*
 * Shows an exception through the non-null result of a_2.l for the given fragment; otherwise does
 * nothing.
 */
package app.register.email

import io.sentry.android.ndk.a_2

object ErrorDisplayer : (RegisterEnterEmailFragment, Exception) -> Unit {
    override fun invoke(receiver: RegisterEnterEmailFragment, e: Exception) {
        a_2.l(receiver)?.let { mainActivity ->
            mainActivity.showError(e, null)
        }
    }
}
