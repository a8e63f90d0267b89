/*
 * Error callback for a single subscription toggle request. It rebinds that subscription's row from
 * the fragment's stored response, then shows the error. The row is located by matching its view
 * tag's scope id against subscriptionId.
 */
package app.profile

import android.widget.LinearLayout
import app.id.model.IdSubscriptions
import com.sellerex.id.R
import io.sentry.android.ndk.a_2

class SubscriptionErrorHandler(
    val fragment: SubscriptionsFragment,
    val subscriptionId: String
) : Function1<Exception, Unit> {

    override fun invoke(error: Exception) {
        // Restore the row of the failed subscription to its last known state
        fragment.view?.let { view ->
            fragment.response?.also { response ->
                response.marketingScopeConsents.firstOrNull {
                    (it.id == subscriptionId)
                }?.also { sub ->
                    val container = view.findViewById<LinearLayout>(R.id.profileSubscriptionsContainer)
                    // Scans the container's children in order and keeps the first one whose tag is
                    // a Scope with this id. Untagged children or children with a different tag
                    // type are skipped.
                    val row = (0 until container.childCount).mapNotNull { idx ->
                        val child = container.getChildAt(idx)
                        if ((child.tag as? IdSubscriptions.Scope)?.id == subscriptionId) child else null
                    }.firstOrNull()
                    // Restoring is skipped when the view is gone, the stored response is null, the
                    // id is not in it, or no row matches. The error is shown in every case.
                    if (row != null) {
                        fragment.bindSubscriptionRow(row, sub)
                    }
                }
            }
        }

        a_2.l(fragment)?.showError(error, null)
    }

}
