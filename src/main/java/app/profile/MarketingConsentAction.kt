/*
 * Sends a settings.set request setting accept_marketing to the given flag as a string, hands the
 * posted result to M with SessionDataRef and then with
 * AccountParserRef(IdSubscriptions.defaultState), and is what SubscriptionsFragment passes to
 * startWithDelay.
 */
package app.profile

import account.linking.AccountParserRef
import account.linking.SessionDataRef
import app.id.model.IdSubscriptions
import com.sellerex.id.SupercellId
import kotlinx.coroutines.Deferred

internal class MarketingConsentAction(val accepted: Boolean) : () -> Deferred<IdSubscriptions> {
    override fun invoke(): Deferred<IdSubscriptions> {
        val api = SupercellId.getSharedServices().sessionApi
        return io.sentry.android.ndk.a_2.M(
                io.sentry.android.ndk.a_2.M(
                        api!!.post(
                                "settings.set",
                                mapOf("accept_marketing" to accepted.toString())),
                        SessionDataRef(api)),
                AccountParserRef(IdSubscriptions.defaultState))
    }
}
