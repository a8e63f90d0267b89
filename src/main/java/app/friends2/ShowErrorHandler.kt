/*
 * Error callback that calls showError on the result of a_2.l with the exception and a
 * DismissActivityHandler for the same fragment.
 */
package app.friends2

import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import io.sentry.android.ndk.a_2

class ShowErrorHandler : (PublicProfileFragment, Exception) -> Unit {
    override fun invoke(fragment: PublicProfileFragment, exception: Exception) {
        a_2.l(fragment)?.showError(exception, DismissActivityHandler(fragment))
    }
}
