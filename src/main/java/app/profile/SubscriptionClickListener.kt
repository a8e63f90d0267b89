/*
 * Sends a row's consent checkbox state for its scope when the row is tapped.
 */
package app.profile

import android.view.View
import app.id.model.IdSubscriptions
import app.ui.util.PromiseHolder
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.Checkbox

class SubscriptionClickListener(val rowView: View, val fragment: SubscriptionsFragment, val subscription: IdSubscriptions.Scope) : View.OnClickListener {
    override fun onClick(checkBox: View) {
        // The state is read from the row's consentCheckBox, not from the clicked view passed in.
        rowView.findViewById<Checkbox>(R.id.consentCheckBox).also {
            it.isChecked.let { isChecked ->
                val scopeId = subscription.id
                // The fragment keeps one PromiseHolder per scope, created on first tap, so later
                // taps on that scope reuse it.
                fragment.consentChannels.getOrPut(scopeId, {
                    PromiseHolder(
                        SubscriptionResponseHandler(fragment),
                        SubscriptionErrorHandler(fragment, scopeId)
                    )
                }).startWithDelay(ScopeConsentAction(scopeId, isChecked))
                SupercellId.getSharedServices().analytics.trackEvent("Subscriptions", "click")
            }
        }
    }
}
