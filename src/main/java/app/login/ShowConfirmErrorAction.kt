/*
 * Shows a loginConfirm failure through the main activity's showError, if a main activity is found.
 */
package app.login

import io.sentry.android.ndk.findMainActivity

internal object ShowConfirmErrorAction : (LoginConfirmFragment, Exception) -> Unit {
    override fun invoke(receiver: LoginConfirmFragment, it: Exception) {
        receiver.findMainActivity()?.showError(it, null)
    }
}
