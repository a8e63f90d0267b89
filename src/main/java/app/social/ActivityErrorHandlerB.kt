/*
 * Forwards the exception to showError on whatever a_2.l returns for the fragment, unless null.
 */
package app.social

import io.sentry.android.ndk.a_2

internal object ActivityErrorHandlerB : Function2<FriendMessagesFragment, Exception, Unit> {
    override fun invoke(p1: FriendMessagesFragment, p2: Exception) {
        a_2.l(p1)?.showError(p2, null)
    }
}
