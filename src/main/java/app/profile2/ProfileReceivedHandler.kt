/*
 * Applies a profile fetched from the server to the repository, then sets the onboarding badge flag
 * from whether that profile is empty.
 */
package app.profile2

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile

internal class ProfileReceivedHandler(
    val presenter: ProfileRepository
) : Function1<IdProfile, Unit> {

    override fun invoke(profile: IdProfile) {
        presenter.update(
            ProfileRepository.ProfileAction.ResetFromServer(profile)
        )
        // An empty profile sets the needs-onboarding flag to true; any other profile sets it to
        // false.
        SupercellId.sharedServices.badgeStore.update(
            NotificationBadgeStore.NotificationBadgeAction.SetNeedsOnboardingTo(profile.isEmpty())
        )
    }

}
