/*
 * Passes a registration exception to showError on the a_2.l result, or does nothing when that
 * result is null.
 */
package app.dorbevel.register

import io.sentry.android.ndk.a_2

internal object RegisterErrorAction : (EnterEmailFragment, Exception) -> Unit {
    override fun invoke(fragment: EnterEmailFragment, e: Exception) {
        val mainActivity = a_2.l(fragment) ?: return
        mainActivity.showError(e, null)
    }
}
