package login

import androidx.fragment.app.Fragment
import io.sentry.android.ndk.a_2

/**
 * Runs when the error dialog of a failed one-tap login closes: the flow is left, so the account
 * can be picked again, which sends a new validation.
 */
class RetryLoginDialogAction(private val fragment: Fragment) : () -> Unit {
    override fun invoke() {
        a_2.l(fragment)?.popBackOrDismiss()
    }
}
