/*
 * Runs when the user confirms removing a friend on a public profile. It logs the click, then
 * re-renders the fragment with a local Strangers relationship layered over its current state
 * before any request is sent. It then calls fetchSocialAccountInfo with "friends.remove" for the
 * account, passes the promise and an AccountStrangerLinker to a_2.I, and binds the promise to the
 * fragment's request holder.
 */
package app.friends2

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import app.profile2.AccountStrangerLinker
import dialogs.ConfirmationDialog
import io.sentry.android.ndk.a_2
import analytics.Analytics

class RemoveFriendAction : (ConfirmationDialog) -> Unit {
    private val fragment : PublicProfileFragment

    constructor(fragment: PublicProfileFragment) {
        this.fragment = fragment
    }

    override fun invoke(dialog: ConfirmationDialog) {
        Analytics.track(SupercellId.sharedServices.analyticsService, "Public Profile - Remove Friend Dialog", "click")
        val account = fragment.getSocialAccount()
        val currentProfileState = fragment.profileState
        // With a null account or profile state, only the analytics event is sent and nothing is
        // rendered or requested.
        if (account != null && currentProfileState != null) {
            fragment.renderProfile(
                    Relationship.LocalChangeRelationship(currentProfileState, IdRelationshipStatus.Strangers)
            )
            val friendsManager = SupercellId.sharedServices.friendsManager
            val promise = SupercellId.sharedServices.profileApi.fetchSocialAccountInfo(
                    account,
                    "friends.remove"
            )
            a_2.I(promise, AccountStrangerLinker(friendsManager, account))
            fragment.requestHolder.bindPromise(promise)
        }
    }
}
