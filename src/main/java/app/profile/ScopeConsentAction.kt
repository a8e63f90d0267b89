/*
 * Sends a settings.setConsent request carrying one scope id and its consent flag as a string, then
 * passes the posted result to M with SessionResponseRef and again with
 * ScopeParserRef(IdSubscriptions.Scope.parser). The Deferred is typed to a single Scope rather
 * than the whole IdSubscriptions, and SubscriptionClickListener passes instances to
 * startWithDelay.
 */
package app.profile

import account.linking.ScopeParserRef
import account.linking.SessionResponseRef
import app.id.model.IdSubscriptions
import com.sellerex.id.SupercellId
import kotlinx.coroutines.Deferred

internal class ScopeConsentAction(val scopeId: String, val consent: Boolean) : () -> Deferred<IdSubscriptions.Scope> {
    override fun invoke(): Deferred<IdSubscriptions.Scope> {
        val api = SupercellId.getSharedServices().sessionApi
        return io.sentry.android.ndk.a_2.M(
                io.sentry.android.ndk.a_2.M(
                        api!!.post(
                                "settings.setConsent",
                                mapOf(
                                        "marketing_scope" to scopeId,
                                        "marketing_scope_consent" to consent.toString())),
                        SessionResponseRef(api)),
                ScopeParserRef(IdSubscriptions.Scope.parser))
    }
}
