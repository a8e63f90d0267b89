/*
 * Shows an error from the email entry page through the main activity's showError, if a main
 * activity is found.
 */
package app.login

import io.sentry.android.ndk.findMainActivity

internal object ShowFlowErrorAction : (EmailEntryFragment, Exception) -> Unit {
    override fun invoke(receiver: EmailEntryFragment, it: Exception) {
        receiver.findMainActivity()?.showError(it, null)
    }
}
