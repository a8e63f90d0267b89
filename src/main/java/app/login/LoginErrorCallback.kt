/*
 * Shows a login exception through a_2.l's result for the fragment, and does nothing if that result
 * is null.
 */
package app.login

import io.sentry.android.ndk.a_2

object LoginErrorCallback : (PinEntryFragment, Exception) -> Unit {
    override fun invoke(flowFragment: PinEntryFragment, exception: Exception) {
        val activity = a_2.l(flowFragment) ?: return
        activity.showError(exception, null)
    }
}
