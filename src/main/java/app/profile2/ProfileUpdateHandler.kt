/*
 * Applies a server response: the profile is reset from it, then the onboarding badge is set from
 * whether that returned profile is empty.
 */
package app.profile2

import app.id.model.SetProfileResponse
import com.sellerex.id.SupercellId

class ProfileUpdateHandler(private val store: ProfileRepository): (SetProfileResponse) -> Unit {
    override fun invoke(response: SetProfileResponse) {
        store.update(ProfileRepository.ProfileAction.ResetFromServer(response.profile))
        SupercellId.sharedServices.notificationBadgeStore.update(NotificationBadgeStore.NotificationBadgeAction.SetNeedsOnboardingTo(response.profile.isEmpty()))
    }
}
