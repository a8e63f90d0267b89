/*
 * Error callback that hands a donation exception to showError, with null as the second argument.
 */
package app.friends2

import io.sentry.android.ndk.a_2

object DonateErrorHandler : (PublicProfileGamesFragment, Exception) -> Unit {

    override fun invoke(fragment: PublicProfileGamesFragment, e: Exception) {
        a_2.l(fragment)?.run { showError(e, null) }
    }
}
