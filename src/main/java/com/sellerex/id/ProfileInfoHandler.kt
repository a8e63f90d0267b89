/*
 * Applies a fetched profile to the shared stores when the captured token still matches the current
 * scid: onboarding badge, profile, received invites badge and, when present, the shop inventory. A
 * shop update also replaces the pending auto-claim timer, and the delegate finally gets the
 * filtered friend list.
 */
package com.sellerex.id

import app.id.model.ProfileInfo
import app.id.model.ShopInventory
import app.ui.util.PurchaseNotifyTask
import app.profile2.NotificationBadgeStore
import app.profile2.ProfileRepository
import app.profile2.ShopStore
import profiles.isEmptyProfile
import java.util.Timer

class ProfileInfoHandler(private val scidToken: String) : Function1<ProfileInfo, Unit> {
    public override fun invoke(p1: ProfileInfo) {
        if (scidToken == SupercellId.sharedServices.accountApi.currentScid) {
            val profileStore = SupercellId.sharedServices.getProfile()
            val notificationBadgeStore = SupercellId.sharedServices.getNotificationBadge()
            // Onboarding is needed according to what isEmptyProfile returns for the account, name
            // and the three image fields; this flag is set before the profile itself is updated.
            val needsOnboarding = isEmptyProfile(
                    p1.account, p1.name, p1.avatarImage, p1.imageUrl, p1.underReviewImageUrl)
            notificationBadgeStore.update(
                    NotificationBadgeStore.NotificationBadgeAction.SetNeedsOnboardingTo(needsOnboarding)
            )
            profileStore.update(ProfileRepository.ProfileAction.UpdateFromServer(p1))
            SupercellId.sharedServices.getNotificationBadge().update(
                    NotificationBadgeStore.NotificationBadgeAction.SetReceivedInvitesTo(p1.receivedInvitesCount))
            val shopItems = p1.shopItems
            // A null shopItems list leaves the shop store and the auto-claim timer as they were;
            // an empty list still resets both.
            if (shopItems != null) {
                val shopInventory = ShopInventory(shopItems)
                val shopStore = SupercellId.sharedServices.getShop()
                shopStore.update(ShopStore.ShopAction.ResetTo(shopInventory))
                val presenceTracker = SupercellId.sharedServices.presenceTracker
                val inventory = shopInventory.inventory
                // Restart the delayed auto-claim for the new inventory
                presenceTracker.autoClaimTimer?.cancel()
                // A non-daemon timer; a later profile update cancels it before the task runs if
                // the delay has not yet passed.
                val timer = Timer("autoClaim", false)
                timer.schedule(PurchaseNotifyTask(inventory), presenceTracker.autoClaimDelay)
                presenceTracker.autoClaimTimer = timer
            }

            val delegate = SupercellId.delegate
            if (delegate != null) {
                // A null friends list is sent as an empty array; a friend is kept only if it has a
                // Supercell ID or belongs to the configured app.
                delegate.friends(p1.friends.orEmpty().filter { friend ->
                    friend.supercellId != null || friend.app == SupercellId.sharedServices.configuration.app
                }.toTypedArray())
            }
        }
    }

}
