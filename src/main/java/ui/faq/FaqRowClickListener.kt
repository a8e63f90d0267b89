/*
 * Flips an FAQ row's description container to the opposite of its current expanded state, then
 * reports an FAQ click to analytics.
 */
package ui.faq

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.ExpandableFrameLayout

internal class FaqRowClickListener(name: String, private val itemRow: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The container is found inside itemRow, not inside the clicked view v.
        val descriptionContainer = itemRow.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer)
        descriptionContainer.setExpanded(!descriptionContainer.isExpanded, true)
        val isOpen = itemRow.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer).isExpanded
        SupercellId.sharedServices.analytics.trackEvent("FAQ", "click")
    }
}
