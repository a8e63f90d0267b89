/*
 * Confirmation callback that logs the click and hands the stored fragment to
 * PublicProfileFragment.sendFriendRequest; it does no local rendering or null checks of its own.
 */
package app.friends2

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import dialogs.ConfirmationDialog
import analytics.Analytics

class SendFriendRequestAction : (ConfirmationDialog) -> Unit {
    private val fragment : PublicProfileFragment

    constructor(fragment: PublicProfileFragment) {
        this.fragment = fragment
    }

    override fun invoke(dialog: ConfirmationDialog) {
        Analytics.track(SupercellId.sharedServices.analyticsService, "Public Profile - Send Request Dialog", "click")
        PublicProfileFragment.sendFriendRequest(fragment)
    }
}
