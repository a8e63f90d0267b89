/*
 * Success callback for a single subscription toggle request. It copies the fragment's stored
 * response with only the matching consent's hasConsent replaced, so later rebinding and
 * SubscriptionErrorHandler see the new state. It then rebinds the matching row, located by its
 * tag's scope id, from the returned scope.
 */
package app.profile

import android.widget.LinearLayout
import app.id.model.IdSubscriptions
import com.sellerex.id.R

class SubscriptionResponseHandler(val fragment: SubscriptionsFragment) :
    Function1<IdSubscriptions.Scope, Unit> {

    override fun invoke(response: IdSubscriptions.Scope) {
        val updatedResponse = fragment.response?.let { data ->
            data.copy(
                marketingScopeConsents = data.marketingScopeConsents.map { sub ->
                    if (sub.id == response.id) {
                        // For example, stored consents a:false and b:true with a response of
                        // b:false become a:false and b:false.
                        sub.copy(hasConsent = response.hasConsent)
                    } else {
                        sub
                    }
                }
            )
        }
        // If the stored response was null it stays null, because there is nothing to copy.
        fragment.response = updatedResponse
        // With no view, for example after the fragment's view is destroyed, only the stored
        // response changes.
        fragment.view?.let {
            val container =
                it.findViewById<LinearLayout>(R.id.profileSubscriptionsContainer)
            val row = (0 until container.childCount)
                .mapNotNull { idx ->
                    val child = container.getChildAt(idx)
                    if ((child.tag as? IdSubscriptions.Scope)?.id == response.id) child else null
                }
                .firstOrNull()
            if (row != null) {
                // The row is bound from the server's returned scope rather than the copied entry,
                // so the row updates even when the stored response is null.
                fragment.bindSubscriptionRow(row, response)
            }
        }
    }
}
