/*
 * Clears the profile after a load failure, then recomputes the onboarding badge.
 */
package app.profile2

import com.sellerex.id.SupercellId

class ProfileLoadFailureHandler(private val store: ProfileRepository) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        store.update(ProfileRepository.ProfileAction.ClearProfile)
        // The flag is true only if a non-null profile remains and is empty; a null value or
        // profile gives false.
        SupercellId.sharedServices.notificationBadgeStore.update(
            NotificationBadgeStore.NotificationBadgeAction.SetNeedsOnboardingTo(
                store.value?.profile?.isEmpty() == true
            )
        )
    }
}
